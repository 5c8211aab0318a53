/*
 * An EditText that reports Back, Escape and D-pad center key releases to a listener before the IME
 * handles them. It can draw its own thin cursor line or clear its canvas, and it has a
 * phone-number mode marked by a hint equal to "+7". isCursorCouldBeDecrement and
 * isPhoneNumberFilled use that mode to keep the cursor out of the prefix and to test for a
 * complete number.
 */
package com.belnevel.symphony;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

class MyEditText extends EditText {
    private static final String PHONE_NUMBER_PREFIX = "+7";
    private static final int PHONE_NUMBER_LENGTH = 11;
    /**
     * The prefix "+7" has 2 characters, so a complete number needs 11 + 2 = 13 characters of text.
     */
    private static final int PHONE_NUMBER_PREFIX_LENGTH = 2;

    private OnKeyboardListener mKeyboardListener = null;
    private CustomCursorState mCustomCursorState = null;
    /**
     * Width of the custom cursor line in pixels.
     */
    private int mStrokeWidth = 1;


    public MyEditText(Context context)
    {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnKeyboardListener(OnKeyboardListener listener)
    {
        mKeyboardListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Only key releases notify the listener, so one press reports once.
        if(event.getAction() == KeyEvent.ACTION_UP)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
            {
                if (mKeyboardListener != null)
                    mKeyboardListener.onKeyboardBack(this);

                // false lets the key continue to the IME and the view, so Back still closes the
                // keyboard after the listener runs.
                return false;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                if (mKeyboardListener != null)
                    mKeyboardListener.onKeyboardDPADCenter(this);

                return false;
            }
        }

        return false;
    }

    enum CustomCursorState
    {
        VISIBLE,
        INVISIBLE,
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public void setCustomCursorState(CustomCursorState cursorState) {
        mCustomCursorState = cursorState;
    }

    protected void onDraw(Canvas canvas)
    {
        // Custom drawing happens before super.onDraw, so the text is drawn on top of it. A null
        // state draws nothing extra.
        if(mCustomCursorState != null) {
            if(mCustomCursorState.equals(CustomCursorState.VISIBLE)) {
                drawCustomCursor(canvas);
            } else if(mCustomCursorState.equals(CustomCursorState.INVISIBLE)) {
                // Clears everything drawn to the canvas so far before the text is drawn.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
        }

        super.onDraw(canvas);
    }

    private void drawCustomCursor(Canvas canvas) {
        Layout layout = getLayout();
        if(layout == null)
            return;

        int cursorPos = getSelectionStart();
        // The x position comes from the layout at the selection start.
        float primary = layout.getPrimaryHorizontal(cursorPos);
        Paint paint = new Paint();

        // The colour is looked up by resource name at each draw; if no cursor_color resource
        // exists, the paint keeps its default colour.
        int cursorColorId = getResources().getIdentifier("cursor_color", "color", getContext().getPackageName());
        if(cursorColorId != 0) {
            int cursorColor = getResources().getColor(cursorColorId);
            paint.setColor(cursorColor);
        }

        paint.setStrokeWidth(mStrokeWidth);

        // The line spans the middle third of the view's height: with a height of 60, it runs from
        // y=40 up to y=20.
        float height_center = (float)getHeight()/2.0f;
        float height_thick = (float)getHeight()/6.0f;
        canvas.drawLine(primary, height_center + height_thick, primary, height_center - height_thick, paint);
    }

    public boolean isCursorCouldBeDecrement() {
        int cursorStartPos = getSelectionStart();

        if(isPhoneNumber()) {
            // In phone mode, the cursor may move back only from position 4 or later (2 + 1 <
            // position); otherwise it may move back from position 1 or later. For example, a
            // cursor at 3 gives false in phone mode and true otherwise.
            return cursorStartPos > PHONE_NUMBER_PREFIX_LENGTH + 1;
        } else {
            return cursorStartPos >= 1;
        }
    }

    public boolean isPhoneNumber() {
        if(getHint() != null) {
            // Phone mode is detected solely by the hint text matching the prefix exactly.
            return getHint().toString().equals(PHONE_NUMBER_PREFIX);
        } else {
            return false;
        }
    }

    public boolean isPhoneNumberFilled() {
        if(!isPhoneNumber())
            return false;

        return getText().length() >= PHONE_NUMBER_LENGTH + PHONE_NUMBER_PREFIX_LENGTH;
    }
}
