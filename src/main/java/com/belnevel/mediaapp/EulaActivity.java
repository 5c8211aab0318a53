/*
 * Hosts the agreement screen as its own activity. The static show keeps the MainActivity in a
 * static field and starts this activity with the arguments as intent extras. onCreate reads them
 * back, sets the phone or tablet layout, and runs Eula with a null root, so Eula uses this
 * activity's views and finishes it on hide.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tv.lfstrm.insys.R;

public class EulaActivity extends Activity {

    /**
     * Set by show before the activity starts, so onCreate can give Eula the MainActivity that
     * supplies localized strings.
     */
    private static MainActivity mLastMainActivity = null;
    private static EulaActivity mLastEulaActivity = null;

    private long mCppPointer = 0;
    private EulaCallback mEulaCallback = null;
    private boolean mIsPhone = false;
    private boolean mAlreadyAgreed = false;
    private String mEulaLink = null;
    private Eula mEula = null;

    public static void show(MainActivity activity, long cpp_pointer, EulaCallback eula_callback, boolean is_phone, boolean already_agreed, String eula_link)
    {
        mLastMainActivity = activity;

        Intent intent = new Intent(mLastMainActivity, EulaActivity.class);
        intent.putExtra("CppPointer", new Long(cpp_pointer));
        intent.putExtra("EulaCallback", eula_callback);
        intent.putExtra("IsPhone", new Boolean(is_phone));
        intent.putExtra("AlreadyAgreed", new Boolean(already_agreed));
        intent.putExtra("EulaLink", eula_link);
        mLastMainActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The values were boxed as Serializable extras in show; an intent without them would make
        // the unboxing casts throw NullPointerException.
        mCppPointer = (Long)getIntent().getSerializableExtra("CppPointer");
        mEulaCallback = (EulaCallback)getIntent().getSerializableExtra("EulaCallback");
        mIsPhone = (Boolean)getIntent().getSerializableExtra("IsPhone");
        mAlreadyAgreed = (Boolean)getIntent().getSerializableExtra("AlreadyAgreed");
        mEulaLink = (String)getIntent().getSerializableExtra("EulaLink");

        if(mIsPhone)
            setContentView(R.layout.com_tangible_games_eula_phone);
        else
            setContentView(R.layout.com_tangible_games_eula);

        mEula = new Eula(this, mLastMainActivity);
        // The null root makes Eula work with the views just set as content.
        mEula.show(null, mEulaCallback, mIsPhone, mAlreadyAgreed, mEulaLink);
    }
}
