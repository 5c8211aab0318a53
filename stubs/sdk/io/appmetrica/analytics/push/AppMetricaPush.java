/*
 * Stand-in for the AppMetrica Push SDK (io.appmetrica.analytics:push), which is not served. A
 * push needs Google's messaging service and AppMetrica's servers, neither of which is here:
 * activation is only logged.
 */
package io.appmetrica.analytics.push;

import android.content.Context;
import android.util.Log;

public final class AppMetricaPush {
    private AppMetricaPush() {
    }

    public static void activate(Context context) {
        Log.i("AppMetricaPush", "activated for " + context.getPackageName());
    }
}
