/*
 * Wraps one single-line Android EditText that native code drives through a stored native pointer:
 * it creates the field, shows and positions it, edits its text and focus, and reports focus
 * changes, the return key, text edits and the back key to native callbacks. Most calls that change
 * the view go through runOnUiThreadAndWait, which blocks the caller until the UI-thread work is
 * done, so fields written there are set once the call returns. The constructor derives the input
 * type and styling from the keyboard and font descriptions. show adds the field to the activity's
 * main layout, hide removes it, and destroy removes it and nulls mEditText, so the null-checked
 * methods do nothing afterwards. Two flags separate programmatic changes from user ones: the
 * watcher's set-text flag hides programmatic text from native, and
 * mIsFocusChangingProgrammatically keeps focus() and unfocus() from being treated as user focus
 * changes.
 */
package com.belnevel.symphony;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belnevel.symphony.MyEditText.CustomCursorState;

import java.util.Objects;

/**
 * Registers itself as the field's editor-action, focus and keyboard listener, and as its text
 * listener through TextWatcherWrapper.
 */
public class TextInput implements TextView.OnEditorActionListener, View.OnFocusChangeListener, OnEditTextListener, OnKeyboardListener
{
	public static final int AUTO_CORRECTION_MODE_NO = 0;
	public static final int AUTO_CORRECTION_MODE_YES = 1;

	public static final int AUTO_CAPITALIZATION_MODE_NO = 0;
	public static final int AUTO_CAPITALIZATION_MODE_WORDS = 1;
	public static final int AUTO_CAPITALIZATION_MODE_SENTENCES = 2;

	/**
	 * Compared against the inputType passed to the constructor and to setInputType; only PASSWORD
	 * changes the input type.
	 */
	public static int INPUT_TYPE_NORMAL = 0;
	public static int INPUT_TYPE_PASSWORD = 1;

	/**
	 * In dp; the constructor converts it to pixels as mVerticalPadding.
	 */
	public static final float VERTICAL_PADDING = 16.0f;


	/**
	 * Applied when no font could be created from the font description.
	 */
	private Typeface DEFAULT_TYPEFACE = Typeface.SANS_SERIF;

	private SymphonyActivity mActivity;
	/**
	 * Created to match the main layout's type and shared by show() and position(); stays null if
	 * the layout is neither a RelativeLayout nor a FrameLayout.
	 */
	private ViewGroup.MarginLayoutParams mLayoutParams;
	/**
	 * The fade-in started by show(); hide() resets it so the next show() fades in again.
	 */
	private AlphaAnimation mAppearAnimation;

	private MyEditText mEditText;
	private TextWatcherWrapper mEditTextListener;
	private Typeface mEditTextFont;
	private TextInputFontDesc mFontDesc;

	/**
	 * Set by focus() unless asked not to show the keyboard, and by a user focus gain; cleared by
	 * unfocus(), a user focus loss and the back key.
	 */
	private boolean mIsSoftwareKeyboardShownForThisInput;
	private boolean mIsFocusChangingProgrammatically;

	private long mNativePtr;
	private String mCurrentText;
	/**
	 * IME action derived from the return key; onEditorAction forwards only this action id to
	 * native.
	 */
	private int mActionType;
	/**
	 * Class, variation and auto-correct flags are kept apart so setInputType can rebuild the input
	 * type by swapping only the variation.
	 */
	private int mInputTextClass;
	private int mInputTextVariation;
	private int mInputAutoCorrection;

	/**
	 * Cleared for phone and e-mail keyboards, which makes setInputType return without changing
	 * anything.
	 */
	private boolean mCanBePassword;
	private int mKeyboardDescType;
	/**
	 * The padding in pixels, added to the field's height in position() and, without a custom
	 * keyboard, applied as top and bottom padding.
	 */
	private int mVerticalPadding;

	/**
	 * A unit of work handed to the UI-thread helpers.
	 */
	private interface SimpleCallable
	{
		void call();
	}
	/**
	 * Forwards only afterTextChanged, and suppresses it both while a programmatic set is in
	 * progress and while the listener itself is running.
	 */
	private static class TextWatcherWrapper implements TextWatcher
	{
		private EditText mEditText;
		private OnEditTextListener mListener;
		private boolean mIsInListener;
		private boolean mIsInSetText;
		public TextWatcherWrapper(EditText editText, OnEditTextListener listener)
		{
			mIsInSetText = false;
			mEditText = editText;
			mListener = listener;
			mIsInListener = false;
		}
		void setIsInSetText(boolean isInSetText)
		{
			mIsInSetText = isInSetText;
		}
		boolean getIsInSetText()
		{
			return mIsInSetText;
		}
		@Override
		public void afterTextChanged(Editable s)
		{
			// The listener replaces the editable, which fires afterTextChanged again; this return
			// drops that nested call.
			if(mIsInListener)
			{
				return;
			}
			if(mIsInSetText)
			{
				return;
			}
			// Set before the listener runs so the nested call triggered by its edit is ignored.
			mIsInListener = true;
			if(mListener != null)
			{
				mListener.onAfterTextChanged(mEditText, s);
			}
			mIsInListener = false;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}

	public TextInput(long nativePtr, SymphonyActivity activity,
			int inputType, int autoCorrectionType,
			int autoCapitalizationType, TextInputFontDesc fontDesc,
			TextInputKeyboardDesc keyboardDesc, String placeholderText,
			int x, int y, int width, int height)
	{
		mEditTextFont = null;
		mIsSoftwareKeyboardShownForThisInput = false;
		mIsFocusChangingProgrammatically = false;

		mCurrentText = null;
		mLayoutParams = null;
		mAppearAnimation = null;

		mEditText = null;
		mEditTextListener = null;

		mInputTextClass = 0;
		mInputTextVariation = 0;
		mInputAutoCorrection = 0;

		mKeyboardDescType = 0;
		mCanBePassword = true;

		mVerticalPadding = 0;

		mNativePtr = nativePtr;
		mActivity = activity;
		mFontDesc = fontDesc;

		// For example, RETURN_KEY_GO gives IME_ACTION_GO, which is then put into the IME options
		// and matched in onEditorAction.
		mActionType = getActionByReturnKey(keyboardDesc.returnKey());
		// At a density of 2.625, 16 dp gives 42 px.
		mVerticalPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VERTICAL_PADDING, activity.getResources().getDisplayMetrics());

		final SymphonyActivity fActivity = mActivity;

		final TextInput fThis = this;
		final int fActionType = mActionType;
		final int fVerticalPadding = mVerticalPadding;

		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
				ViewGroup vg = fActivity.getMainLayout();

				// The layout type is found by attempted casts; a ClassCastException means the
				// layout is not that type.
				boolean isRelativeLayout = false;
				boolean isFrameLayout = false;

				if(!isRelativeLayout)
				{
					try
					{
						@SuppressWarnings("unused")
						RelativeLayout layout = (RelativeLayout)vg;
						isRelativeLayout = true;
					}
					catch(ClassCastException e) {}
				}

				if(!isRelativeLayout)
				{
					try
					{
						@SuppressWarnings("unused")
						FrameLayout layout = (FrameLayout)vg;
						isFrameLayout = true;
					}
					catch(ClassCastException e) {}
				}

				// RelativeLayout is tested first; the layout params must match the parent's type
				// so that their margins take effect.
				if(isRelativeLayout)
				{
					mLayoutParams = new RelativeLayout.LayoutParams(width, height);
				}
				else if(isFrameLayout)
				{
					mLayoutParams = new FrameLayout.LayoutParams(width, height);
				}

				mEditText = new MyEditText(fActivity);

				// Background and padding are cleared so the text sits exactly inside the box
				// native code supplies.
				mEditText.setBackgroundColor(Color.TRANSPARENT);
				mEditText.setBackgroundDrawable(null);
				mEditText.setPadding(0, 0, 0, 0);
				mEditText.setCompoundDrawablePadding(0);
				mEditText.setSingleLine(true);
				mEditText.setLines(1);
				mEditText.setMinLines(1);
				mEditText.setMaxLines(1);
				mEditText.setHorizontallyScrolling(true);
				// IME_FLAG_NO_FULLSCREEN asks the IME not to switch to a full-screen editor.
				mEditText.setImeOptions(fActionType|EditorInfo.IME_FLAG_NO_FULLSCREEN);
				// The font size is taken as raw pixels, not scaled sp.
				mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontDesc.fontSize());
				mEditText.setHint(placeholderText);
				mEditText.setTextColor(mFontDesc.textColor());
				mEditText.setHintTextColor(mFontDesc.placeholderColor());

				if(!fActivity.hasCustomKeyboard())
				{
					// Only the system-keyboard case gets padding; position() enlarges the box in
					// both cases.
					mEditText.setPadding(0, fVerticalPadding, 0, fVerticalPadding);
				}

				// Must run after mEditText exists, because setCursorColor works on that field.
				setCursorColor(mFontDesc.cursorColor());

				// Any keyboard type other than these four leaves mInputTextClass at 0. Phone and
				// e-mail clear mCanBePassword, so those inputs never take a password variation, here
				// or in setInputType().
				mKeyboardDescType = keyboardDesc.type();

				switch (keyboardDesc.type())
				{
				// Text keyboard: the text class plus the requested capitalization flag;
				// auto-correct is kept in its own field.
				case TextInputKeyboardDesc.KEYBOARD_TYPE_DEFAULT: // text
					mInputTextClass |= InputType.TYPE_CLASS_TEXT;
					switch(autoCapitalizationType)
					{
					case AUTO_CAPITALIZATION_MODE_SENTENCES:
						mInputTextClass |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
						break;
					case AUTO_CAPITALIZATION_MODE_WORDS:
						mInputTextClass |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
						break;
					}
					if(autoCorrectionType == AUTO_CORRECTION_MODE_YES)
					{
						mInputAutoCorrection = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
					}
					break;
				case TextInputKeyboardDesc.KEYBOARD_TYPE_NUMERIC:
					// Numeric gets neither capitalization nor auto-correct flags.
					mInputTextClass |= InputType.TYPE_CLASS_NUMBER;
					break;
				case TextInputKeyboardDesc.KEYBOARD_TYPE_PHONE:
					mInputTextClass |= InputType.TYPE_CLASS_PHONE;
					mCanBePassword = false;
					break;
				case TextInputKeyboardDesc.KEYBOARD_TYPE_EMAIL:
					mInputTextClass |= InputType.TYPE_CLASS_TEXT;
					switch(autoCapitalizationType)
					{
					case AUTO_CAPITALIZATION_MODE_SENTENCES:
						mInputTextClass |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
						break;
					case AUTO_CAPITALIZATION_MODE_WORDS:
						mInputTextClass |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
						break;
					}
					if(autoCorrectionType == AUTO_CORRECTION_MODE_YES)
					{
						mInputAutoCorrection = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
					}
					mInputTextVariation |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
					mCanBePassword = false;
					break;
				default:
					break;
				}

				// Assignment, not OR, replaces any variation; e-mail never reaches here because it
				// cleared mCanBePassword. Numeric plus password gives TYPE_CLASS_NUMBER |
				// TYPE_NUMBER_VARIATION_PASSWORD.
				if(inputType == INPUT_TYPE_PASSWORD && mCanBePassword)
				{
					if(keyboardDesc.type() == TextInputKeyboardDesc.KEYBOARD_TYPE_NUMERIC)
					{
						mInputTextVariation = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
					}
					else
					{
						mInputTextVariation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
					}
				}		

				mEditText.setInputType(mInputTextClass|mInputTextVariation|mInputAutoCorrection);
				mEditText.setOnEditorActionListener(fThis);
				mEditText.setOnFocusChangeListener(fThis);
				mEditTextListener = new TextWatcherWrapper(mEditText, fThis); 
				mEditText.addTextChangedListener(mEditTextListener);
				mEditText.setOnKeyboardListener(fThis);

				// An empty font name keeps mEditTextFont null, so the default typeface is used.
				if(!mFontDesc.fontName().isEmpty())
				{
					mEditTextFont = Typeface.create(mFontDesc.fontName(), Typeface.NORMAL);

				}

				if(mEditTextFont != null)
				{
					mEditText.setTypeface(mEditTextFont);
				}
				else
				{
					mEditText.setTypeface(DEFAULT_TYPEFACE);
				}
			}
		});

		// Runs after the UI-thread block because it needs mLayoutParams and mEditText set there.
		position(x, y, width, height);
	}

	public void drawCursor()
	{
		if(mEditText == null)
		{
			return;
		}

		// Invalidating forces a redraw so the custom cursor appears right away.
		mEditText.setCustomCursorState(CustomCursorState.VISIBLE);
		mEditText.invalidate();
	}

	public void deleteCursor()
	{
		if(mEditText == null)
		{
			return;
		}

		mEditText.setCustomCursorState(CustomCursorState.INVISIBLE);
		mEditText.invalidate();
	}

	public void incCursorPosition()
	{
		if(mEditText == null)
		{
			return;
		}

		// Moves one character right from the selection start, and does nothing at the end of the
		// text.
		final int pos = mEditText.getSelectionStart();
		if(pos < getText().length())
		{
			mEditText.setSelection(pos + 1);
		}
	}

	public void decCursorPosition()
	{
		if(mEditText == null)
		{
			return;
		}

		// The left boundary check is left to the field itself.
		if(mEditText.isCursorCouldBeDecrement())
		{
			final int pos = mEditText.getSelectionStart();
			mEditText.setSelection(pos - 1);
		}
	}

	public boolean isCursorCouldBeDecrement()
	{
		if(mEditText == null)
		{
			return false;
		}

		return mEditText.isCursorCouldBeDecrement();
	}

	public void clearEditTextFocus()
	{
		if(mEditText != null)
		{
			mEditText.clearFocus();
		}
	}

	public long getNativePtr()
	{
		return mNativePtr;
	}

	public void show(final String text)
	{
		// Set before posting so the setText below does not reach native through afterTextChanged;
		// cleared only after the UI work has finished.
		mEditTextListener.setIsInSetText(true);

		final SymphonyActivity activity = mActivity;

		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
				mEditText.setText(text);

				// A new fade starts only if none ran yet or the last one ended, so repeated show()
				// calls don't restart a running fade.
				if(mAppearAnimation == null || mAppearAnimation.hasEnded())
				{
					// Fades alpha from 0 to 1 over 250 ms; the fill flags hold alpha 0 before the
					// start and 1 after the end.
					mAppearAnimation = new AlphaAnimation(0.0f, 1.0f);
					mAppearAnimation.setDuration(250);
					mAppearAnimation.setFillEnabled(true);
					mAppearAnimation.setFillBefore(true);
					mAppearAnimation.setFillAfter(true);
					mEditText.startAnimation(mAppearAnimation);
				}

				ViewGroup vg = activity.getMainLayout();

				// With a custom keyboard, the system cursor is hidden in favour of the custom one,
				// its stroke width comes from the cursor_width dimen when present, and focus does
				// not open the system keyboard.
				if(activity.hasCustomKeyboard())
				{
					mEditText.setCustomCursorState(CustomCursorState.VISIBLE);
					mEditText.setCursorVisible(false);

					int id = activity.getResources().getIdentifier("cursor_width", "dimen", activity.getPackageName());
					if(id != 0)
					{
						int scaledDim = (int)activity.getResources().getDimension(id);
						mEditText.setStrokeWidth(scaledDim);
					}
					mEditText.setShowSoftInputOnFocus(false);
				}

				vg.addView(mEditText, mLayoutParams);
			}
		});

		mEditTextListener.setIsInSetText(false);
	}

	public void hide()
	{
		final SymphonyActivity activity = mActivity;
		// Only removes the view; mEditText is kept so a later show() can add it again.
		final EditText editText = mEditText;

		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
				ViewGroup vg = activity.getMainLayout();
				vg.removeView(editText);

				mAppearAnimation = null;

				activity.onEditTextRemoved();

				if(activity.hasCustomKeyboard())
				{
					activity.hideCustomKeyboard();
				}
			}
		});
	}

	/**
	 * mIsFocusChangingProgrammatically lets onFocusChange skip the callback of this change, so
	 * requesting focus here does not overwrite the keyboard-shown flag set just above. It is
	 * cleared afterwards in case the field was focused already and no callback came.
	 */
	public void focus(final boolean tryNotToShowSoftwareKeyboard)
	{
		mIsFocusChangingProgrammatically = true;

		if(!tryNotToShowSoftwareKeyboard)
		{
			mIsSoftwareKeyboardShownForThisInput = true;
		}

		final SymphonyActivity activity = mActivity;
		final EditText editText = mEditText;
		final int cursorColor = mFontDesc.cursorColor();

		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
				setCursorColor(cursorColor);
				editText.requestFocus();
				// Puts the cursor after the last character.
				editText.setSelection(editText.getText().length());
				showCustomKeyboard();

				// The system keyboard is requested only when asked for and when no custom keyboard
				// replaces it.
				if(!tryNotToShowSoftwareKeyboard && !activity.hasCustomKeyboard())
				{
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, 0);
				}
			}
		});
		mIsFocusChangingProgrammatically = false;
	}

	public void unfocus()
	{
		mIsFocusChangingProgrammatically = true;
		mIsSoftwareKeyboardShownForThisInput = false;

		final SymphonyActivity activity = mActivity;
		final EditText fEditText = mEditText;

		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The window token is read before focus is cleared.
				imm.hideSoftInputFromWindow(fEditText.getWindowToken(), 0);

				fEditText.clearFocus();
			}
		});
		mIsFocusChangingProgrammatically = false;
	}

	public void setEnabled(final boolean enable)
	{
		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
				synchronized (mEditText)
				{
					mEditText.setEnabled(enable);

					if(enable)
					{
						mEditText.setTextColor(mFontDesc.textColor());
					}
					else
					{
						mEditText.setTextColor(mFontDesc.textDisabledColor());
					}
				}
			}
		});
	}

	public void setInputType(final int inputType)
	{
		// Phone and e-mail fields ignore the call entirely.
		if(!mCanBePassword)
		{
			return;
		}

		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
				synchronized(mEditText)
				{
					// Reset first, so INPUT_TYPE_NORMAL removes a password variation.
					mInputTextVariation = 0;
					if(inputType == INPUT_TYPE_PASSWORD)
					{
						if(mKeyboardDescType == TextInputKeyboardDesc.KEYBOARD_TYPE_NUMERIC)
						{
							mInputTextVariation = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
						}
						else
						{
							mInputTextVariation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
						}
					}

					mEditText.setInputType(mInputTextClass|mInputTextVariation|mInputAutoCorrection);

					// Reapplied because changing the input type can also change the field's
					// typeface.
					if(mEditTextFont != null)
					{
						mEditText.setTypeface(mEditTextFont);
					}
					else
					{
						mEditText.setTypeface(DEFAULT_TYPEFACE);
					}

					// Keeps the cursor at the end after the input type changes.
					mEditText.setSelection(mEditText.getText().length());
				}
			}
		});
	}

	public boolean isSoftwareKeyboardShownForThisInput()
	{
		return mIsSoftwareKeyboardShownForThisInput;
	}

	public void setText(final String text)
	{
		// Keeps this programmatic change from reaching native as an edit.
		mEditTextListener.setIsInSetText(true);

		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
				synchronized(mEditText)
				{
					mEditText.setText("");
					mEditText.append(text);
				}
			}
		});

		mEditTextListener.setIsInSetText(false);
	}

	public void setPlaceholderText(final String placeholderText)
	{
		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call()
			{
				mEditText.setHint(placeholderText);
			}
		});
	}

	public String getText()
	{
		// Read directly, without going through the UI thread.
		return mEditText.getText().toString();
	}

	public boolean isPhoneNumber()
	{
		if(mEditText != null)
		{
			return mEditText.isPhoneNumber();
		}
		return false;
	}

	public boolean isPhoneNumberFilled()
	{
		if(mEditText != null)
		{
			return mEditText.isPhoneNumberFilled();
		}
		return false;
	}

	/**
	 * Extends the box by the vertical padding and shifts it up by half of that padding. For
	 * example, with a padding of 42px, y=100 and height=50 give topMargin 79 and height 92. The
	 * margins are changed on the UI thread, between layout passes.
	 */
	public void position(int x, int y, int width, int height)
	{
		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call() {
				mLayoutParams.leftMargin = x;
				mLayoutParams.topMargin = y - mVerticalPadding / 2;
				mLayoutParams.width = width;
				mLayoutParams.height = height + mVerticalPadding;

				mEditText.setLayoutParams(mLayoutParams);
			}
		});
	}

	public void destroy()
	{
		final SymphonyActivity activity = mActivity;
		final EditText editText = mEditText;

		runOnUiThreadAndWait(new SimpleCallable()
		{
			public void call() {
				editText.clearFocus();

				// The window token is read while the field is still attached.
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

				ViewGroup vg = activity.getMainLayout();
				vg.removeView(editText);

				activity.onEditTextRemoved();
			}
		});

		// Cleared only after the UI work has finished, so null-checked methods then do nothing.
		mEditText = null;
	}

	// Native's methods.
	private native void onFocusChangeNative(boolean hasFocus);

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// A programmatic change uses up the flag; only user-driven changes update the keyboard
		// flag.
		if(mIsFocusChangingProgrammatically)
		{
			mIsFocusChangingProgrammatically = false;
		}
		else
		{
			if(hasFocus)
			{
				mIsSoftwareKeyboardShownForThisInput = true;
			}
			else
			{
				mIsSoftwareKeyboardShownForThisInput = false;
			}
		}

		// Native is told about every focus change, whether programmatic or not.
		onFocusChangeNative(hasFocus);

		if(!hasFocus)
		{
			// Posted without waiting, so the activity hears about the unfocus after this callback
			// returns.
			runOnUiThread(mActivity::onEditTextUnfocused);
		}
	}

	private native void onEnterKeyNative();

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Returning false leaves the event unconsumed, so the framework still applies its default
		// handling.
		if(actionId == mActionType)
		{
			onEnterKeyNative();
		}
		return false;
	}

	public void performEnterClick()
	{
		// Fires the same native callback as the IME action, without going through the keyboard.
		onEnterKeyNative();
	}

	private native void onAfterTextChangedNative();
	private native String onFormatTextNative(String input);

	@Override
	public void onAfterTextChanged(EditText editText, Editable editable)
	{
		if(mEditText == editText)
		{
			String currentText = mEditText.getText().toString();
			// A null result from native leaves the text as typed; otherwise the whole editable is
			// replaced by the formatted text.
			String formattedText = onFormatTextNative(currentText);

			if(formattedText != null)
			{
				editable.replace(0, editable.length(), formattedText, 0, formattedText.length());
			}

			// Called after any replacement, so native reads the formatted text.
			onAfterTextChangedNative();
		}
	}

	private native void onKeyboardBackNative();

	@Override
	public void onKeyboardBack(EditText editText)
	{
		// Events from other fields are ignored.
		if(mEditText == editText)
		{
			mIsSoftwareKeyboardShownForThisInput = false;
			onKeyboardBackNative();
		}
	}

	@Override
	public void onKeyboardDPADCenter(EditText editText)
	{
		if(mEditText == editText)
		{
			// The D-pad centre key reopens the custom keyboard, if there is one.
			showCustomKeyboard();
		}
	}

	/**
	 * Blocks the calling thread until the callable has run on the UI thread. The lock on uiCommand
	 * is taken before posting, so the UI-side notify cannot fire before wait() starts. Called from
	 * the UI thread itself, the callable runs at once, as there is nothing to wait for. An
	 * InterruptedException ends the wait early and is swallowed, so the callable may not have run
	 * yet.
	 */
	private void runOnUiThreadAndWait(final SimpleCallable callable)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			callable.call();
			return;
		}

		Runnable uiCommand = new Runnable()
		{
			public void run()
			{
				synchronized (this)
				{
					callable.call();
					notify();
				}
			}
		};

		synchronized(uiCommand)
		{
			mActivity.runOnUiThread(uiCommand);
			try
			{
				uiCommand.wait();
			}
			catch (InterruptedException e) {}
		}
	}

	/**
	 * Posts without waiting, so the caller continues before the callable runs.
	 */
	private void runOnUiThread(final SimpleCallable callable)
	{
		Runnable uiCommand = new Runnable()
		{
			public void run()
			{
				synchronized (this)
				{
					callable.call();
				}
			}
		};

		mActivity.runOnUiThread(uiCommand);
	}

	class CursorDrawable extends ColorDrawable
	{
		public CursorDrawable(int color)
		{
			super(color);
		}

		@Override public int getIntrinsicWidth() 
		{
			// Sets the cursor width to 2 pixels.
			return 2;
		}
	}

	private void setCursorColor(int cursorColor)
	{
		try
		{
			// From Android Q on, the public cursor-drawable API is used with a solid colour.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				CursorDrawable cursorDrawable = new CursorDrawable(cursorColor);
				mEditText.setTextCursorDrawable(cursorDrawable);
			}
			else
			{
				// Before Q, reflection points the field at the color_cursor resource if it exists,
				// then tints the cursor drawable and installs it in the editor: a single field on
				// P, a two-element array on older versions.
				String packageName = mActivity.getPackageName();
				int cursorDrawableRes = mActivity.getResources().getIdentifier("color_cursor", "drawable", packageName);
				if(cursorDrawableRes != 0)
				{
					ReflectionHelper.setField(mEditText, "mCursorDrawableRes", cursorDrawableRes);
				}

				Object drawableResId = ReflectionHelper.getField(mEditText, "mCursorDrawableRes");
				Object editor = ReflectionHelper.getField(mEditText, "mEditor");

				if(drawableResId instanceof Integer)
				{
					Drawable drawable = ContextCompat.getDrawable(mEditText.getContext(), (int)drawableResId);
					Objects.requireNonNull(drawable).setColorFilter(cursorColor, PorterDuff.Mode.SRC_IN);
					if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
					{
						ReflectionHelper.setField(editor, "mDrawableForCursor", drawable);
					}
					else
					{
						Drawable[] drawables = {drawable, drawable};

						ReflectionHelper.setField(editor, "mCursorDrawable", drawables);
					}
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	private void showCustomKeyboard()
	{
		if(mEditText == null)
		{
			return;
		}

		// A fresh EditorInfo is filled by the field and the resulting input connection is handed
		// to the activity's custom keyboard.
		EditorInfo editorInfo = new EditorInfo();
		InputConnection inputConnection = mEditText.onCreateInputConnection(editorInfo);

		if(mActivity.hasCustomKeyboard())
		{
			mActivity.showCustomKeyboard(this, inputConnection);
		}
	}

	public ViewGroup.LayoutParams getLayoutParams()
	{
		// Returns null after destroy().
		return mEditText == null ?
			null :
			mEditText.getLayoutParams();
	}

	/**
	 * The default and Done return keys map to Done and Go maps to Go; any other value gives
	 * IME_ACTION_UNSPECIFIED.
	 */
	private int getActionByReturnKey(int returnKeyType)
	{
		switch (returnKeyType) {
			case TextInputKeyboardDesc.RETURN_KEY_DEFAULT:
			case TextInputKeyboardDesc.RETURN_KEY_DONE:
				return EditorInfo.IME_ACTION_DONE;
			case TextInputKeyboardDesc.RETURN_KEY_GO:
				return EditorInfo.IME_ACTION_GO;
		}

		return EditorInfo.IME_ACTION_UNSPECIFIED;
	}
}
