/*
 * Binds the activity to the audio service and relays connect and disconnect events to both the
 * service and native code. startConnection binds with auto-create; on connect the local binder
 * yields the instance, its setup runs with the activity as context, and native code is told
 * afterwards. On disconnect native code is told first, then the service detaches its controller
 * callback.
 */
package com.belnevel.mediaapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

class RemoteControlAudioServiceConnection implements ServiceConnection{
	RemoteControlAudioServiceConnection(MainActivity mainActivity){
		mMainActivity = mainActivity;
	}

	void startConnection(){
		if(mMainActivity == null){
			return;
		}

		try{
			mMainActivity.bindService(
				new Intent(mMainActivity, RemoteControlAudioService.class),
				this,
				Context.BIND_AUTO_CREATE
			);
		}
		catch(Exception ex){
		}
	}
	void endConnection(){
		if(mMainActivity != null){
			mMainActivity.unbindService(this);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder serviceIBinder) {
		// The cast works only for a binder from the same process.
		RemoteControlAudioService.RemoteControlAudioServiceBinder binder = (RemoteControlAudioService.RemoteControlAudioServiceBinder)serviceIBinder;
		mRemoteControlAudioService = binder.getService();
		if(mRemoteControlAudioService != null){
			mRemoteControlAudioService.onServiceConnected(mMainActivity);
		}

		if(mMainActivity != null){
			mMainActivity.NativeOnConnectRemoteControlAudioService();
		}
	}

    @Override
    public void onServiceDisconnected(ComponentName name) {
    	if(mMainActivity != null){ 
    		mMainActivity.NativeOnDisconnectRemoteControlAudioService();
		}

		if(mRemoteControlAudioService != null){
			mRemoteControlAudioService.onServiceDisconnected();
		}
    }

    RemoteControlAudioService getRemoteControlAudioService(){
    	return mRemoteControlAudioService;
    }
    
	private MainActivity mMainActivity;
	private RemoteControlAudioService mRemoteControlAudioService;
}
