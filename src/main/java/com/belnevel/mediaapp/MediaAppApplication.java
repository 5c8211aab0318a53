/*
 * Sets up the application process: loads the native library, and only in the process whose name
 * equals PACKAGE_ID measures the default display, decides whether Widevine DRM is usable, passes
 * these to NativeOnCreate, initializes Firebase and starts one engine thread running
 * NativeEngineThreadFunc. AppMetrica and its push module are activated after super.onCreate in
 * every process. Public methods report marker exceptions to Crashlytics and drive a Google
 * Analytics tracker kept in static fields; analyticsInit must fill those fields first, and until
 * then each analytics call returns without effect.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;

import androidx.media3.common.util.Util;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belnevel.symphony.SymphonyActivity;
import com.belnevel.symphony.TextInput;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;
import io.appmetrica.analytics.push.AppMetricaPush;

import java.util.List;
import java.util.Map;

public class MediaAppApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks
{
	/**
	 * Runs when the class loads, before onCreate, so every native method below can bind to the
	 * MediaApp library.
	 */
	static
	{
		System.loadLibrary( "MediaApp" );
	}
	
	/**
	 * Only these two names make sendExceptionToCrashlytics record anything.
	 */
	private static final String NO_OPENGL_CONTEXT_EXCEPTION = "NoOpenGLContext";
	private static final String NO_OPENGL_SURFACE_EXCEPTION = "NoOpenGLSurface";
	private static final String LOG_TAG = "SymphonyJava";
	/**
	 * Native setup happens only in a process whose name equals this string, and the same string
	 * goes to NativeOnCreate as the application id.
	 */
	private static final String PACKAGE_ID = "tv.lfstrm.insys";
	private static final String WIDEVINE_DRM_SCHEME = "widevine";
	
	/**
	 * Marker exception types reported to Crashlytics
	 */
	class NoOpenGLSurfaceException extends Exception
	{ 
		NoOpenGLSurfaceException() 
		{
			super(); 
		}
		
		NoOpenGLSurfaceException( String message ) 
		{
			super( message );
		}
	}
	
	class NoOpenGLContextException extends Exception
	{
		NoOpenGLContextException() 
		{
			super(); 
		}

		NoOpenGLContextException( String message ) 
		{
			super( message );
		}
	}
	
	/**
	 * The matching marker exception is thrown and caught at once so that recordException gets an
	 * exception carrying the notes as its message. For example, ("NoOpenGLSurface", notes) records
	 * a NoOpenGLSurfaceException, while any other name leaves the try without throwing and records
	 * nothing. A null clazz makes compareTo throw a NullPointerException, which the same catch
	 * records.
	 */
	public void sendExceptionToCrashlytics( String clazz, String notes )
	{
		try
		{
			if( clazz.compareTo( NO_OPENGL_CONTEXT_EXCEPTION ) == 0 )
			{
				throw new NoOpenGLContextException( notes );
			}
			else if( clazz.compareTo( NO_OPENGL_SURFACE_EXCEPTION ) == 0 )
			{
				throw new NoOpenGLSurfaceException( notes );
			}
		}
		catch( Exception e )
		{
			Log.d(LOG_TAG, "catch( SmotreshkaTestException e )");
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfiguration )
	{
		super.onConfigurationChanged(newConfiguration);
	 }
	
	@Override
	public void onCreate()
	{
		// Registered first; onTerminate unregisters it.
		registerActivityLifecycleCallbacks(this);
		
		// Null when no running process matches this pid, which makes the equals check false and
		// skips all native setup.
		String currentProcessName = getCurrentProcessName( getApplicationContext() );
		if( PACKAGE_ID.equals(currentProcessName) )
		{
			// Device dimensions
			WindowManager wm = ( WindowManager ) getSystemService( Context.WINDOW_SERVICE );
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize( size );
			int width = size.x;
			int height = size.y;
	
			// Forced off for some configurations; otherwise true only if MediaDrm supports the
			// UUID that media3 maps to the Widevine scheme.
			boolean bIsDrmEnabled = false;
			if( !isDrmDisabledForcibly()) {
				bIsDrmEnabled = MediaDrm.isCryptoSchemeSupported(Util.getDrmUuid(WIDEVINE_DRM_SCHEME));
			}
			
			// Runs before the engine thread starts, so the native side has the screen size, ids,
			// assets and DRM flag before NativeEngineThreadFunc begins.
			NativeOnCreate(
				width,
				height,
				PACKAGE_ID,
				Build.DISPLAY,
				getAssets(),
				bIsDrmEnabled);
	
			// Firebase (Crashlytics) initialization
			FirebaseApp.initializeApp(this);

			initHmsAnalytics();
	
			// Keeps a repeated onCreate on this instance from starting a second engine thread.
			if( m_engineThread == null )
			{
				m_engineThread = new Thread(
					new Runnable()
					{
						public void run() { NativeEngineThreadFunc(); }
					},
					"EngineThread"
				);
				
				m_engineThread.start();
			}
		}
		
		super.onCreate();
		{	//AppMetrica library initialization
			// Creating an extended library configuration. The key is a placeholder in the form the
			// SDK accepts (a UUID); a real build puts its own AppMetrica key here.
			AppMetricaConfig config = AppMetricaConfig.newConfigBuilder("00000000-0000-4000-8000-000000000000").build();
			// Initializing the AppMetrica SDK.
			AppMetrica.activate( getApplicationContext(), config );
			// Adding affinity across an application.
			AppMetrica.enableActivityAutoTracking(this);
			
			AppMetricaPush.activate(getApplicationContext());
		}
	}
	
	public static boolean isMegafonVideostrong()
	{
		return Build.MODEL.equals("ampere") && (ApplicationConfig.app == ApplicationConfig.APPLICATION_MEGAFON_VIDEOSTRONG);
	}
	
	public static boolean isMegafonQ5()
	{
		return ((ApplicationConfig.app == ApplicationConfig.APPLICATION_MEGAFON_Q5) && 
				android.os.Build.BRAND.equals("Sumavision_Q5"));
	}
	
	/**
	 * Matches this process's pid against ActivityManager's running-process list and returns null
	 * if the service or the list is missing or no entry matches.
	 */
	private static String getCurrentProcessName( Context context )
	{
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		if( activityManager != null )
		{
			List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager .getRunningAppProcesses();
			
			if( procInfos != null )
			{
				for( final ActivityManager.RunningAppProcessInfo processInfo : procInfos )
				{
					if( processInfo.pid == pid )
					{
						return processInfo.processName;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The two checks are independent: either the configured application constant or a fixed device
	 * brand string makes onCreate skip the MediaDrm query.
	 */
	private static boolean isDrmDisabledForcibly(){

		if( ApplicationConfig.app == ApplicationConfig.APPLICATION_MEGAFON_Q5)
		{
			return true;
		}

		return android.os.Build.BRAND.equals("Sumavision_Q5");
	}
	
	@Override
	public void onActivityCreated( Activity activity, Bundle savedInstanceState )
	{
	}
	
	@Override
	public void onActivityStarted( Activity activity )
	{
	}
	
	@Override
	public void onActivityResumed( Activity activity )
	{
	}

	@Override
	public void onActivityPaused( Activity activity )
	{
	}

	@Override
	public void onActivityStopped( Activity activity )
	{
	}

	@Override
	public void onActivitySaveInstanceState( Activity activity, Bundle outState )
	{
	}
	
	@Override
	public void onActivityDestroyed( Activity activity )
	{
	}
	
	@Override
	public void onLowMemory()
	{
		Log.w( LOG_TAG, "MediaAppApplication->onLowMemory( )" );
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate()
	{
		Log.w( LOG_TAG, "MediaAppApplication->onTerminate( )" );
		unregisterActivityLifecycleCallbacks(this);
		super.onTerminate();
	}
	
	/**
	 * NativeOnCreate is called from onCreate on the main thread, and NativeEngineThreadFunc on the
	 * engine thread.
	 */
	public native void NativeOnCreate(
		int screenWidth,
		int screenHeight,
		String applicationId,
		String deviceId,
		AssetManager assetManager,
		boolean bIsDrmEnabled);
	public native void NativeEngineThreadFunc();
	public native void NativeOnTrimMemory( String tag );
	/**
	 * Stays null in any process whose name differs from PACKAGE_ID.
	 */
	private Thread m_engineThread;

	// Google Analytics
	// analytics config params
	private static GoogleAnalytics mAnalytics;
	/**
	 * Static, so it is shared by all instances and by the static getters; null until analyticsInit
	 * runs.
	 */
	private static Tracker mAnalyticsTracker;
	
	public static GoogleAnalytics getAnalytics()
	{
		return mAnalytics;
	}
	
	public static Tracker getAnalyticsTracker()
	{
		return mAnalyticsTracker;
	}
	
	/**
	 * Builds the tracker only once: when both statics are already set the call returns, so a later
	 * tracker id or sample rate is ignored. Hits are dispatched every 30 seconds, and sampleRate
	 * is the percentage of clients sampled.
	 */
	public void analyticsInit( String initTrackerId, int sampleRate )
	{	
		if( mAnalytics != null && mAnalyticsTracker != null )
		{
			return;
		}
		
		mAnalytics = GoogleAnalytics.getInstance( this );
		mAnalytics.enableAutoActivityReports(this);
		mAnalytics.setLocalDispatchPeriod( 30 );
		mAnalyticsTracker = mAnalytics.newTracker( initTrackerId );
		mAnalyticsTracker.enableExceptionReporting(true);
		mAnalyticsTracker.enableAdvertisingIdCollection(true);
		mAnalyticsTracker.setSampleRate(sampleRate);
	}
	
	// ga.set
	public void analyticsSetParameter( String name, String value )
	{
		// Calls made before analyticsInit are dropped here, and likewise in the two send methods
		// below.
		if( mAnalyticsTracker == null )
		{
			return;
		}
		mAnalyticsTracker.set( name, value );
	}
	
	// ga.startSesion
	// hit screenview
	public void analyticsRestartSession( Map<Integer, String> dimensions, Map<Integer, String> metrics, String screen )
	{
		if( mAnalyticsTracker == null )
		{
			return;
		}

		// The screen name persists on the tracker, so later events also carry it until another
		// screen is set.
		mAnalyticsTracker.setScreenName(screen);

		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
		analyticsSetDimensionsAndMetrics( dimensions, metrics, builder );
		// This is the only difference from analyticsSendScreenHit: the hit starts a new session.
		builder.setNewSession();

		mAnalyticsTracker.send( builder.build() );
	}

	// ga.sendHit
	// screenview
	public void analyticsSendScreenHit( Map<Integer, String> dimensions, Map<Integer, String> metrics, String screen )
	{
		if( mAnalyticsTracker == null )
		{
			return;
		}

		mAnalyticsTracker.setScreenName(screen);

		HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
		analyticsSetDimensionsAndMetrics( dimensions, metrics, builder );

		mAnalyticsTracker.send( builder.build() );
	}

	// ga.sendEvent
	public void analyticsSendEvent( Map<Integer, String> dimensions, Map<Integer, String> metrics, String category, String event, String eventLabel, int eventValue )
	{
		if( mAnalyticsTracker == null )
		{
			return;
		}

		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		analyticsSetDimensionsAndMetrics( dimensions, metrics, builder );

		builder.setCategory(category);
		builder.setAction(event);
		builder.setLabel(eventLabel);
		builder.setValue(eventValue);

		mAnalyticsTracker.send( builder.build() );
	}

	// hits custom dimensions and metrics
	private void analyticsSetDimensionsAndMetrics( Map<Integer, String> dimensions, Map<Integer, String> metrics, HitBuilders.ScreenViewBuilder builder )
	{
		if( dimensions != null )
		{
			for( Map.Entry<Integer, String> param: dimensions.entrySet() )
			{	
				builder.setCustomDimension(param.getKey(), param.getValue());
			}
		}

		if( metrics != null )
		{
			for( Map.Entry<Integer, String> param: metrics.entrySet() )
			{
				try
				{
					// A value that fails to parse, null included, is skipped silently, so one bad
					// metric doesn't drop the hit. For example, {1:"2.5", 2:"n/a"} sets metric 1
					// to 2.5 and leaves metric 2 unset.
					float value = Float.parseFloat(param.getValue());
					builder.setCustomMetric( param.getKey(), value );
				}
				catch( Exception e )
				{
				};
			}
		}
	}

	/**
	 * Same steps as the screen-view overload, applied to an event builder.
	 */
	private void analyticsSetDimensionsAndMetrics( Map<Integer, String> dimensions, Map<Integer, String> metrics, HitBuilders.EventBuilder builder )
	{
		if( dimensions != null )
		{
			for( Map.Entry<Integer, String> param: dimensions.entrySet() )
			{
				builder.setCustomDimension(param.getKey(), param.getValue());
			}
		}

		if( metrics != null )
		{
			for( Map.Entry<Integer, String> param: metrics.entrySet() )
			{
				try
				{
					float value = Float.parseFloat(param.getValue());
					builder.setCustomMetric( param.getKey(), value );
				}
				catch( Exception e )
				{
				};
			}
		}
	}
	// google analytics

	//CustomKeyboard
	public static void showCustomKeyboard(SymphonyActivity context, TextInput textInput, InputConnection inputConnection)
	{
	}

	public static void hideCustomKeyboard()
	{
	}

	//HMS Analitics
	
	private void initHmsAnalytics(){
	}

}
