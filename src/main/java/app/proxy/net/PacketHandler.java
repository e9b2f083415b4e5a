package app.proxy.net;

import java.io.IOException;

/**
 * Receives writes, responses, errors and session changes for the tunnel.
 */
public abstract class PacketHandler {
    public PacketBuffer tunnel;
    /** Protection for the handler's own sockets, when it has one; cleared when the tunnel stops. */
    public ProxyConfig.SocketProtector protector;

    public abstract void onClosed();

    public abstract void onPacketError(ForwardedPacket packet, Throwable error);

    public abstract void onResponse(WriteToken writeToken, ReceivedAnswer answer);

    public abstract void onSessionChanged(PacketBuffer buffer);

    /**
     * May throw IOException when writing the data fails.
     */
    public abstract void onWrite(WriteToken writeToken, byte[] data) throws IOException;
}
