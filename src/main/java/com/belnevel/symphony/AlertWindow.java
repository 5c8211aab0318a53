/*
 * Shows a native-side alert as an Android dialog and reports the pressed button back through a
 * native method. The caller builds the object with a message, title and window type, then calls
 * show(). show() builds and displays the dialog on the activity's UI thread, with one button set
 * chosen by the window type. Each button passes a fixed button id to onButtonClicked, which
 * forwards it together with the stored native pointer. setCppPointer and onButtonClicked share the
 * object's lock, so clearing the pointer to 0 stops any later forwarding.
 */
package com.belnevel.symphony;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertWindow
{
    private static final String LOG_TAG = "SymphonyJava";
    /**
     * Only read by show(), which posts the dialog work to this activity's UI thread.
     */
    private Activity mActivity = null;
    private String mMessage = null;
    private String mTitle = null;
    /**
     * Native handle handed back with every click; 0 means no receiver, and clicks are then
     * dropped. It is guarded by the object's lock.
     */
    private long mCppPointer = 0;
    private int mWindowType = 0;

    /**
     * Ids passed unchanged to the native OnButtonClicked; a single id such as BUTTON_CANCEL is
     * shared by several window types.
     */
    private static final int BUTTON_OK = 0;
	private static final int BUTTON_CANCEL = 1;
	private static final int BUTTON_YES = 2;
	private static final int BUTTON_NO = 3;
	private static final int BUTTON_ABORT = 4;
	private static final int BUTTON_RETRY = 5;
	private static final int BUTTON_IGNORE = 6;
	private static final int BUTTON_EX_ALLOW = 7;
	private static final int BUTTON_EX_DONTALLOW = 8;
	private static final int BUTTON_EX_CONTINUE = 9;
	private static final int BUTTON_EX_ENABLE = 10;
	private static final int BUTTON_EX_DISABLE = 11;
	private static final int BUTTON_EX_LATER = 12;

    /**
     * Window types that select the button layout in show(); ALERT_EX_CONTINUE (7) is handled last
     * in the switch but keeps its own value.
     */
    private static final int ALERT_OK = 0;
	private static final int ALERT_OK_CANCEL = 1;
	private static final int ALERT_YES_NO = 2;
	private static final int ALERT_YES_NO_CANCEL = 3;
	private static final int ALERT_ABORT_RETRY_IGNORE = 4;
	private static final int ALERT_RETRY_CANCEL = 5;
	private static final int ALERT_EX_ALLOW_DONTALLOW = 6;
	private static final int ALERT_EX_CONTINUE = 7;
	private static final int ALERT_EX_CANCEL_CONTINUE = 8;
	private static final int ALERT_EX_RETRY_CONTINUE = 9;
	private static final int ALERT_EX_CANCEL_ENABLE = 10;
	private static final int ALERT_EX_DISABLE_CONTINUE = 11;
	private static final int ALERT_EX_LATER_OKAY = 12;

    /**
     * Only stores the arguments; nothing is displayed until show() is called.
     */
    public AlertWindow(Activity inActivity, String inMessage, String inTitle, int inWindowType)
    {
        mActivity = inActivity;
        mMessage = inMessage;
        mTitle = inTitle;
        mWindowType = inWindowType;
    }

    /**
     * Locks like onButtonClicked: once this returns with 0, any click already forwarding has
     * finished and later clicks see 0.
     */
    public void setCppPointer(long inCppPointer)
    {
        synchronized (this)
        {
            mCppPointer = inCppPointer;
        }
    }

    /**
     * Returns at once; building and showing happen inside the runnable on the activity's UI
     * thread.
     */
    public void show()
    {
        // The runnable uses this captured reference so that each button lambda reports to this
        // object.
        final AlertWindow alertWindow = this;
        final Activity activity = mActivity;

        alertWindow.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(mTitle);
                builder.setMessage(mMessage);

                // The positive slot takes the first label named in each case comment and the
                // negative slot the last. Any type outside 0..12 adds no buttons.
                switch (mWindowType)
                {
                    case ALERT_OK:
                        // OK
                        builder.setPositiveButton("Ok", (DialogInterface dialog, int which) -> {alertWindow.onButtonClicked(BUTTON_OK);});
                        break;

                    // Example: type 1 puts "Cancel" in the positive slot, reporting 1, and "Ok" in
                    // the negative slot, reporting 0.
                    case ALERT_OK_CANCEL:
                        // Cancel Ok
                        builder.setPositiveButton("Cancel", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_CANCEL); });
                        builder.setNegativeButton("Ok", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_OK); });
                        break;

                    case ALERT_YES_NO:
                        // No Yes
                        builder.setPositiveButton("No", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_NO); });
                        builder.setNegativeButton("Yes", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_YES); });
                        break;

                    // Three-button layouts put the middle option in the neutral slot.
                    case ALERT_YES_NO_CANCEL:
                        // No Cancel Yes
                        builder.setPositiveButton("Cancel", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_CANCEL); });
                        builder.setNeutralButton("No", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_NO); });
                        builder.setNegativeButton("Yes", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_YES); });
                        break;

                    case ALERT_ABORT_RETRY_IGNORE:
                        // Ignore Retry Abort
                        builder.setPositiveButton("Ignore", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_IGNORE); });
                        builder.setNeutralButton("Retry", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_RETRY); });
                        builder.setNegativeButton("Abort", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_ABORT); });
                        break;

                    case ALERT_RETRY_CANCEL:
                        // Cancel Retry
                        builder.setPositiveButton("Cancel", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_CANCEL); });
                        builder.setNegativeButton("Retry", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_RETRY); });
                        break;

                    case ALERT_EX_ALLOW_DONTALLOW:
                        // Don't Allow Allow
                        builder.setPositiveButton("Don't Allow", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_EX_DONTALLOW); });
                        builder.setNegativeButton("Allow", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_EX_ALLOW); });
                        break;

                    case ALERT_EX_CANCEL_CONTINUE:
                        // Cancel Continue
                        builder.setPositiveButton("Cancel", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_CANCEL); });
                        builder.setNegativeButton("Continue", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_EX_CONTINUE); });
                        break;

                    case ALERT_EX_RETRY_CONTINUE:
                        // Retry Continue
                        builder.setPositiveButton("Retry", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_RETRY); });
                        builder.setNegativeButton("Continue", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_EX_CONTINUE); });
                        break;

                    case ALERT_EX_CANCEL_ENABLE:
                        // Cancel Enable
                        builder.setPositiveButton("Cancel", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_CANCEL); });
                        builder.setNegativeButton("Enable", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_EX_ENABLE); });
                        break;

                    case ALERT_EX_DISABLE_CONTINUE:
                        // Disable Continue
                        builder.setPositiveButton("Disable", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_EX_DISABLE); });
                        builder.setNegativeButton("Continue", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_EX_CONTINUE); });
                        break;

                    // "Okay" reports BUTTON_OK (0), the same id that plain "Ok" reports.
                    case ALERT_EX_LATER_OKAY:
                        // Later Okay
                        builder.setPositiveButton("Later", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_EX_LATER); });
                        builder.setNegativeButton("Okay", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_OK); });
                        break;

                    case ALERT_EX_CONTINUE:
                        // Continue
                        builder.setPositiveButton("Continue", (DialogInterface dialog, int which) -> { alertWindow.onButtonClicked(BUTTON_EX_CONTINUE); });
                        break;
                }

                // Back presses and outside touches don't close the dialog, so it closes only
                // through a button that reports an id.
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    // This method will be called from gui thread
    public void onButtonClicked(int buttonId)
    {
        synchronized (this)
        {
            // A zero pointer skips the native call, so clicks after the pointer is cleared go
            // nowhere.
            if (mCppPointer != 0) {
                OnButtonClicked(mCppPointer, buttonId);
            }
        }
    }

    /**
     * Receives the pointer value read under the lock, followed by one of the BUTTON_* ids.
     */
    private native void OnButtonClicked(long cppPointer, int buttonId);
}
