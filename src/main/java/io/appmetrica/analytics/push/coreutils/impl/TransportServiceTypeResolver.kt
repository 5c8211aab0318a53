/*
 * Reads the integer under key "i" of the push message's root JSON and turns it into a ServiceType;
 * callers invoke it as a no-argument function.
 */
package io.appmetrica.analytics.push.coreutils.impl

import io.appmetrica.analytics.push.coreutils.internal.model.ServiceType
import io.appmetrica.analytics.push.coreutils.internal.model.TransportPushMessage
import io.appmetrica.analytics.push.coreutils.internal.utils.JsonUtils

internal class TransportServiceTypeResolver(
    private val message: TransportPushMessage
) : () -> ServiceType {

    override fun invoke(): ServiceType {
        val code = JsonUtils.extractIntegerSafely(message.root, "i")
        // Gives UNKNOWN when the extraction yields null, so there is always a result.
        return code?.let { ServiceType.fromValue(it) } ?: ServiceType.UNKNOWN
    }
}
