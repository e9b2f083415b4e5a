package unnamed;

import app.proxy.net.PacketBuffer;
import app.proxy.net.TrafficStats;
import app.proxy.net.TunnelPoller;
import app.proxy.net.WriteToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * One round of device I/O for the poll loop. Mode 0 writes every packet queued in the tunnel's
 * ring to the device; mode 1 reads one packet from the device and hands it to the packet handler
 * under a new write token. I/O errors pass through unchanged for runWithRetry to count.
 */
public final class DeviceStreamAction extends Lambda<Unit> implements Function0<Unit> {
    public final int mode;
    public final TunnelPoller poller;
    public final Object stream;

    public DeviceStreamAction(int mode, TunnelPoller poller, Object stream) {
        super(0);
        this.mode = mode;
        this.poller = poller;
        this.stream = stream;
    }

    @Override
    public Unit invoke() {
        try {
            if (mode == 0) {
                writeQueued();
            } else {
                readOne();
            }
        } catch (IOException e) {
            // Rethrows the checked IOException unchanged through invoke, which declares none.
            throw sneakyThrow(e);
        }
        return Unit.INSTANCE;
    }

    private void writeQueued() throws IOException {
        PacketBuffer tunnel = poller.tunnel;
        if (tunnel == null) {
            return;
        }
        TrafficStats stats = poller.getTrafficStats();
        // Both indices only ever grow. The loop runs until the reader catches up with the writer.
        while (tunnel.readIndex != tunnel.writeIndex) {
            byte[] packet;
            synchronized (tunnel.buffers) {
                // floorMod keeps the slot non-negative even after an index overflows: capacity 8
                // gives slot 2 for index 10 and slot 7 for index -1.
                int slot = Math.floorMod(tunnel.readIndex, tunnel.capacity);
                packet = tunnel.buffers[slot];
                // Clearing the slot keeps a packet from being written twice.
                tunnel.buffers[slot] = null;
                tunnel.readIndex++;
            }
            // A slot overwritten by a writer that lapped the reader is already empty.
            if (packet != null) {
                ((FileOutputStream) stream).write(packet);
                stats.packetsSentToDevice++;
                stats.bytesSentToDevice += packet.length;
            }
        }
    }

    private void readOne() throws IOException {
        byte[] buffer = poller.getBuffer();
        // The buffer is shared and reused, so only the first length bytes belong to this packet.
        int length = ((FileInputStream) stream).read(buffer);
        PacketBuffer tunnel = poller.tunnel;
        // End of stream (-1) or an empty read hands nothing on.
        if (length <= 0 || tunnel == null) {
            return;
        }
        TrafficStats stats = poller.getTrafficStats();
        // Counted before the token check, so a dropped packet also appears as received.
        stats.packetsReceivedFromDevice++;
        WriteToken token = tunnel.takeToken();
        if (token == null) {
            stats.rxDropped++;
            return;
        }
        // Copied because the next read overwrites the shared buffer.
        poller.getPacketProxy().onWrite(token, Arrays.copyOf(buffer, length));
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
