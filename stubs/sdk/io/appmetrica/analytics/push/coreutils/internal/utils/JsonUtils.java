/*
 * Stand-in for the AppMetrica Push SDK's JsonUtils (the SDK is not served): only what
 * TransportServiceTypeResolver uses.
 */
package io.appmetrica.analytics.push.coreutils.internal.utils;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /** The integer under the key, or null when it is missing or not an integer. */
    public static Integer extractIntegerSafely(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        return value instanceof Integer ? (Integer) value : null;
    }
}
