/*
 * Builds DNS questions wrapped in IPv4 UDP packets as the device sends them, and checks and
 * unwraps the replies that come back through the tunnel. Replies are checked by recomputing the
 * one's-complement sums of the IP header and of the UDP segment with its pseudo-header. It also
 * provides a connected datagram pair for the tunnel's two ends.
 */
package app.dns;

import static org.junit.Assert.*;

import app.dns.handle.Envelope;
import app.proxy.net.ProxyConfig;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.record.Record;

import stubs.Libc;
import stubs.ShadowSocketDescriptor;

/** Test helper: DNS questions as device packets, and the device end of the tunnel. */
public final class DnsPackets {
    public static final InetAddress DEVICE = address(127, 0, 0, 2), SERVER = address(127, 0, 0, 53);
    /**
     * Protects nothing, for servers started outside a VPN.
     */
    public static final ProxyConfig.SocketProtector NO_PROTECTION = new ProxyConfig.SocketProtector() {
        @Override public void protectDatagram(DatagramSocket socket) { }
        @Override public void protectSocket(Socket socket) { }
    };

    /**
     * Only the first four values are used, each cut to a byte.
     */
    static InetAddress address(int... bytes) {
        try {
            return InetAddress.getByAddress(new byte[] {(byte) bytes[0], (byte) bytes[1], (byte) bytes[2], (byte) bytes[3]});
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] query(int id, String name) {
        return DnsMessage.builder().setId(id).setRecursionDesired(true).setQuestion(new Question(name, Record.TYPE.A)).build().toArray();
    }

    /** The IPv4 UDP packet the device sends from port 40000 to port 53 of the DNS server. */
    public static byte[] devicePacket(byte[] dns) {
        // The envelope is written reversed, as if SERVER had sent to DEVICE, so buildReply yields
        // the device's question from DEVICE:40000 to SERVER:53.
        return new Envelope(SERVER, 53, DEVICE, 40000, null, null).buildReply(dns);
    }

    /** Checks the reply's addressing and both checksums, then reads its DNS message. */
    public static DnsMessage reply(byte[] packet) throws Exception {
        // A valid header, checksum included, sums to 0xFFFF; the header is taken as 20 bytes with
        // no options.
        assertEquals(0xFFFF, sum(packet, 0, 20, 0));
        // Pseudo-header: both addresses (bytes 12 to 19), protocol 17 and the UDP length, which is
        // the packet length less 20. A 60-byte packet, for example, adds 17 + 40.
        int pseudo = sum(packet, 12, 8, 0) + 17 + (packet.length - 20);
        assertEquals(0xFFFF, sum(packet, 20, packet.length - 20, pseudo));
        Envelope envelope = Envelope.parse(packet, null);
        assertEquals(SERVER, envelope.sourceAddress);
        assertEquals(53, envelope.sourcePort);
        assertEquals(DEVICE, envelope.destinationAddress);
        assertEquals(40000, envelope.destinationPort);
        // The bytes after the UDP header are read as the DNS message.
        return new DnsMessage(envelope.payload);
    }

    /**
     * Bytes are added as big-endian 16-bit words, an odd last byte is padded with zero, and
     * carries are folded back until the total fits 16 bits. Example: 0xFFFF + 0x0001 = 0x10000
     * folds to 0x0001.
     */
    private static int sum(byte[] bytes, int offset, int length, int initial) {
        long total = initial;
        for (int i = 0; i < length; i += 2) {
            total += ((bytes[offset + i] & 0xFF) << 8) | (i + 1 < length ? bytes[offset + i + 1] & 0xFF : 0);
        }
        while (total >> 16 != 0) total = (total & 0xFFFF) + (total >> 16);
        return (int) total;
    }

    /** A connected datagram pair: [0] wrapped as the tunnel's interface, [1] the device. */
    public static Object[] device() {
        FileDescriptor[] pair = Libc.datagramPair();
        return new Object[] {ShadowSocketDescriptor.adopt(pair[0]), pair[1]};
    }

    public static void send(FileDescriptor device, byte[] packet) throws Exception {
        // The whole packet goes out in one write, which on a datagram socket is one datagram.
        new FileOutputStream(device).write(packet);
    }
}
