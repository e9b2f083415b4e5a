/*
 * Marks a packet that can be polled and supplies its poll descriptor. ForwardedPacket.isPollable
 * tests for this interface.
 */
package app.proxy.net;

import android.system.StructPollfd;

public interface PollableChannel {
    StructPollfd getPollfd();
}
