/*
 * Plays a video with MediaPlayer into a SurfaceTexture built on a caller-supplied GL texture, and
 * forwards player events to native code through a long pointer. The usual order is: construct
 * (this sets the data source), setCppPointer, createVideoOutput, prepare, wait for the native
 * OnPrepared, then play. After that, updateTexture and getTextureMatrix are called each time
 * OnBufferChanged reports a new frame, and release is called at the end. Callbacks reach native
 * code only while mCppPointer is non-zero. Once the player is null, every control method returns
 * false or a default. Failures that matter to the caller are stored as ERROR_* codes that getError
 * returns.
 */
package com.belnevel.symphony;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class VideoPlayerWithSurface implements
   MediaPlayer.OnPreparedListener,
   MediaPlayer.OnCompletionListener,
   MediaPlayer.OnSeekCompleteListener,
   MediaPlayer.OnErrorListener,
   MediaPlayer.OnVideoSizeChangedListener,
   MediaPlayer.OnBufferingUpdateListener,   
   MediaPlayer.OnInfoListener,   
   SurfaceTexture.OnFrameAvailableListener
{
   private static final String LOG_TAG          = "SymphonyJava";
   private static final String HTTP_STRING      = "http";

   private MediaPlayer         mMediaPlayer     = null;
   private SurfaceTexture      mSurfaceTexture  = null;
   private Surface             mSurface         = null;
	
   // mCanPrintExceptions is a debug flag, if it true, then print all exceptions.
   private boolean             mCanPrintExceptions;

   private boolean             mIsLooped        = false;
   /**
    * Handle of the native receiver. 0 means none, and the callbacks below then skip their native
    * call.
    */
   private long                mCppPointer      = 0;
   /**
    * Only the constructor sets it back to ERROR_NO, so it reports the most recent failure from
    * setDataSource, createVideoOutput, prepare or play.
    */
   private int                 mCurrentError;
   private Activity            mActivity;

   // Error constants
   private static final int ERROR_NO                            = 0;
   private static final int ERROR_CAN_NOT_OPEN_FILE             = 1;
   private static final int ERROR_WHILE_SET_DATA_SOURCE         = 2;
   private static final int ERROR_WHILE_PREPARE                 = 3;
   private static final int ERROR_WHILE_START_PLAYING           = 4;
   private static final int ERROR_CAN_NOT_CREATE_SURFACETEXTURE = 10;
   private static final int ERROR_CAN_NOT_CREATE_SURFACE        = 11;

   // Native callbacks functions
   private native void OnPrepared( long cppPointer );
   private native void OnCompletion( long cppPointer );
   private native void OnSeekComplete( long cppPointer );
   private native void OnError( long cppPointer, int what, int extra );
   private native void OnVideoSizeChanged( long cppPointer, int width, int height );
   private native void OnBufferChanged( long cppPointer );
   private native void OnMediaPlayerReleased( long cppPointer );

   /**
    * Listeners are registered before the source is set. If setDataSource fails, the player is
    * released and nulled, so each later method just returns false or a default, and getError()
    * tells why.
    */
   public VideoPlayerWithSurface(Activity activity, String path, boolean canPrintExceptions)
   {
      mCanPrintExceptions = canPrintExceptions;
      mCurrentError        = ERROR_NO;
      mActivity            = activity;

      mMediaPlayer = new MediaPlayer();
      //Register all the event listeners
      mMediaPlayer.setOnErrorListener(this);
      mMediaPlayer.setOnPreparedListener(this);
      mMediaPlayer.setOnCompletionListener(this);
      mMediaPlayer.setOnSeekCompleteListener(this);
      mMediaPlayer.setOnVideoSizeChangedListener(this);
      mMediaPlayer.setOnBufferingUpdateListener(this);
      mMediaPlayer.setOnInfoListener(this);

      // Set data source for media player
      if ( !setDataSource(path) )
      {
         mMediaPlayer.release();
         mMediaPlayer = null;    
      }
   }

   /**
    * A path starting with "http" (which includes "https") is handed straight to the player.
    * Anything else is opened as an asset name through the activity's AssetManager. Example:
    * "videos/intro.mp4" is read from the package at the asset's start offset and length.
    */
   public boolean setDataSource(String path)
   {
      boolean isUrl = true;
      if ( VideoPlayerWithSurface.HTTP_STRING.compareTo(path.substring(0,4)) != 0 )
      {
         isUrl = false;
      }

      AssetFileDescriptor afd = null;
      if ( !isUrl )
      {
         try
         {
            afd = mActivity.getAssets().openFd(path);
         }
         catch (IOException  e) {
            if (mCanPrintExceptions) e.printStackTrace();
            mCurrentError = ERROR_CAN_NOT_OPEN_FILE;
            return false;
         }

         // Treated like an open failure, with the same error code.
         if ( afd == null )
         { 
            if (mCanPrintExceptions) Log.w(LOG_TAG, String.format("openFd( %s ) return null", path));
            mCurrentError = ERROR_CAN_NOT_OPEN_FILE;
            return false;
         }
      }

      try
      {
         if ( isUrl )
         {
            mMediaPlayer.setDataSource(path);
         }
         else
         {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
         }
      }
      
      catch (Exception e)
      { 
         if (mCanPrintExceptions) e.printStackTrace();
         mCurrentError = ERROR_WHILE_SET_DATA_SOURCE;
         return false;
      }
      finally
      {
         // The player keeps its own copy of the descriptor, so the asset's one is closed here.
         if ( afd != null )
            try { afd.close(); } catch (IOException e) { }
      }
      return true;
   }

   /**
    * SurfaceTexture attaches to the GL context current on the calling thread, so this must run on
    * the thread that owns textureId. updateTexture must later run on that same thread.
    */
   public boolean createVideoOutput(int textureId)
   {
      if ( mMediaPlayer == null )
      {
         return false;
      }
      
      // create the underlying SurfaceTexture
      mSurfaceTexture = new SurfaceTexture( textureId );
      // register callback for frame availability
      mSurfaceTexture.setOnFrameAvailableListener( this );
      
      if ( mSurfaceTexture != null )
      {
         // create native window for MediaPlayer rendering
         mSurface = new Surface( mSurfaceTexture );
         // From here on, decoded frames go to the texture instead of a view.
         mMediaPlayer.setSurface( mSurface );
      }
      else
      {
         if (mCanPrintExceptions) Log.e(LOG_TAG, "SurfaceTexture creation FAILED, surfaceTexture = null");
         mCurrentError = ERROR_CAN_NOT_CREATE_SURFACETEXTURE;
         return false;
      }
      
      return true;
   }

   /**
    * True from a successful createVideoOutput until release().
    */
   public boolean isValidVideoOutput()
   {
      return mSurfaceTexture != null;
   }
	
   public boolean isPiPAvailable()
   {
      // Picture-in-picture needs API level N or later.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
   }

   public void setCppPointer(long cppPointer)
   {
      mCppPointer = cppPointer;
   }

   public int getError()
   {
      return mCurrentError; 
   }

   /**
    * Position in milliseconds. Returns 0 when there is no player or the player throws.
    */
   public int getCurrentPosition()
   {
      if (mMediaPlayer != null) {
          try {
              return mMediaPlayer.getCurrentPosition();
          } catch (Exception e) {
              if (mCanPrintExceptions) e.printStackTrace();
          }
      }
      return 0;
   }
   
   public boolean prepare()
   {
      if ( mMediaPlayer == null )
      {
         return false;
      }
      try
      {
         // Returns at once. Readiness arrives later through onPrepared, which forwards to the
         // native OnPrepared, and play() depends on that. Calling start before then makes the
         // player throw, which play records as ERROR_WHILE_START_PLAYING.
         mMediaPlayer.prepareAsync();
      }
      catch (Exception e)
      {
         if (mCanPrintExceptions) e.printStackTrace();
         mCurrentError = ERROR_WHILE_PREPARE;
         return false;
      }
      return true;
   }

   public boolean play(int fromPos, boolean looped)
   {
      if ( mMediaPlayer == null )
      {
         return false;
      }      
      try
      {
         // Seeks only for a positive position, so 0 or a negative value starts wherever the player
         // currently is. The seek is asynchronous, and start is not delayed until onSeekComplete.
         if ( fromPos > 0 )
         {
             mMediaPlayer.seekTo(fromPos);
         }

         // Looping is reapplied on every play, so each call replaces the previous setting.
         mMediaPlayer.setLooping(looped);
         mMediaPlayer.start();  
      }
      catch ( Exception e )
      {
         if (mCanPrintExceptions) e.printStackTrace();
         mCurrentError = ERROR_WHILE_START_PLAYING;
         return false;
      }

      return true;
   }

   public boolean pause()
   {
       boolean result = false;
      if ( mMediaPlayer != null )
      {
         try
         {
            mMediaPlayer.pause();  
            result = true;
         }
          catch ( Exception e )
          {
              if (mCanPrintExceptions) e.printStackTrace();
          }
      }
      return result;
   }
   
   /**
    * Resumes with start(), continuing from the paused position. Returns true only when the call
    * did not throw.
    */
   public boolean unpause()
   {
       boolean result = false;
      if ( mMediaPlayer != null )
      {
         try
         {
            mMediaPlayer.start();  
            result = true;
         }
          catch ( Exception e )
          {
              if (mCanPrintExceptions) e.printStackTrace();
          }
      }
      return result;
   }

   public boolean stop()
   {
      if ( mMediaPlayer == null )
      {
         return false;
      }      
      try
      {
         // After stop the player must be prepared again before it can play. A failure here returns
         // false but leaves mCurrentError unchanged.
         mMediaPlayer.stop();  
      }
      catch ( Exception e )
      {
         if (mCanPrintExceptions) e.printStackTrace();
         return false;
      }
      return true;
   }
   
   /**
    * newPos is in milliseconds. The end of the seek is reported through onSeekComplete, and errors
    * are swallowed.
    */
   public void seekTo(int newPos)
   {
      if (mMediaPlayer != null)
      {
         try 
         {
            if ( mCanPrintExceptions ) Log.w(LOG_TAG, String.format("seekTo( ), newPos = %d, duration = %d ", mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration()) );
               
            mMediaPlayer.seekTo(newPos);  
         }
         catch ( Exception e )
         {
            if (mCanPrintExceptions) e.printStackTrace();
         }
      }
   }
   

   /**
    * Returns -1 when there is no player or the call throws. The player itself may also report -1
    * when the length is unknown.
    */
   public int getDuration()
   {
       int result = -1;
      if (mMediaPlayer != null )
      {
         try
         {
            result =  mMediaPlayer.getDuration();
         }
          catch ( Exception e )
          {
              if (mCanPrintExceptions) e.printStackTrace();
          }
      }
      return result;
   }
   
   public void setVolume (float value)
   {
      if ( mMediaPlayer != null )
      {
         try 
         {
            // The same gain is applied to both channels. MediaPlayer expects values from 0.0 to
            // 1.0.
            mMediaPlayer.setVolume(value, value);
         }
         catch (Exception e)
         {
             if (mCanPrintExceptions) e.printStackTrace();
         }
      }
   }

   /**
    * The listeners are cleared first, so no event reaches native code during teardown. The native
    * side is then told, while mCppPointer still holds its value. OnMediaPlayerReleased is called
    * even when that pointer is 0. The Surface is released before its SurfaceTexture. A repeat call
    * skips the nulled objects and only clears mActivity and mCppPointer.
    */
   public void release()
   {
      if ( mMediaPlayer != null )
      {
         mMediaPlayer.setOnErrorListener(null);
         mMediaPlayer.setOnPreparedListener(null);
         mMediaPlayer.setOnCompletionListener(null);
         mMediaPlayer.setOnSeekCompleteListener(null);
         mMediaPlayer.setOnVideoSizeChangedListener(null);
         mMediaPlayer.setOnBufferingUpdateListener(null);
         mMediaPlayer.setOnInfoListener(null);

         mMediaPlayer.reset();
         mMediaPlayer.release();
         mMediaPlayer = null;

         OnMediaPlayerReleased(mCppPointer);
      }

      if ( mSurface != null )
      {
         mSurface.release();
         mSurface = null;
      }
      
      if ( mSurfaceTexture != null )
      {
         mSurfaceTexture.release();
         mSurfaceTexture = null;
      }

      mActivity    = null;
      mCppPointer = 0;
   }
   
   public boolean reset()
   {
      if ( mMediaPlayer != null )
      {
         try 
         {
            // Returns the player to its idle state, so a data source and prepare are needed again
            // before playing.
            mMediaPlayer.reset();  
            return true;
         }
         catch ( Exception e )
         {
             if (mCanPrintExceptions) e.printStackTrace();
         }
      }

      return false;
   }

   public void updateTexture()
   {
      if ( mSurfaceTexture != null )
      {
         try 
         {
            // Copies the newest decoded frame into the GL texture. It must run on the thread whose
            // GL context created the SurfaceTexture, and failures there are swallowed.
            mSurfaceTexture.updateTexImage();
         }
         catch ( Exception e )
         {
             if (mCanPrintExceptions) e.printStackTrace();
         }
      }
   }
   
   /**
    * matrix must hold 16 floats. It receives the texture-coordinate transform for the frame last
    * latched by updateTexture and is left untouched when there is no texture.
    */
   public void getTextureMatrix(float[] matrix)
   {
      if ( mSurfaceTexture != null )
      {
         mSurfaceTexture.getTransformMatrix(matrix);
      }
   }
   
   /**
    * Null before createVideoOutput and after release().
    */
   public Surface getSurface()
   {
      return mSurface;
   }
   
///////////////////////////////////////////////// CALLBACKS START HERE /////////////////////////////////////////////////////
   public void onPrepared(MediaPlayer mp)
   {
      if ( mCppPointer != 0 ) OnPrepared( mCppPointer ); 
   }
   
   /**
    * Returning true marks the error as handled, so the player does not follow up with
    * onCompletion. Without a native receiver it returns false, and the player then calls
    * onCompletion, which also skips native code.
    */
   public boolean onError(MediaPlayer mp, int what, int extra)
   {
      if ( mCppPointer != 0 )
      {
         OnError( mCppPointer, what, extra );
         return true;
      }
      return false;
   }
   
   public void onCompletion(MediaPlayer mp)
   {
      if ( mCppPointer != 0 ) OnCompletion( mCppPointer );
   }

   public void onSeekComplete(MediaPlayer mp)
   {
      if ( mCanPrintExceptions ) Log.w(LOG_TAG, String.format("onSeekComplete, currentPosition = %d, duration = %d", mp.getCurrentPosition(), mp.getDuration()) );
      if ( mCppPointer != 0 ) OnSeekComplete( mCppPointer );
   }

   public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
   {
      if ( mCppPointer != 0 ) OnVideoSizeChanged( mCppPointer, width, height );
   }

   /**
    * Info events are only logged, and are always reported as handled.
    */
   public boolean onInfo(MediaPlayer mp, int what, int extra)
   {
      if ( mCanPrintExceptions ) Log.w(LOG_TAG, String.format("OnInfo: what = %d, extra = %d", what, extra) );
      return true;
   }
   
   public void onBufferingUpdate(MediaPlayer mp, int percent)
   {
      if ( mCanPrintExceptions ) Log.w(LOG_TAG, String.format("onBufferingUpdate: Precent = %d", percent) );
   }
   
   /**
    * Only signals native code that a frame is waiting. The frame is latched into the texture when
    * updateTexture runs on the GL thread.
    */
   public void onFrameAvailable (SurfaceTexture surfaceTexture)
   {
      if ( mCppPointer != 0 )
      {
         OnBufferChanged( mCppPointer );
      }

   }	
}
