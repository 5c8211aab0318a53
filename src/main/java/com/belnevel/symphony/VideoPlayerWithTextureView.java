/*
 * Plays one video, either a bundled asset or an http(s) URL, through an Android MediaPlayer into a
 * TextureView that SymphonyActivity provides, and forwards the player's events to a native object
 * identified by a long pointer. The constructor opens the source and stores an error code instead
 * of throwing, so callers read getError afterwards. Output is wired in two steps:
 * createVideoOutput registers for surface events, and isValidVideoOutput attaches a Surface once
 * the texture exists. Layout changes are posted to the UI thread from the rect kept by
 * setVideoRect, and stop detaches everything, releases the player, notifies native code and clears
 * every reference.
 */
package com.belnevel.symphony;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Each player event callback is forwarded to native code only while mCppPointer is nonzero, so
 * events that arrive before setCppPointer or after stop are dropped.
 */
@SuppressWarnings("unused")
public class VideoPlayerWithTextureView
    implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener,
        TextureView.SurfaceTextureListener
{
    private static final String LOG_TAG = "SymphonyJava";
    private static final String HTTP_STRING = "http";

    /**
     * Codes read through getError: the constructor sets 1, 2 or 5, prepare sets 3 and play sets 4;
     * no method resets the code back to 0.
     */
    private static final int ERROR_NO = 0;
    private static final int ERROR_CAN_NOT_OPEN_FILE = 1;
    private static final int ERROR_WHILE_SET_DATA_SOURCE = 2;
    private static final int ERROR_WHILE_PREPARE = 3;
    private static final int ERROR_WHILE_START_PLAYING = 4;
    private static final int ERROR_INVALID_ACTIVITY = 5;

    private static final int DEFAULT_VIEW_WIDTH = 800;
    private static final int DEFAULT_VIEW_HEIGHT = 480;

    /**
     * Gates stack traces and a few log lines only; several Log.w calls in this class run
     * regardless of this flag.
     */
    private boolean mCanPrintToLog = false;
    private int mCurrentError;

    // Activity
    private SymphonyActivity mActivity = null;

    // MediaPlayer
    private MediaPlayer mMediaPlayer = null;

    // View
    private TextureView mTextureView = null;
    private Surface mSurface = null;
    /**
     * The last rect given to setVideoRect, reapplied by play and unpause; starting at zero means a
     * first call with an all-zero rect posts no layout.
     */
    private int mViewLeft = 0;
    private int mViewTop = 0;
    private int mViewRight = 0;
    private int mViewBottom = 0;
    /**
     * Set once isValidVideoOutput has given the player a Surface, so that a texture recreated
     * later is reattached in onSurfaceTextureAvailable; stop clears it.
     */
    private boolean mIsViewAttached = false;


    // Pointer to the native counterpart object
    private long mCppPointer = 0;

    // Constructor
    public VideoPlayerWithTextureView(Activity activity, String uriPath, boolean canPrintToLog)
    {
        mCanPrintToLog = canPrintToLog;
        mCurrentError = ERROR_NO;
        // A null activity passes the cast and is caught below, but a non-null activity of another
        // class makes the cast throw ClassCastException.
        mActivity = (SymphonyActivity)activity;

        if ( mActivity == null )
        {
            mCurrentError = ERROR_INVALID_ACTIVITY;
            return;
        }

        boolean isPathAsset  = ( HTTP_STRING.compareTo( uriPath.substring( 0, 4 ) ) != 0 );
        AssetFileDescriptor assetFileDescriptor = null;

        if ( isPathAsset )
        {
            try
            {
                AssetManager assetManager = mActivity.getAssets();
                // On failure the method returns before a player is created, so every later call
                // that checks mMediaPlayer returns false, 0 or -1.
                assetFileDescriptor = assetManager.openFd( uriPath );
            }
            catch ( IOException e )
            {
                if ( mCanPrintToLog )
                    e.printStackTrace();

                mCurrentError = ERROR_CAN_NOT_OPEN_FILE;
                return;
            }

            if ( assetFileDescriptor == null )
            {
                if ( mCanPrintToLog )
                    Log.w( LOG_TAG, String.format( "openFd( %s ) return null", uriPath ) );

                mCurrentError = ERROR_CAN_NOT_OPEN_FILE;
                return;
            }
        }

        // Init MediaPlayer
        mMediaPlayer = new MediaPlayer();
        // The error listener is registered before setDataSource so that failures reported by the
        // player from here on reach onError.
        mMediaPlayer.setOnErrorListener( this );

        mMediaPlayer.setOnPreparedListener( this );
        mMediaPlayer.setOnCompletionListener( this );
        mMediaPlayer.setOnSeekCompleteListener( this );

        mMediaPlayer.setOnVideoSizeChangedListener( this );
        mMediaPlayer.setOnBufferingUpdateListener( this );
        mMediaPlayer.setOnInfoListener( this );

        try
        {
            if ( isPathAsset )
            {
                // An asset lives inside the package file, so its descriptor covers the whole file
                // and only the start offset and length select the video bytes.
                mMediaPlayer.setDataSource(
                        assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(),
                        assetFileDescriptor.getLength() );
            }
            else
            {
                mMediaPlayer.setDataSource( uriPath );
            }
        }
        catch ( Exception e )
        {
            if ( mCanPrintToLog )
                e.printStackTrace();

            // The player is released and nulled so later calls take their no-player branches,
            // while getError reports 2.
            mCurrentError = ERROR_WHILE_SET_DATA_SOURCE;
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        finally
        {
            // The player keeps its own copy of the descriptor, so the asset's one is closed here.
            if ( assetFileDescriptor != null )
                try { assetFileDescriptor.close(); } catch ( IOException e ) { }
        }
    }

    // View
    public boolean createVideoOutput( int forceCreateVideoOutput )
    {
        // Takes the activity's video view and listens for its surface; no Surface is attached
        // here, which isValidVideoOutput does once the texture is available.
        if ( mActivity == null )
            return false;

        if ( mMediaPlayer == null )
            return false;

        mTextureView = (TextureView)mActivity.getVideoView();

        if ( mTextureView == null )
            return false;

        mTextureView.setSurfaceTextureListener( this );

        return true;
    }

    public void setCppPointer( long cppPointer )
    {
        mCppPointer = cppPointer;
    }

    public int getError()
    {
        return mCurrentError;
    }

    public int getCurrentPosition()
    {
        if ( mMediaPlayer == null )
            return 0;

        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * Each call that finds the texture available creates a new Surface and hands it to the player;
     * the result is the availability, so false means no video output yet.
     */
    public boolean isValidVideoOutput()
    {
        if ( mActivity == null )
            return false;
        
        if ( mTextureView == null )
            return false;
        
        if ( mTextureView.isAvailable() )
        {
            Log.w( LOG_TAG, "mTextureView.isAvailable( )" );
            mSurface = new Surface( mTextureView.getSurfaceTexture() );            
            Log.w( LOG_TAG, "mSurface != null" );

            mIsViewAttached = true;
            mMediaPlayer.setSurface( mSurface );
        }

        return mTextureView.isAvailable();
    }

    public boolean isPiPAvailable()
    {
        // Picture-in-picture requires Android 7 or later.
        return ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N );
    }

    /**
     * Returns as soon as preparation starts; readiness arrives later through onPrepared and the
     * native OnPrepared, and the player rejects a second prepareAsync with an exception, which
     * sets error 3.
     */
    public boolean prepare()
    {
        if ( mMediaPlayer == null )
            return false;

        try
        {
            mMediaPlayer.prepareAsync();
        }
        catch ( Exception e )
        {
            if ( mCanPrintToLog )
                e.printStackTrace();

            mCurrentError = ERROR_WHILE_PREPARE;
            return false;
        }

        return true;
    }

    public boolean play( int playbackPosition )
    {
    	Log.w( LOG_TAG, "play( int playbackPosition ), UP!" );

    	if ( mMediaPlayer == null )
            return false;

        if ( mTextureView == null )
            return false;

        // The layout is only posted to the UI thread, so it may take effect after playback has
        // already started.
        applyRectToVideoView(
        	mViewLeft, 
        	mViewTop, 
        	mViewRight, 
        	mViewBottom );

        // A position of 0 or less skips the seek and playback continues from the current position;
        // the seek completes asynchronously and is reported by onSeekComplete.
        if ( playbackPosition > 0 )
            mMediaPlayer.seekTo( playbackPosition );

        Log.w( LOG_TAG, "Before Play" );

        try
        {
            mMediaPlayer.start();
            // Keeps the screen on only while the player is playing; stop turns this off before
            // releasing.
            mMediaPlayer.setScreenOnWhilePlaying( true );
        }
        catch ( Exception e )
        {
            if ( mCanPrintToLog )
                e.printStackTrace();

            mCurrentError = ERROR_WHILE_START_PLAYING;
            return false;
        }

        Log.w( LOG_TAG, "After Play" );

        return true;
    }

    public boolean pause()
    {
        if ( mMediaPlayer == null )
            return false;

        try
        {
            mMediaPlayer.pause();
        }
        catch ( Exception e )
        {
            if ( mCanPrintToLog )
                e.printStackTrace();

            // Unlike play, a failure here leaves mCurrentError unchanged.
            return false;
        }

        return true;
    }

    public boolean unpause()
    {
        if ( mMediaPlayer == null )
            return false;

        // Same layout refresh as play, but with no seek and no change to the screen-on flag, which
        // play has already set.
        applyRectToVideoView(
                mViewLeft,
                mViewTop,
                mViewRight,
                mViewBottom );

        try
        {
            mMediaPlayer.start();
        }
        catch ( Exception e )
        {
            if ( mCanPrintToLog )
                e.printStackTrace();

            return false;
        }

        return true;
    }

    public void seekTo( int playbackPosition )
    {
        if ( mMediaPlayer != null )
        {
            try
            {
                // Failures are swallowed and only logged, so callers learn nothing from this call;
                // success is signalled by onSeekComplete.
                mMediaPlayer.seekTo(playbackPosition );
            }
            catch ( Exception e )
            {
                if ( mCanPrintToLog )
                    e.printStackTrace();
            }
        }
    }

    public int getDuration()
    {
        // -1 also stands for no player here; the player itself can report -1 when the duration is
        // not known, as with live streams.
        return ( mMediaPlayer != null ? mMediaPlayer.getDuration() : -1 );
    }

    public void stop()
    {
        // Removed first so surface callbacks cannot reach this object while its fields are being
        // cleared below.
        if ( mTextureView != null )
            mTextureView.setSurfaceTextureListener( null );

        if ( mMediaPlayer != null )
        {
            mMediaPlayer.setScreenOnWhilePlaying( false );
            mMediaPlayer.setSurface( null );
            mIsViewAttached = false;

            // Listeners are cleared before reset so that no event from the teardown reaches native
            // code through a pointer that is about to be zeroed.
            mMediaPlayer.setOnErrorListener( null );
            mMediaPlayer.setOnPreparedListener( null );

            mMediaPlayer.setOnCompletionListener( null );
            mMediaPlayer.setOnSeekCompleteListener( null );

            mMediaPlayer.setOnVideoSizeChangedListener( null );
            mMediaPlayer.setOnBufferingUpdateListener( null );
            mMediaPlayer.setOnInfoListener( null );

            mMediaPlayer.reset();
            mMediaPlayer.release();

            mMediaPlayer = null;

            // Runs only when a player existed and before mCppPointer is zeroed, so the native side
            // receives the pointer it registered.
            OnMediaPlayerReleased( mCppPointer );
        }

        if ( mActivity != null && mTextureView != null )
        {
        	// Toggle the view's visibility on the UI thread
            final TextureView textureView = mTextureView;
            Runnable runnable = new Runnable()
            {
                @Override
				public void run()
                {
                    textureView.setVisibility( View.INVISIBLE );
                    textureView.setVisibility( View.VISIBLE );
                }
            };

            mActivity.runOnUiThread( runnable );
        }

        mTextureView = null;
        mSurface = null;
        mActivity = null;

        // A second call to stop finds every reference null and only resets the fields again.
        mCppPointer = 0;
    }

    public boolean setVideoRect( int viewLeft, int viewTop, int viewRight, int viewBottom )
    {
        // The layout is posted only when the rect differs from the stored one. The new rect is
        // stored even if it could not be applied, so a rect set before a view exists is applied
        // by play.
        if ( mViewLeft != viewLeft ||
                mViewTop != viewTop ||
                mViewRight != viewRight ||
                mViewBottom != viewBottom )
        {
            // Example: stored (0,0,0,0), call (100,50,900,530) before any view exists: applying
            // fails, the rect is still stored, and false is returned; repeating the same call then
            // returns true because nothing differs.
            boolean isApplied = applyRectToVideoView( viewLeft, viewTop, viewRight, viewBottom );

            mViewLeft = viewLeft;
            mViewTop = viewTop;
            mViewRight = viewRight;
            mViewBottom = viewBottom;

            if ( !isApplied )
            {
                return false;
            }
        }

        return true;
    }

    private boolean applyRectToVideoView( final int left, final int top, final int right, final int bottom )
    {
        if ( mActivity == null )
            return false;

        // Taken as a final local for the runnable; true only means the layout was posted, not that
        // it has been applied yet.
        final TextureView textureView = mTextureView;

        if ( textureView == null )
            return false;

        Runnable runnable = new Runnable()
        {
            @Override
			public void run()
            {
                // Width is right minus left and height is bottom minus top, so (100,50,900,530)
                // gives an 800 by 480 view whose left and top margins place its corner at
                // (100,50).
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( right - left, bottom - top );
                layoutParams.setMargins( left, top, right, bottom );

                textureView.setLayoutParams( layoutParams );
            }
        };

        // Runs at once when already on the UI thread, otherwise it is queued to that thread.
        mActivity.runOnUiThread( runnable );

        return true;
    }

    /// MediaPlayer methods

    // OnPreparedListener delegate;
    @Override
	public void onPrepared( MediaPlayer mp )
    {
        if ( mCppPointer != 0 )
        {
            OnPrepared( mCppPointer );
        }
    }

    // OnErrorListener delegate;
    @Override
	public boolean onError( MediaPlayer mp, int what, int extra )
    {
        // Returning true marks the error as handled so the player does not also call onCompletion;
        // with no native pointer, false lets onCompletion follow.
        if ( mCppPointer != 0 )
        {
            OnError( mCppPointer, what, extra );
            return true;
        }

        return false;
    }

    // OnCompletionListener delegate
    @Override
	public void onCompletion( MediaPlayer mp )
    {
        if ( mCppPointer != 0 )
        {
            OnCompletion( mCppPointer );
        }
    }

    // OnSeekCompleteListener delegate
    @Override
	public void onSeekComplete( MediaPlayer mp )
    {
        // Logs the position the seek landed on, which can differ from the requested one.
        if ( mCanPrintToLog )
            Log.w( LOG_TAG, String.format( "onSeekComplete = %d", mp.getCurrentPosition() ) );

        if ( mCppPointer != 0 )
        {
            OnSeekComplete( mCppPointer );
        }
    }

    // OnVideoSizeChangedListener delegate
    @Override
	public void onVideoSizeChanged( MediaPlayer mp, int width, int height )
    {
        if ( mCppPointer != 0 )
            OnVideoSizeChanged( mCppPointer, width, height );
    }

    // Called to indicate an info or a warning.
    @Override
	public boolean onInfo( MediaPlayer mp, int what, int extra )
    {
        // Info and warning events are only logged and never forwarded to native code; true reports
        // them as handled.
        if ( mCanPrintToLog )
            Log.w( LOG_TAG, String.format( "OnInfo: what = %d, extra = %d", what, extra ) );

        return true;
    }

    // Called to update status in buffering a media stream received through progressive HTTP download.
    @Override
	public void onBufferingUpdate( MediaPlayer mp, int percent )
    {
        if ( mCanPrintToLog )
            Log.w( LOG_TAG, String.format( "onBufferingUpdate: Precent = %d", percent ) );
    }

    /// TextureView methods

    @Override
    public void onSurfaceTextureAvailable( SurfaceTexture surface, int width, int height )
    {
    	Log.w
        ( 
        	LOG_TAG, 
        	String.format( 
        		"onSurfaceTextureAvailable width = %d, height = %d", 
        		width,
                height ) );
    	
        // Covers the texture being recreated after output was attached; before isValidVideoOutput
        // has succeeded, the texture is left for it to attach.
        if ( mIsViewAttached )
        {
            mSurface = new Surface( surface );
            mMediaPlayer.setSurface( mSurface );
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed( SurfaceTexture surface )
    {
        // The player drops its Surface first so it stops rendering into the texture, which the
        // TextureView releases itself because true is returned.
        Log.w( LOG_TAG, "onSurfaceTextureDestroyed" );

        if ( mMediaPlayer != null )
            mMediaPlayer.setSurface( null );

        mSurface = null;

        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged( SurfaceTexture surface, int width, int height )
    {
        // Only logs; the Surface stays the same when the view is resized, so the player needs no
        // change.
        Log.w( LOG_TAG, "onSurfaceTextureSizeChanged" );
    }

    /**
     * Always returns null; the attached Surface is kept in mSurface and not exposed here.
     */
    @SuppressWarnings("EmptyMethod")
    public Surface getSurface()
    {
        return  null;
    }

    /**
     * Called for every new frame; no per-frame work is needed.
     */
    @Override
    public void onSurfaceTextureUpdated( SurfaceTexture surface )
    {

    }

    /// Native methods
    private native void OnPrepared( long cppPointer );
    /**
     * Implemented in native code; each receives the pointer given to setCppPointer so the native
     * side can find its own object.
     */
    private native void OnError( long cppPointer, int what, int extra );
    private native void OnCompletion( long cppPointer );
    private native void OnSeekComplete( long cppPointer );
    private native void OnVideoSizeChanged( long cppPointer, int width, int height );
    private native void OnBufferChanged( long cppPointer );
    /**
     * Called from stop after the player has been released, while the pointer is still set.
     */
    private native void OnMediaPlayerReleased( long cppPointer );
}
