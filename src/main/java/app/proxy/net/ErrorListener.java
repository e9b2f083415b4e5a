/*
 * Callback for general errors, which come with a flag and a log level, and for failures tied to
 * one forwarded packet.
 */
package app.proxy.net;

import java.util.logging.Level;

public interface ErrorListener {
    void onError(Exception exception, boolean flag, Level level);

    void onPacketError(ForwardedPacket packet, Throwable error);
}
