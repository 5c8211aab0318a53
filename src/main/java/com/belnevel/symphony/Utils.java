/*
 * Static helpers that an Activity or Context calls: keeping the screen on, vibrating, showing and
 * hiding the soft keyboard, creating folders, resolving app directories and starting an APK
 * download and install. Window and view work is posted through runOnUiThread, so callers may
 * invoke it from any thread. Most helpers catch every exception and print the stack trace only
 * when the caller's canPrintExceptions flag is set. The directory getters return the shared
 * mEmptyString instead of null. loadAndInstallApk is the only method that reads and updates the
 * static cache-index state.
 */
package com.belnevel.symphony;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class Utils
{
   static final String mEmptyString  = "";
   static final int    mMaxCacheFileIndex = 6;
   /**
    * Rotates from 0 up to mMaxCacheFileIndex - 1. Only loadAndInstallApk reads and advances it.
    */
   static int          mCurCacheFileIndex = 0;

   public static void setKeepScreenOn(final Activity activity, final boolean isOn)
   {
      // Window flags are changed on the UI thread. runOnUiThread runs the task at once when
      // already on that thread and otherwise posts it. If there is no window, nothing changes.
      activity.runOnUiThread(new Runnable()
      {
         public void run()
         {
            Window window = activity.getWindow();
            if (window != null)
            {
                if (isOn)
                {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else
                {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
         }
      });
   }

   public static void vibrate(Context context, final long milliSeconds, final boolean canPrintExceptions)
   {
      try
      {
         // Any failure here is swallowed, including a missing service, and the call then returns
         // without vibrating.
         Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

         vibrator.vibrate(milliSeconds);
      }
      catch (Exception e)
      {
         if (canPrintExceptions)
         {
            e.printStackTrace();
         }
      }
   }

   public static void showKeyboard(final Activity activitySaved, boolean canPrintExceptions)
   {
      try
      {
         Log.w("SymphonyJava", "All input devices:");
         // Logs every input device and the source classes in its bitmask. Each test compares
         // against the whole constant because SOURCE_* values share class bits, so a plain
         // non-zero test could match an unrelated source.
         int[] devices = InputDevice.getDeviceIds();
         for (int deviceId : devices) 
         {
            InputDevice dev = InputDevice.getDevice(deviceId);
            int sources = dev.getSources();

            // Note that a device may have multiple sources. So you shouldn't use
            // "else if" statements for different kinds of input sources.
            Log.w("SymphonyJava", "Input device:");
            Log.w("SymphonyJava", String.format("sources: %d", sources));
            if ((sources & InputDevice.SOURCE_DPAD)        == InputDevice.SOURCE_DPAD)        Log.w("SymphonyJava", " dpad");
            if ((sources & InputDevice.SOURCE_GAMEPAD)     == InputDevice.SOURCE_GAMEPAD)     Log.w("SymphonyJava", " gamepad");
            if ((sources & InputDevice.SOURCE_JOYSTICK)    == InputDevice.SOURCE_JOYSTICK)    Log.w("SymphonyJava", " joystick");
            if ((sources & InputDevice.SOURCE_KEYBOARD)    == InputDevice.SOURCE_KEYBOARD)    Log.w("SymphonyJava", " keyboard");
            if ((sources & InputDevice.SOURCE_MOUSE)       == InputDevice.SOURCE_MOUSE)       Log.w("SymphonyJava", " mouse");
            if ((sources & InputDevice.SOURCE_STYLUS)      == InputDevice.SOURCE_STYLUS)      Log.w("SymphonyJava", " stylus");
            if ((sources & InputDevice.SOURCE_TOUCHPAD)    == InputDevice.SOURCE_TOUCHPAD)    Log.w("SymphonyJava", " touchpad");
            if ((sources & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) Log.w("SymphonyJava", " touchscreen");
            if ((sources & InputDevice.SOURCE_TRACKBALL)   == InputDevice.SOURCE_TRACKBALL)   Log.w("SymphonyJava", " trackball");
         }

         // These are looked up on the calling thread and captured for the UI-thread task below.
         final InputMethodManager imm        = (InputMethodManager)activitySaved.getSystemService(Context.INPUT_METHOD_SERVICE);
         final Window             mainWindow = activitySaved.getWindow();
         final View               decorView  = activitySaved.getWindow().getDecorView();

         {
            activitySaved.runOnUiThread(new Runnable()
            {
               public void run()
               {
                  // Replace the window content with a view that listens for key input
                  KeyboardListenerView keyboardListenerView = new KeyboardListenerView(activitySaved);

                  mainWindow.takeSurface(null);

                  mainWindow.setContentView(keyboardListenerView, new ViewGroup.LayoutParams(500, 500));

                  // Asks the input method to show for the decor view with no flags. The boolean
                  // result is only logged.
                  if (imm.showSoftInput(decorView, 0))
                  {
                     Log.w("SymphonyJava", "Show keyboard OK");
                  }
                  else
                  {
                     Log.w("SymphonyJava", "Show keyboard ERROR");
                  }
               }
            });
         }
      }
      catch (Exception e)
      {
         if (canPrintExceptions)
         {
            e.printStackTrace();
         }
      }
   }

   public static void hideKeyboard(Activity activity, boolean canPrintExceptions)
   {
      try
      {
         InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
         // Uses the decor view's window token, so the keyboard is hidden for this activity's
         // window whichever view has focus.
         imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
      }
      catch (Exception e)
      {
         if (canPrintExceptions)
         {
            e.printStackTrace();
         }
      }
   }

   public static boolean createFolder(String fullPath, boolean canPrintExceptions)
   {
      try
      {
         File file = new File(fullPath);
         // mkdirs() returns false when the directory already exists, so isDirectory() makes an
         // existing folder count as success. A path that exists as a regular file, or a failed
         // creation, returns false.
         if (file.mkdirs() || file.isDirectory()) return true;
      }
      catch (Exception e)
      {
         if (canPrintExceptions)
         {
            e.printStackTrace();
         }
      }

      return false;
   }

   public static String getCacheDir(Context context)
   {
      // Returns mEmptyString rather than null when the platform gives no cache directory.
      File cacheDir = context.getCacheDir();
      if (cacheDir != null)
      {
         return cacheDir.getAbsolutePath();
      }
      return mEmptyString;
   }

   public static String getFilesDir(Context context)
   {
      // Prefers the app-specific external files directory, falls back to internal storage, and
      // returns mEmptyString only if both are unavailable.
      File filesDir = context.getExternalFilesDir(null);
      if ( filesDir != null )
      {
         return filesDir.getAbsolutePath();
      }

      filesDir = context.getFilesDir();

      if ( filesDir != null )
      {
         return filesDir.getAbsolutePath();
      }

      return mEmptyString;
   }

   public static String getPackageResourcePath(Context context)
   {
      return context.getPackageResourcePath();
   }

   public static void loadAndInstallApk(Context context, String remoteUrl)
   {
      // Picks one of mMaxCacheFileIndex cache names in turn. Example: with the index at 5, the
      // name ends in _5 and the index wraps to (5+1)%6 = 0, so a seventh call reuses _0.
      String cacheFileName = String.format("load_and_install_apk_cache_%d", mCurCacheFileIndex);
      mCurCacheFileIndex = (mCurCacheFileIndex+1)%mMaxCacheFileIndex;

      new LoadAndInstallApk(context, cacheFileName).execute(remoteUrl);
   }
}
