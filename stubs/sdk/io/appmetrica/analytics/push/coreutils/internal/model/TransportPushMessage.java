/*
 * Stand-in for the AppMetrica Push SDK's TransportPushMessage (the SDK is not served): a push
 * message's JSON root.
 */
package io.appmetrica.analytics.push.coreutils.internal.model;

import org.json.JSONObject;

public class TransportPushMessage {
    private final JSONObject mRoot;

    public TransportPushMessage(JSONObject root) {
        mRoot = root;
    }

    public JSONObject getRoot() {
        return mRoot;
    }
}
