@file:JvmName("ChannelUtils")

package app.proxy.core.util

import app.proxy.net.ErrorListener
import java.util.logging.Level

/**
 * Reports [exception] to the listener at INFO level; [forward] marks it as critical.
 */
fun ErrorListener.onError(exception: Exception, forward: Boolean = true, message: String? = null) {
    // Every report from here goes at INFO level, whatever forward is.
    onError(exception, forward, Level.INFO)
}

/**
 * Java form of [onError] with Kotlin's default mask: bit 2 defaults [forward], bit 4 [message].
 */
fun reportError(listener: ErrorListener, exception: Exception, forward: Boolean, message: String?, mask: Int, unused: Any?) {
    // Mask 6 gives forward true and message null, whatever was passed; mask 0 passes both as
    // given.
    listener.onError(exception, if (mask and 2 != 0) true else forward, if (mask and 4 != 0) null else message)
}
