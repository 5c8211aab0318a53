package com.belnevel.mediaapp;

import java.io.Serializable;

/**
 * EULA callback for user response on subscription rules page
 */
public class EulaCallback implements Serializable {
    /**
     * Handle of the native object; the native callbacks below act on it.
     */
    private long mCppPointer;

    public EulaCallback(long cpp_pointer)
    {
        mCppPointer = cpp_pointer;
    }

    public long getCppPointer() {
        return mCppPointer;
    }

    public native boolean onEulaShow();
    public native void onEulaCancel();
    public native void onEulaAgree();
}
