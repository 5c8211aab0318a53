package com.belnevel.symphony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Device
{
	private static final String LOG_TAG = "SymphonyJava";

	private static final float DEFAULT_VOLUME_STEP = 0.1f;
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	/**
	 * Cached after the first lookup. getId is synchronized, so only one thread fills it.
	 */
	private static String uniqueID = null;

	/**
	 * Return pseudo unique ID
	 * @param context
	 * @return ID
	 */
	public synchronized static String getId(Context context)
	{
		if (uniqueID == null)
		{
			final SharedPreferences prefs = context.getSharedPreferences(
					PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = prefs.getString(PREF_UNIQUE_ID, null);

			if (uniqueID == null)
			{
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

				// ANDROID_ID seems to be slightly faulty on some devices
				if (androidId == null || "9774d56d682e549c".equals(androidId))
				{
					androidId = null;
				}

				if (androidId != null)
				{
					uniqueID = androidId;
				}

				// Finally, if we still have no ID (maybe the user has reset
				// their
				// device, or their device has returned 'null', then a randomly
				// generated unique ID will suffice
				if (uniqueID == null)
				{
					uniqueID = UUID.randomUUID().toString();
				}

				final SharedPreferences.Editor editor = prefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				// commit() writes synchronously, so the id is on disk before it is returned.
				editor.commit();
			}
		}

		return uniqueID;
	}

	/**
	 * Returns vendor name
	 * @return Vendor name
	 */
	public static String getDeviceVendor()
	{
		String manufacturer = Build.MANUFACTURER;

		return capitalize(manufacturer);
	}

	/**
	 * Returns device name
	 * @return Device name
	 */
	public static String getDeviceModel()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		// This avoids repeating the vendor name when the model already includes it. For example,
		// vendor "foo" with model "foo X" gives "Foo X", not "Foo foo X".
		if (model.startsWith(manufacturer))
		{
			return capitalize(model);
		}
		else
		{
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Returns bundle id
	 * @return bundle id
	 */
	public static String getApplicationId(Context context)
	{
		if (context != null)
		{
			return context.getPackageName();
		}

		return null;
	}

	/**
	 * Returns OS version
	 * @return OS version
	 */
	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns SDK version
	 */
	public static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Returns current language code ISO 639-1
	 * @return language code
	 */
	public static String getCurrentLanguageCode()
	{
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Returns display metrics of the default display of this device
	 * @return display metrics
	 */
	public static DisplayMetrics getDisplayMetrics(Context context)
	{
		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics displayMetrics = new DisplayMetrics();

		// On runtimes without getRealMetrics, the call throws NoSuchMethodError and the metrics
		// fall back to getMetrics.
		try {
			// Api 17
			window.getDefaultDisplay().getRealMetrics(displayMetrics);
		} catch (NoSuchMethodError e) {
			// Api 16
			window.getDefaultDisplay().getMetrics(displayMetrics);
		}

		return displayMetrics;
	}

	/**
	 * Returns volume step. Range [0.0 ... 1.0]
	 */
	public static float getVolumeStep(Context context)
	{
		if (context == null)
		{
			return DEFAULT_VOLUME_STEP;
		}

		AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioMgr == null)
		{
			return DEFAULT_VOLUME_STEP;
		}

		int maxIntVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// The step is one volume unit of the music stream. For example, a maximum of 15 gives a
		// step of about 0.0667.
		float volumeStep = (maxIntVolume > 0.0f) ? (1.0f / maxIntVolume) : DEFAULT_VOLUME_STEP;

		return volumeStep;
	}

	/**
	 * Returns volume. Range [0.0 ... 1.0]
	 */
	public static float getVolume(Context context)
	{
		if (context == null)
		{
			return 1.0f;
		}

		AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioMgr == null)
		{
			return 1.0f;
		}

		int intVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxIntVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		float volumeStep = (maxIntVolume > 0.0f) ? (1.0f / maxIntVolume) : DEFAULT_VOLUME_STEP;

		float volume = intVolume * volumeStep;

		if (mIsFirstCall == true)
		{
			mIsFirstCall = false;
			mVolume = volume;
		}
		else
		{
			// The tolerance is slightly under one step, so any real one-unit change is still
			// reported.
			float eps = (float)(volumeStep - 0.001);

			float dt = mVolume - volume;

			if (dt > -eps && dt < eps)
			{
				volume = mVolume;
			}
			else
			{
				mVolume = volume;
			}
		}

		return volume;
	}

	/**
	 * Sets volume. Volume has to be in range [0.0 ... 1.0]
	 */
	public static void setVolume(Context context, float volume, boolean showSystemUI)
	{
		if (context == null)
		{
			return;
		}

		AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioMgr == null)
		{
			return;
		}

		// Before API 23, mute is tracked here. Setting the volume while muted instead unmutes and
		// restores the volume saved at mute time, and ignores the requested value.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && mIsMuteVolume == true)
		{
			Device.setMuteVolume(context, showSystemUI);

			return;
		}

		mVolume = volume;

		int maxIntVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float floatVolume = mVolume * maxIntVolume;
		// The 0.001 bias keeps float error from truncating, for example, 0.4 * 15 = 5.9999 down to
		// 4 instead of 5.
		int intVolume = (int) (floatVolume + 0.001f);
		audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, intVolume, showSystemUI ? AudioManager.FLAG_SHOW_UI : 0);
	}

	/**
	 * Toggles volume mute
	 */
	public static void setMuteVolume(Context context, boolean showSystemUI)
	{
		if (context == null)
		{
			return;
		}

		AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioMgr == null)
		{
			return;
		}

		// From API 23 the system's mute state is toggled directly. Older versions use the local
		// flag and saved volume below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, audioMgr.isStreamMute(AudioManager.STREAM_MUSIC) ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, showSystemUI ? AudioManager.FLAG_SHOW_UI : 0);
		}
		else
		{
			if (mIsMuteVolume == true)
			{
				mIsMuteVolume = false;
				audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, false);
				int maxIntVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				float floatVolume = mLastMuteVolume * maxIntVolume;
				int intVolume = (int) (floatVolume + 0.001f);
				audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, intVolume, showSystemUI ? AudioManager.FLAG_SHOW_UI : 0);
			}
			else
			{
				mIsMuteVolume = true;
				// The volume read here is restored when muting is toggled off.
				mLastMuteVolume = getVolume(context);
				audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, true);
				audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, showSystemUI ? AudioManager.FLAG_SHOW_UI : 0);
			}
		}
	}

	/**
	 * Returns physical network interfaces. Only selected fields in
	 * NetworkInterfaceDesc class are set
	 * @return NetworkInterfaceDesc collection
	 */
	public static List<NetworkInterfaceDesc> getPhysicalNetworkInterfaces()
	{
		List<NetworkInterfaceDesc> result = new ArrayList<NetworkInterfaceDesc>();

		Enumeration<NetworkInterface> enumeration;
		try
		{
			enumeration = NetworkInterface.getNetworkInterfaces();
		}
		catch (SocketException e)
		{
			return result;
		}

		// collect all network interfaces
		while (enumeration.hasMoreElements())
		{
			NetworkInterface networkInterface = enumeration.nextElement();

			// skip logical interface
			if (networkInterface.getParent() != null)
			{
				continue;
			}

			NetworkInterfaceDesc desc = new NetworkInterfaceDesc();
			desc.setInterfaceName(networkInterface.getName());

			// try to get the hardware address (MAC address)
			byte[] mac = null;
			try
			{
				// returns the MAC address for this interface
				mac = networkInterface.getHardwareAddress();
			}
			catch (SocketException e)
			{
				// ignore exception
			}

			if (mac == null)
			{
				// if the hardware address is not available (eg. Android
				// interface), try to read it from file system
				final String sysFsAddr = "/sys/class/net/" + networkInterface.getName() + "/address";
				final String macStr = getMacFromSysfs(sysFsAddr);
				if (macStr != null && !macStr.isEmpty())
				{
					// Each colon-separated part is parsed as hex. A part that fails to parse stays
					// 0 instead of dropping the address.
					final String[] mac_bytes = macStr.split(":");
					if (mac_bytes.length > 0)
					{
						mac = new byte[mac_bytes.length];
						for (int i = 0; i < mac_bytes.length; i++)
						{
							try
							{
								mac[i] = (byte) Integer.parseInt(mac_bytes[i],
										16);
							}
							catch (final NumberFormatException e)
							{
								// ignore malformed byte
							}
						}
					}
				}
			}

			// set the MAC address if available
			if (mac != null)
			{
				desc.setMacAddress(mac);
			}

			// try to get IP address
			String ipAddr = "";

			try
			{
				// get all available IP address for this interface
				Enumeration<InetAddress> enumIpAddr = networkInterface
						.getInetAddresses();

				while (enumIpAddr.hasMoreElements())
				{
					// fetch the next IP address
					final InetAddress inetAddress = enumIpAddr.nextElement();

					// check if the IP address is not a loop back
					if (!inetAddress.isLoopbackAddress())
					{
						// skip address if it is not IPv4 or IPv6
						if (inetAddress instanceof Inet4Address)
						{
							// IPv4
							ipAddr = inetAddress.getHostAddress();
							// An IPv4 address wins over IPv6. Otherwise the last IPv6 address seen
							// is kept.
							break; // stop here, we prefer IPv4
						}
						else if (inetAddress instanceof Inet6Address)
						{
							// IPv6
							ipAddr = inetAddress.getHostAddress();
						}
					}
				}
			}
			catch (Exception e)
			{
				ipAddr = "";
			}

			if (!ipAddr.isEmpty())
			{
				desc.setIPaddress(ipAddr);
			}

			// check if we have a valid MAC or IP address to add to result
			if (mac != null || !ipAddr.isEmpty())
			{
				result.add(desc);
			}
		}

		return result;
	}

	/**
	 * Returns type of current network connection. On Android 6.0 and higher it
	 * returns transport type, for older versions the connection type. Note, on
	 * older Android version Connection type for MOBILE does not return transport
	 * type (like 4G, LTE, etc), but only "MOBILE" type is returned
	 * @param context
	 * @return network connection type. 0 - NONE, 1 - WIFI, 2 - MOBILE, 3 -
	 * OTHER transport type
	 */
	public static int getNetworkConnectionType(Context context)
	{
		boolean isConnected = isNetworkConnected(context);

		// The result is 0 when not connected. Before API 23 the result is only 0, 1 or 2, never 3.
		int connectionType = 0;

		if (isConnected)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				// if Android 6.0. and higher get transport type of current
				// connection
				connectionType = getConnectionTransportType(context);
			}
			else
			{
				// for older Android version return connection type
				connectionType = getConnectionTypeName(context);
			}
		}

		return connectionType;
	}

	private static boolean isNetworkConnected(Context context)
	{
		final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean isConnected = false;

		if (connMgr != null)
		{
			final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
			isConnected = activeInfo != null && activeInfo.isConnectedOrConnecting();
		}
		
		return isConnected;
	}
	
	private static int getConnectionTypeName(Context context)
	{
		final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connMgr != null)
		{
			final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

			if (activeInfo == null)
			{
				return 0;
			}

			String connectionType = activeInfo.getTypeName();

			// Before API 23, any type other than WIFI or MOBILE is reported as 0, not 3 (other).
			if (connectionType.equals("WIFI"))
			{
				return 1;
			}
			else if (connectionType.equals("MOBILE"))
			{
				return 2;
			}
			else
			{
				return 0;
			}
		}
		
		return 0;
	}

	/**
	 * Returns transport type
	 */
	@SuppressLint("NewApi")
	private static int getConnectionTransportType(Context context)
	{
		final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr != null)
		{
			Network network = connMgr.getActiveNetwork();
			NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);

			if (capabilities == null)
			{
				return 0;
			}

			if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
			{
				return 1;
			}
			else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
			{
				return 2;
			}
			else
			{
				return 3;
			}
		}
		
		return 0;
	}

	/**
	 * Null or empty input gives "". Only the first char is uppercased.
	 */
	private static String capitalize(String s)
	{
		if (s == null || s.length() == 0)
		{
			return "";
		}

		char first = s.charAt(0);

		if (Character.isUpperCase(first))
		{
			return s;
		}
		else
		{
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Returns "" if the file is missing or unreadable. A '-' separator is normalised to ':' for
	 * the parser above.
	 */
	private static String getMacFromSysfs(final String filePath)
	{
		String addr = "";
		File fl = new File(filePath);

		if (!fl.exists())
		{
			return addr;
		}

		try (FileInputStream fis = new FileInputStream(fl))
		{
			final byte[] buffer = new byte[2048];
			final int bytesRead = fis.read(buffer);
			addr = new String(buffer, 0, bytesRead).trim().replace("-", ":");
		}
		catch (Exception e)
		{
		}

		return addr;
	}

	/**
	 * Volume and mute state is static and process-wide, and it is not synchronized.
	 */
	private static boolean mIsFirstCall = true;

	private static float mLastMuteVolume;

	private static float mVolume = 1.0f;

	private static boolean mIsMuteVolume = false;
}
