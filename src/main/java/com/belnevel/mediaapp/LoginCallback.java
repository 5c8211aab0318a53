/*
 * Holds a native pointer given at construction and routes login, password-reset, cancel, show and
 * external-link events to native methods.
 */
package com.belnevel.mediaapp;

import java.io.Serializable;

public class LoginCallback implements Serializable {

    public LoginCallback(long cppPointer) {
        mCppPointer = cppPointer;
    }

    private long mCppPointer;

    public native void onLogin(String userName, String password);

    public native void onResetPassword(String email);

    public native void onCancel();

    public native void onLoginShow();

    public native void onExternalLink();

    public long getCppPointer() {
        return  mCppPointer;
    }
}
