/*
 * Lets the user view and edit a server address, a websocket server and a websocket port, then
 * hands the edited values to native code. show packs the current values, the default, RC and prod
 * presets and six device properties into intent extras and starts the activity. onCreate reads
 * them back into fields and fills the three edit boxes. set_defaults, set_rc and set_prod
 * overwrite the boxes with a preset; save passes whatever the boxes hold to onSave and closes;
 * cancel closes without saving; systemInfo forwards the device properties to SystemInfoActivity.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class SystemSettingsWindowActivity extends Activity {
	private final static String LOG_TAG = "SymphonyJava";

	/**
	 * save reads the current text of these boxes, so what is on screen at save time, not the
	 * string fields below, reaches onSave.
	 */
	private EditText mServer;
	private EditText mWebsocketServer;
	private EditText mWebsocketPort;
	private Button mSaveButton;
	private Button mCancelButton;
	private View mFocusedView = null;
	private String mServerString;
	private String mWebsocketServerString;
	private String mWebsocketPortString;
	/**
	 * Preset triples filled in onCreate from the extras; each set_ method copies one triple into
	 * the current strings and the boxes.
	 */
	private String mServerDefaultString;
	private String mWebsocketServerDefaultString;
	private String mWebsocketPortDefaultString;
	private String mServerRCString;
	private String mWebsocketServerRCString;
	private String mWebsocketPortRCString;
	private String mServerProdString;
	private String mWebsocketServerProdString;
	private String mWebsocketPortProdString;
	/**
	 * Device properties kept only to be forwarded by systemInfo.
	 */
	private String mOs;
	private String mOsVersion;
	private String mModelName;
	private String mFirmwareVersion;
	private String mKernelVersion;
	private String mMemoryClass;

	/**
	 * Starts the activity with eighteen string extras whose keys must match those read in
	 * onCreate. A null argument is stored as a null extra and read back as null.
	 */
	public static void show(
			Context context,
			String serverDefault,
			String websocketServerDefault,
			String websocketPortDefault,
			String server,
			String websocketServer,
			String websocketPort,
			String serverRC,
			String websocketServerRC,
			String websocketPortRC,
			String serverProd,
			String websocketServerProd,
			String websocketPortProd,
			String os,
			String osVersion,
			String modelName,
			String firmwareVersion,
			String kernelVersion,
			String memoryClass )
	{
		Intent myIntent = new Intent(context, SystemSettingsWindowActivity.class);

		myIntent.putExtra("ServerDefault", serverDefault);
		myIntent.putExtra("WebsocketServerDefault", websocketServerDefault);
		myIntent.putExtra("WebsocketPortDefault", websocketPortDefault);
		myIntent.putExtra("Server", server);
		myIntent.putExtra("WebsocketServer", websocketServer);
		myIntent.putExtra("WebsocketPort", websocketPort);
		myIntent.putExtra("ServerRC", serverRC);
		myIntent.putExtra("WebsocketServerRC", websocketServerRC);
		myIntent.putExtra("WebsocketPortRC", websocketPortRC);
		myIntent.putExtra("ServerProd", serverProd);
		myIntent.putExtra("WebsocketServerProd", websocketServerProd);
		myIntent.putExtra("WebsocketPortProd", websocketPortProd);
		myIntent.putExtra("Os", os);
		myIntent.putExtra("OsVersion", osVersion);
		myIntent.putExtra("ModelName", modelName);
		myIntent.putExtra("FirmwareVersion", firmwareVersion);
		myIntent.putExtra("KernelVersion", kernelVersion);
		myIntent.putExtra("MemoryClass", memoryClass);
		context.startActivity(myIntent);
	}

	/**
	 * Reads the three boxes at click time and calls onSave before finish, so edits typed after
	 * pressing a preset button are the ones sent.
	 */
	public void save(View v){
		onSave(
				mServer.getText().toString(),
				mWebsocketServer.getText().toString(),
				mWebsocketPort.getText().toString()
				);
		finish();
	}
	/**
	 * cancel and the handlers below have the public void(View) shape that an android:onClick
	 * layout attribute requires; v is never read.
	 */
	public void cancel(View v)
	{
		finish();
	}
	/**
	 * Replaces both the current strings and the visible text with the defaults, discarding any
	 * unsaved edits in the boxes.
	 */
	public void set_defaults(View v)
	{
		mServerString = mServerDefaultString;
		mWebsocketServerString = mWebsocketServerDefaultString;
		mWebsocketPortString = mWebsocketPortDefaultString;
		mServer.setText(mServerString);
		mWebsocketServer.setText(mWebsocketServerString);
		mWebsocketPort.setText(mWebsocketPortString);
	}
	/**
	 * Same as set_defaults, but with the RC triple; a later save then sends ServerRC,
	 * WebsocketServerRC and WebsocketPortRC unless the user edits them.
	 */
	public void set_rc(View v)
	{
		mServerString = mServerRCString;
		mWebsocketServerString = mWebsocketServerRCString;
		mWebsocketPortString = mWebsocketPortRCString;
		mServer.setText(mServerString);
		mWebsocketServer.setText(mWebsocketServerString);
		mWebsocketPort.setText(mWebsocketPortString);
	}
	public void set_prod(View v)
	{
		mServerString = mServerProdString;
		mWebsocketServerString = mWebsocketServerProdString;
		mWebsocketPortString = mWebsocketPortProdString;
		mServer.setText(mServerString);
		mWebsocketServer.setText(mWebsocketServerString);
		mWebsocketPort.setText(mWebsocketPortString);
	}
	/**
	 * Starts SystemInfoActivity with the same six keys this activity received; this window is not
	 * finished, so it is shown again when the info screen closes.
	 */
	public void systemInfo(View v)
	{
		Intent systemInfoIntent = new Intent(this, SystemInfoActivity.class);
		systemInfoIntent.putExtra("Os", mOs);
		systemInfoIntent.putExtra("OsVersion", mOsVersion);
		systemInfoIntent.putExtra("ModelName", mModelName);
		systemInfoIntent.putExtra("FirmwareVersion", mFirmwareVersion);
		systemInfoIntent.putExtra("KernelVersion", mKernelVersion);
		systemInfoIntent.putExtra("MemoryClass", mMemoryClass);
		startActivity(systemInfoIntent);
	}

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Resources.layout.com_tangible_games_system_settings_window);

		mServer = (EditText)getWindow().getDecorView().findViewById(Resources.id.MEDIAAPP_SERVER);
		mWebsocketServer = (EditText)getWindow().getDecorView().findViewById(Resources.id.MEDIAAPP_WEBSOCKET_SERVER);
		mWebsocketPort = (EditText)getWindow().getDecorView().findViewById(Resources.id.MEDIAAPP_WEBSOCKET_PORT);
		mSaveButton = (Button)getWindow().getDecorView().findViewById(Resources.id.MEDIAAPP_SYSTEM_SETTINGS_SAVE_BUTTON);
		mCancelButton = (Button)getWindow().getDecorView().findViewById(Resources.id.MEDIAAPP_SYSTEM_SETTINGS_CANCEL_BUTTON);

    	// show stores every value with putExtra(String, String), so each String cast holds, and a
    	// missing key yields null.
    	mServerDefaultString = (String) getIntent().getSerializableExtra("ServerDefault");
    	mWebsocketServerDefaultString = (String) getIntent().getSerializableExtra("WebsocketServerDefault");
    	mWebsocketPortDefaultString = (String) getIntent().getSerializableExtra("WebsocketPortDefault");

    	mServerString = (String) getIntent().getSerializableExtra("Server");
    	mWebsocketServerString = (String) getIntent().getSerializableExtra("WebsocketServer");
    	mWebsocketPortString = (String) getIntent().getSerializableExtra("WebsocketPort");

        // Only the current triple is shown at start; the presets read below wait for the set_
        // handlers.
        mServer.setText(mServerString);
        mWebsocketServer.setText(mWebsocketServerString);
        mWebsocketPort.setText(mWebsocketPortString);

    	mServerRCString = (String) getIntent().getSerializableExtra("ServerRC");
    	mWebsocketServerRCString = (String) getIntent().getSerializableExtra("WebsocketServerRC");
    	mWebsocketPortRCString = (String) getIntent().getSerializableExtra("WebsocketPortRC");
    	mServerProdString = (String) getIntent().getSerializableExtra("ServerProd");
    	mWebsocketServerProdString = (String) getIntent().getSerializableExtra("WebsocketServerProd");
    	mWebsocketPortProdString = (String) getIntent().getSerializableExtra("WebsocketPortProd");
    	mOs = (String) getIntent().getSerializableExtra("Os");
    	mOsVersion = (String) getIntent().getSerializableExtra("OsVersion");
    	mModelName = (String) getIntent().getSerializableExtra("ModelName");
    	mFirmwareVersion = (String) getIntent().getSerializableExtra("FirmwareVersion");
    	mKernelVersion = (String) getIntent().getSerializableExtra("KernelVersion");
    	mMemoryClass = (String) getIntent().getSerializableExtra("MemoryClass");
	}

	/**
	 * Implemented in native code; calling it throws UnsatisfiedLinkError unless a matching native
	 * library has been loaded.
	 */
	public native void onSave(String Server, String WebsocketServer, String WebsocketPort);

}
