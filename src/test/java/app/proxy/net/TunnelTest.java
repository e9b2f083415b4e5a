/*
 * Tests TunnelController with one end of a datagram socket pair as the device descriptor and the
 * other end held by the test. EchoHandler answers each packet by writing it back reversed and logs
 * the responses and errors that the tunnel reports. Packet is a ForwardedPacket frozen in one
 * state, so processHandles can be checked without sockets. The controller and read helpers are
 * public because UpstreamTest drives its tunnel the same way. A last test reads length-prefixed
 * answers from a loopback TCP connection through SocketReader.
 */
package app.proxy.net;

import static org.junit.Assert.*;

import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Libc;
import stubs.ShadowSocketDescriptor;

@RunWith(RobolectricTestRunner.class)
public class TunnelTest {
    /** Echoes each device packet back reversed, and records what the tunnel reports. */
    static class EchoHandler extends PacketHandler {
        /**
         * Filled in the order the tunnel reports, so tests compare it as a list.
         */
        final List<String> events = new ArrayList<>();
        boolean closed;

        @Override public void onWrite(WriteToken token, byte[] data) {
            byte[] reply = data.clone();
            // Swaps mirrored bytes up to the midpoint: for "abc" the length is 3, so one swap of
            // positions 0 and 2 gives "cba" and the middle byte stays.
            for (int i = 0; i < reply.length / 2; i++) { byte b = reply[i]; reply[i] = reply[reply.length - 1 - i]; reply[reply.length - 1 - i] = b; }
            tunnel.write(reply);
            tunnel.releaseToken(token);
        }
        @Override public void onResponse(WriteToken token, ReceivedAnswer answer) { events.add("response " + token.sequence + " " + new String(answer.rawResponse)); }
        /**
         * The error may be null, which prints as "null".
         */
        @Override public void onPacketError(ForwardedPacket packet, Throwable error) { events.add("error " + packet.writeToken.sequence + " " + error); }
        @Override public void onSessionChanged(PacketBuffer buffer) { }
        @Override public void onClosed() { closed = true; }
    }

    /** A non-pollable packet in a fixed state. */
    static class Packet extends ForwardedPacket {
        final boolean completed, cancelled;
        Packet(int token, boolean completed, boolean cancelled) { super(new WriteToken(token)); this.completed = completed; this.cancelled = cancelled; }
        /**
         * Every packet yields the same answer with body "ok", so its response event reads
         * "response <token> ok".
         */
        @Override public Answer getAnswer() { return new ReceivedAnswer("ok".getBytes(), 2); }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public boolean isCompleted() { return completed; }
        @Override public boolean isSent() { return false; }
        @Override public void release() { }
        /**
         * Only a cancelled packet has an error; a packet dropped for any other reason reports
         * null.
         */
        @Override public Throwable takeError() { return cancelled ? new IllegalStateException("cancelled") : null; }
    }

    public static TunnelController controller(PacketHandler handler, TrafficStats stats) {
        // The SocketProtector given here does nothing with the sockets passed to it.
        return new TunnelController(handler, stats, new ProxyConfig.SocketProtector() {
            @Override public void protectDatagram(java.net.DatagramSocket socket) { }
            @Override public void protectSocket(java.net.Socket socket) { }
        }, null, null);
    }

    /**
     * Waits up to 5000 ms for the descriptor to become readable and fails the test otherwise; one
     * read then takes a single datagram of at most 100 bytes, trimmed to its length.
     */
    public static byte[] read(FileDescriptor fd) throws Exception {
        StructPollfd poll = new StructPollfd();
        poll.fd = fd;
        poll.events = (short) OsConstants.POLLIN;
        assertEquals("no packet in time", 1, Os.poll(new StructPollfd[] {poll}, 5000));
        byte[] buffer = new byte[100];
        return Arrays.copyOf(buffer, new FileInputStream(fd).read(buffer));
    }

    @Test
    public void devicePacketsGoThroughTheHandlerAndRepliesComeBackUntilStopped() throws Exception {
        // pair[0] is handed to the tunnel as the device; the test writes and reads on pair[1].
        FileDescriptor[] pair = Libc.datagramPair();
        ParcelFileDescriptor device = ShadowSocketDescriptor.adopt(pair[0]);
        EchoHandler handler = new EchoHandler();
        TrafficStats stats = new TrafficStats(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xFFF);
        TunnelController tunnel = controller(handler, stats);
        // Both arguments are the same descriptor, and replies are read from pair[1], the end the
        // packets were written to.
        tunnel.start(device, device);
        // The threads are taken before stopping so that the test can wait for both loops to end.
        Thread poll = tunnel.getReadThread(), nonPollable = tunnel.writeThread;

        // Each write is one datagram, so the reply to it is read back as one.
        new FileOutputStream(pair[1]).write("abc".getBytes());
        assertEquals("cba", new String(read(pair[1])));
        new FileOutputStream(pair[1]).write("xy".getBytes());
        assertEquals("yx", new String(read(pair[1])));

        tunnel.stop2();
        poll.join(5000);
        nonPollable.join(5000);
        // Read once the loops have ended: the counters move just after each device write.
        assertEquals(2, stats.packetsReceivedFromDevice);
        assertEquals(2, stats.packetsSentToDevice);
        // Three bytes of "cba" plus two of "yx".
        assertEquals(5, stats.bytesSentToDevice);

        assertFalse(poll.isAlive());
        assertFalse(nonPollable.isAlive());
        assertTrue(handler.closed);
        // Stopping closes the device descriptor; the test closes its own end by hand.
        assertFalse(device.getFileDescriptor().valid());
        Libc.closeFd(pair[1]);
    }

    @Test
    public void processHandlesDeliversAnswersAndDropsCancelledAndStalePackets() {
        EchoHandler handler = new EchoHandler();
        TrafficStats stats = new TrafficStats(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xFFF);
        TunnelController tunnel = controller(handler, stats);
        // start is never called here, so the PacketBuffer is attached directly.
        tunnel.tunnel = new PacketBuffer(tunnel, tunnel.pollSet, stats);
        Packet answered = new Packet(1, true, false), cancelled = new Packet(2, false, true), stale = new Packet(3, false, false), waiting = new Packet(4, false, false);
        // Moves the stale packet's timestamp 31 seconds into the past; waiting keeps a current
        // one.
        stale.timestampMillis -= 31_000;
        for (Packet packet : List.of(answered, cancelled, stale, waiting)) tunnel.tunnel.addAnswer(packet);
        // Moves the added answers into the waiting queue that processHandles walks.
        tunnel.pollSet.transferPending(false);
        assertEquals(4, tunnel.pollSet.waitingQueue.size());
        tunnel.processHandles(tunnel.pollSet.waitingView, false);
        // answered gives its response, cancelled gives its error, and stale gives an error with no
        // cause; waiting yields nothing.
        assertEquals(List.of("response 1 ok", "error 2 java.lang.IllegalStateException: cancelled", "error 3 null"), handler.events);
        // The cancelled and stale packets count as dropped.
        assertEquals(2, stats.txDropped);
        // Only the packet still waiting stays queued.
        assertEquals(List.of(waiting), tunnel.pollSet.waitingQueue);
        assertEquals(1, stats.openSockets);

        // The ring index wraps after overflow instead of turning into a negative slot.
        tunnel.tunnel.writeIndex = Integer.MAX_VALUE;
        tunnel.tunnel.write("a".getBytes());
        tunnel.tunnel.write("b".getBytes());
        // Both writes are counted as queued, including the one made after the index passed
        // Integer.MAX_VALUE.
        assertEquals(2, stats.packetsQueuedToDevice);
    }

    @Test
    public void tcpAnswerIsReadWholeAcrossSegmentsAndFailsAtEndOfStream() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of one is enough for the single
        // client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket peer = server.accept()) {
            SocketReader<Socket> reader = new SocketReader<>(new WriteToken(1), client, 4096);
            OutputStream out = peer.getOutputStream();
            // The prefix 0, 5 announces five bytes, but only "he" arrives now.
            out.write(new byte[] {0, 5, 'h', 'e'});
            Thread rest = new Thread(() -> {
                try {
                    Thread.sleep(200);
                    // After 200 ms the rest, "llo", arrives together with a new prefix 0, 4, and
                    // then the output is shut so no body follows.
                    out.write(new byte[] {'l', 'l', 'o', 0, 4});
                    peer.shutdownOutput();
                } catch (Exception e) {
                    // Runnable cannot throw checked exceptions, so they are wrapped.
                    throw new RuntimeException(e);
                }
            });
            rest.start();
            // getAnswer has to wait until all five bytes have come, across both writes.
            assertEquals("hello", new String(((ReceivedAnswer) reader.getAnswer()).rawResponse));
            // The peer closes after the next length prefix: the answer fails.
            assertTrue(reader.getAnswer() instanceof FailedAnswer);
            rest.join();
            reader.release();
        }
    }
}
