/*
 * Parses a raw IP packet from the tunnel into the endpoints and DNS payload of its UDP datagram,
 * and builds the reverse packet that carries an answer back. sum and checksum compute the Internet
 * one's-complement checksum, used for the IPv4 header and for the UDP datagram with its pseudo
 * header. Only IPv4 and IPv6 are read. An IPv6 packet is accepted only when UDP directly follows
 * its 40-byte fixed header.
 */
package app.dns.handle;

import app.proxy.net.WriteToken;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A DNS question as the device sent it: the endpoints of its IPv4 or IPv6 UDP packet, its payload
 * and the write token it came in under. buildReply wraps an answer in the packet going back.
 */
public final class Envelope {
    /**
     * IP protocol number of UDP, checked in the IPv4 protocol byte and the IPv6 next-header byte.
     */
    private static final int UDP = 17;

    public final InetAddress sourceAddress;
    public final int sourcePort;
    public final InetAddress destinationAddress;
    public final int destinationPort;
    public final byte[] payload;
    public final WriteToken token;

    public Envelope(InetAddress sourceAddress, int sourcePort, InetAddress destinationAddress, int destinationPort, byte[] payload, WriteToken token) {
        this.sourceAddress = sourceAddress;
        this.sourcePort = sourcePort;
        this.destinationAddress = destinationAddress;
        this.destinationPort = destinationPort;
        this.payload = payload;
        this.token = token;
    }

    /** The envelope of an IPv4 or IPv6 UDP packet; null for anything else. */
    public static Envelope parse(byte[] packet, WriteToken token) {
        try {
            // The high nibble of the first byte is the IP version. For example, 0x45 gives version
            // 4, and its low nibble 5 gives a 20-byte header.
            int version = packet.length > 0 ? (packet[0] & 0xFF) >> 4 : 0;
            int udpStart;
            InetAddress source;
            InetAddress destination;
            if (version == 4 && packet.length >= 20) {
                // The header length is counted in 32-bit words, so options push the UDP header
                // later: a nibble of 6 puts it at byte 24.
                udpStart = (packet[0] & 0x0F) * 4;
                if ((packet[9] & 0xFF) != UDP) {
                    return null;
                }
                source = InetAddress.getByAddress(Arrays.copyOfRange(packet, 12, 16));
                destination = InetAddress.getByAddress(Arrays.copyOfRange(packet, 16, 20));
            } else if (version == 6 && packet.length >= 40) {
                udpStart = 40;
                if ((packet[6] & 0xFF) != UDP) {
                    return null;
                }
                source = InetAddress.getByAddress(Arrays.copyOfRange(packet, 8, 24));
                destination = InetAddress.getByAddress(Arrays.copyOfRange(packet, 24, 40));
            } else {
                return null;
            }
            // Rejects packets too short for the 8-byte UDP header.
            if (packet.length < udpStart + 8) {
                return null;
            }
            ByteBuffer udp = ByteBuffer.wrap(packet, udpStart, 8);
            int sourcePort = udp.getShort() & 0xFFFF;
            int destinationPort = udp.getShort() & 0xFFFF;
            // The UDP length field is clipped to the bytes actually present. For a 60-byte packet
            // with the UDP header at 20, a field of 40 gives an end of 60, and a field of 100 also
            // gives 60. The payload is then bytes 28 to 60.
            int end = Math.min(packet.length, udpStart + (udp.getShort() & 0xFFFF));
            // A length field below 8 would end inside the UDP header, so the packet is dropped.
            if (end < udpStart + 8) {
                return null;
            }
            return new Envelope(source, sourcePort, destination, destinationPort, Arrays.copyOfRange(packet, udpStart + 8, end), token);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /** The packet carrying dns back to the sender: endpoints swapped, lengths and checksums set. */
    public byte[] buildReply(byte[] dns) {
        byte[] from = destinationAddress.getAddress();
        byte[] to = sourceAddress.getAddress();
        // The family follows the original destination address, which becomes the reply's source.
        boolean v4 = from.length == 4;
        int headerLength = v4 ? 20 : 40;
        int udpLength = 8 + dns.length;
        ByteBuffer packet = ByteBuffer.allocate(headerLength + udpLength);
        if (v4) {
            // Version 4 with a 20-byte header, total length, id 0, the don't-fragment flag, TTL 64
            // and UDP. The header checksum is written as 0 first, since it must be 0 while it is
            // summed.
            packet.put((byte) 0x45).put((byte) 0).putShort((short) (headerLength + udpLength)).putShort((short) 0)
                    .putShort((short) 0x4000).put((byte) 64).put((byte) UDP).putShort((short) 0).put(from).put(to);
            packet.putShort(10, (short) checksum(0, packet.array(), 0, 20));
        } else {
            // Version 6 with zero traffic class and flow label. The payload length is the UDP
            // length, followed by next header UDP and hop limit 64.
            packet.putInt(0x60000000).putShort((short) udpLength).put((byte) UDP).put((byte) 64).put(from).put(to);
        }
        // Ports are swapped so the answer appears to come from where the question went. The UDP
        // checksum is left at 0 until the whole datagram is in the buffer. For 30 bytes of DNS,
        // the UDP length is 38 and the IPv4 total is 58.
        packet.putShort((short) destinationPort).putShort((short) sourcePort).putShort((short) udpLength).putShort((short) 0).put(dns);
        // The UDP checksum covers a pseudo header of both addresses, the protocol and the length.
        int pseudo = sum(from) + sum(to) + UDP + udpLength;
        int udpChecksum = checksum(pseudo, packet.array(), headerLength, udpLength);
        // A computed checksum of 0 is sent as 0xFFFF, because a zero field in UDP means no
        // checksum.
        packet.putShort(headerLength + 6, (short) (udpChecksum == 0 ? 0xFFFF : udpChecksum));
        return packet.array();
    }

    /**
     * Adds the bytes as big-endian 16-bit words, padding an odd last byte with a zero low byte.
     */
    private static int sum(byte[] bytes) {
        int total = 0;
        for (int i = 0; i < bytes.length; i += 2) {
            total += ((bytes[i] & 0xFF) << 8) | (i + 1 < bytes.length ? bytes[i + 1] & 0xFF : 0);
        }
        return total;
    }

    private static int checksum(int initial, byte[] bytes, int offset, int length) {
        // Starts from the pseudo-header sum, or 0 for the IPv4 header, held in a long so the words
        // can be added without overflow.
        long total = initial & 0xFFFFFFFFL;
        for (int i = 0; i < length; i += 2) {
            total += ((bytes[offset + i] & 0xFF) << 8) | (i + 1 < length ? bytes[offset + i + 1] & 0xFF : 0);
        }
        // Folds carries back into the low 16 bits until none remain. For example, 0x1FFFE becomes
        // 0xFFFE + 1 = 0xFFFF, whose complement is 0.
        while ((total >> 16) != 0) {
            total = (total & 0xFFFF) + (total >> 16);
        }
        return (int) (~total & 0xFFFF);
    }
}
