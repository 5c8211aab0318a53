/*
 * Stand-in for Android's media session service, which Robolectric does not run. A session is
 * found by its token: its controllers read the metadata it was given, and their transport
 * controls and media buttons reach the session's callback as the system would send them.
 */
package mediaapp.system;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MediaSessionService {
    private static final Map<MediaSession.Token, MediaSession> SESSIONS = new ConcurrentHashMap<>();

    private MediaSessionService() {
    }

    private static void dispatch(MediaSession.Token token, String method, ClassParameter<?>... args) {
        MediaSession session = SESSIONS.get(token);
        if (session == null) {
            return;
        }
        ClassParameter<?>[] all = new ClassParameter<?>[args.length + 1];
        all[0] = from(MediaSessionManager.RemoteUserInfo.class,
                new MediaSessionManager.RemoteUserInfo("android", Process.myPid(), Process.myUid()));
        System.arraycopy(args, 0, all, 1, args.length);
        ReflectionHelpers.callInstanceMethod(session, method, all);
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject MediaSession mReal;
        MediaMetadata mMetadata;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            SESSIONS.put(mReal.getSessionToken(), mReal);
            Shadow.directlyOn(mReal, MediaSession.class, "setCallback",
                    from(MediaSession.Callback.class, callback), from(Handler.class, handler));
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // Only stored for Controller.getMetadata. In Android, setMetadata also reaches the
            // controllers' registered callbacks through onMetadataChanged; no callback is called
            // here.
            mMetadata = metadata;
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject MediaController mReal;

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            MediaSession session = SESSIONS.get(mReal.getSessionToken());
            return session == null ? super.getMetadata() : ((Session) Shadow.extract(session)).mMetadata;
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
            dispatch(mReal.getSessionToken(), "dispatchMediaButton",
                    from(Intent.class, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent)));
            // Returns true for any event, with no check and even when no session is found.
            // Android's dispatchMediaButtonEvent throws on a null event and returns false for a
            // key that is not a media key.
            return true;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Transport {
        @RealObject MediaController.TransportControls mReal;

        private MediaSession.Token token() {
            return ReflectionHelpers.<MediaController>getField(mReal, "this$0").getSessionToken();
        }

        @Implementation
        protected void play() {
            dispatch(token(), "dispatchPlay");
        }

        @Implementation
        protected void pause() {
            dispatch(token(), "dispatchPause");
        }
    }
}
