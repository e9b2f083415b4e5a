package app.proxy.net;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * The tunnel as the app runs it: a poller whose device descriptors are closed when it resets.
 */
public class TunnelController extends TunnelPoller {
    public TunnelController(PacketHandler packetProxy, TrafficStats trafficStats, ProxyConfig.SocketProtector socketProtector,
            ProxyLogger logger, ErrorListener errorListener) {
        super(packetProxy, trafficStats, socketProtector, logger, errorListener);
    }

    @Override
    public void start(ParcelFileDescriptor readEnd, ParcelFileDescriptor writeEnd) {
        // Registered before the poller starts, so the close is already in place when any reset
        // runs.
        getCleanupCallbacks().add(new CloseDescriptorsAction(this, readEnd, writeEnd));
        super.start(readEnd, writeEnd);
    }

    /**
     * Closes both device descriptors quietly; one descriptor serving both ends is closed once.
     */
    public final void closeDescriptors(ParcelFileDescriptor inputPipe, ParcelFileDescriptor outputPipe) {
        closeQuietly(inputPipe);
        if (outputPipe != inputPipe) {
            closeQuietly(outputPipe);
        }
    }

    /**
     * An IOException on close is ignored, so closeDescriptors still reaches the second descriptor.
     */
    private static void closeQuietly(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException ignored) {
        }
    }
}
