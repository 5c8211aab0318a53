/*
 * Stand-in for Chromecast devices on the network, for tests and runs here (no Cast device and no
 * Google Play services on these machines). A MediaRouter provider that publishes one
 * remote-playback route for each device it is given, with the CastDevice in the route's extras
 * where CastDevice.getFromBundle reads it. Register it with MediaRouter.addProvider.
 */
package mediaapp.cast;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.LinkedHashMap;
import java.util.Map;

public class StandInCastDevice extends MediaRouteProvider {
    private final Map<String, MediaRouteDescriptor> mRoutes = new LinkedHashMap<>();

    public StandInCastDevice(Context context) {
        super(context);
    }

    /** Publishes a device; a null model publishes a remote route that carries no CastDevice. */
    public void put(String id, String name, String model, String version, String description, int volume,
                    int volumeMax) {
        Bundle extras = new Bundle();
        if (model != null) {
            castDevice(id, name, model, version).putInBundle(extras);
        }
        IntentFilter remotePlayback = new IntentFilter();
        remotePlayback.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        mRoutes.put(id, new MediaRouteDescriptor.Builder(id, name)
                .setDescription(description)
                .addControlFilter(remotePlayback)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE)
                .setVolume(volume)
                .setVolumeMax(volumeMax)
                .setConnectionState(MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED)
                .setExtras(extras)
                .build());
        publish();
    }

    public void remove(String id) {
        mRoutes.remove(id);
        publish();
    }

    private void publish() {
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoutes(mRoutes.values()).build());
    }

    /** A CastDevice as the Cast SDK reads it from a parcel: id, address, name, model, version. */
    private static CastDevice castDevice(String id, String name, String model, String version) {
        Parcel parcel = Parcel.obtain();
        try {
            int header = SafeParcelWriter.beginObjectHeader(parcel);
            SafeParcelWriter.writeString(parcel, 2, id, false);
            // Every device gets the same loopback address and fixed port here, while a real
            // CastDevice carries its own device's address.
            SafeParcelWriter.writeString(parcel, 3, "127.0.0.1", false);
            SafeParcelWriter.writeString(parcel, 4, name, false);
            SafeParcelWriter.writeString(parcel, 5, model, false);
            SafeParcelWriter.writeString(parcel, 6, version, false);
            SafeParcelWriter.writeInt(parcel, 7, 8009);
            SafeParcelWriter.finishObjectHeader(parcel, header);
            parcel.setDataPosition(0);
            return CastDevice.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        return mRoutes.containsKey(routeId) ? new RouteController() {} : null;
    }
}
