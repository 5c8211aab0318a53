/*
 * Shows six device properties, handed over as intent extras, each as one line of text. onCreate
 * inflates the info layout, finds six text views in it, builds a labelled string for each extra
 * and writes it into the matching view. SystemSettingsWindowActivity.systemInfo starts this
 * activity and passes the six keys read here.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SystemInfoActivity extends Activity {

	private TextView mOS;
	private TextView mOSVersion;
	private TextView mModelName;
	private TextView mFirmwareVersion;
	private TextView mKernelVersion;
	private TextView mMemoryClass;
	private String mOsString;
	private String mOsVersionString;
	private String mModelNameString;
	private String mFirmwareVersionString;
	private String mKernelVersionString;
	private String mMemoryClassString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(Resources.layout.com_tangible_games_system_info);

        // Each lookup assumes the layout holds a TextView with that id; a missing id gives null,
        // and the matching setText below then throws NullPointerException.
        mOS = (TextView) getWindow().getDecorView().findViewById(Resources.id.MEDIAAPP_OS);
        mOSVersion = (TextView) getWindow().getDecorView().findViewById(Resources.id.MEDIAAPP_OS_VERSION);
        mModelName = (TextView) getWindow().getDecorView().findViewById(Resources.id.MEDIAAPP_MODEL_NAME);
        mFirmwareVersion = (TextView) getWindow().getDecorView().findViewById(Resources.id.MEDIAAPP_FIRMWARE_VERSION);
        mKernelVersion = (TextView) getWindow().getDecorView().findViewById(Resources.id.MEDIAAPP_KERNEL_VERSION);
        mMemoryClass = (TextView) getWindow().getDecorView().findViewById(Resources.id.MEDIAAPP_MEMORY_CLASS);

        // String concatenation turns each extra into text, so an absent key prints as the word
        // null. For example, no "Os" extra gives "X-Device-OS: null", while "Android" gives
        // "X-Device-OS: Android".
        mOsString = "X-Device-OS: " + getIntent().getSerializableExtra("Os");
        mOsVersionString = "X-Device-OS-Version: " + getIntent().getSerializableExtra("OsVersion");
        mModelNameString = "X-Device-Model-Name: " + getIntent().getSerializableExtra("ModelName");
        mFirmwareVersionString = "X-Device-Firmware-Version: " + getIntent().getSerializableExtra("FirmwareVersion");
        mKernelVersionString = "X-Device-Kernel-Version: " + getIntent().getSerializableExtra("KernelVersion");
        mMemoryClassString = "X-Device-Android-Process-Memory: " + getIntent().getSerializableExtra("MemoryClass");

        mOS.setText(mOsString);
        mOSVersion.setText(mOsVersionString);
        mModelName.setText(mModelNameString);
        mFirmwareVersion.setText(mFirmwareVersionString);
        mKernelVersion.setText(mKernelVersionString);
        mMemoryClass.setText(mMemoryClassString);
	}

}
