/*
 * Stand-in for the AppMetrica Push SDK's ServiceType (the SDK is not served): only what
 * TransportServiceTypeResolver uses.
 */
package io.appmetrica.analytics.push.coreutils.internal.model;

public enum ServiceType {
    UNKNOWN(0);

    private final int mValue;

    ServiceType(int value) {
        mValue = value;
    }

    /** The type with that code, or null. */
    public static ServiceType fromValue(int value) {
        for (ServiceType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return null;
    }
}
