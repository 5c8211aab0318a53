package com.belnevel.mediaapp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevel.symphony.SymphonyActivity;
import com.google.android.gms.cast.framework.CastContext;

import tv.lfstrm.insys.R;

/**
 * The launcher activity. The engine draws on openGLView, the players put video on videoView, and
 * the overlays (web views, text fields) go into mainLayout.
 */
public class MainActivity extends SymphonyActivity
{
	private static final String LOG_TAG = "SymphonyJava";

	private ViewGroup mMainLayout;
	private View mVideoView;
	private View mGLView;
	RemoteControlAudioServiceConnection mRemoteControlAudioServiceConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout has to be set before the three lookups below; until then findViewById returns
		// null, and the getters would hand out null views.
		setContentView(R.layout.com_tangible_games_main);
		mMainLayout = (ViewGroup) findViewById(R.id.mainLayout);
		mVideoView = findViewById(R.id.videoView);
		mGLView = findViewById(R.id.openGLView);

		// Sets up the shared instance that ChromecastRouter and ChromeRemoteMediaClient read
		// without a context. It throws where Google Play services is missing; Cast is then off.
		try
		{
			CastContext.getSharedInstance(this);
		}
		catch (RuntimeException e)
		{
			Log.w(LOG_TAG, "Cast is not available: " + e);
		}

		mRemoteControlAudioServiceConnection = new RemoteControlAudioServiceConnection(this);
		mRemoteControlAudioServiceConnection.startConnection();
	}

	@Override
	protected void onDestroy()
	{
		// Ended before the base class's onDestroy, the reverse of onCreate, where the connection
		// starts after super.onCreate.
		mRemoteControlAudioServiceConnection.endConnection();
		super.onDestroy();
	}

	@Override
	public View getGLView()
	{
		return mGLView;
	}

	@Override
	public View getVideoView()
	{
		return mVideoView;
	}

	@Override
	public ViewGroup getMainLayout()
	{
		return mMainLayout;
	}

	/**
	 * Replaces the text of every TextView under the group, taken as a key, by its localized
	 * string.
	 */
	public void localizeAllStrings(ViewGroup group)
	{
		// Walks nested groups at any depth. Buttons and edit fields extend TextView, so their
		// texts are replaced too. Each run looks the current text up again, so a second run takes
		// already localized texts as keys.
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup)
			{
				localizeAllStrings((ViewGroup) child);
			}
			else if (child instanceof TextView)
			{
				TextView textView = (TextView) child;
				textView.setText(getLocalizedString(textView.getText().toString()));
			}
		}
	}

	public native String getLocalizedString(String key);

	native void NativeOnConnectRemoteControlAudioService();
	native void NativeOnDisconnectRemoteControlAudioService();
}
