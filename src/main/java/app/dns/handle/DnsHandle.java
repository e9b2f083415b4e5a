package app.dns.handle;

import app.proxy.net.ForwardedPacket;
import app.proxy.net.WriteToken;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;

import org.minidns.dnsmessage.DnsMessage;

/**
 * One way of answering the device's DNS questions. The packet proxy asks the handles in order of
 * their policy's priority and gives a question to the first that wants its destination.
 */
public abstract class DnsHandle {
    public boolean ipv4Enabled = true;
    public boolean ipv6Enabled = true;
    /** The proxy this handle is attached to, until cleanup. */
    protected PacketProxy owner;

    public DnsHandle() {
    }

    /** Bit 1 of mask defaults ipv4Enabled to true, bit 2 ipv6Enabled. */
    public DnsHandle(boolean ipv4Enabled, boolean ipv6Enabled, int mask) {
        // A set bit wins over the argument: mask 3 enables both families whatever is passed.
        this.ipv4Enabled = (mask & 1) != 0 || ipv4Enabled;
        this.ipv6Enabled = (mask & 2) != 0 || ipv6Enabled;
    }

    public abstract String getName();

    public abstract Policy getPolicy();

    /** False for handles that only step in beside the main one. */
    public boolean isPrimary() {
        return true;
    }

    /**
     * Asked for every question in priority order; the first true wins, and later handles never see
     * that question.
     */
    public abstract boolean shouldHandleDestination(InetAddress destinationAddress, int destinationPort);

    public abstract Destination getRealDestination(InetAddress destinationAddress, int destinationPort);

    /**
     * Throwing ends the question: the proxy frees its token and reports the error at INFO.
     */
    public abstract void forwardDnsQuestion(WriteToken deviceWriteToken, DnsMessage dnsMessage, Envelope originalEnvelope,
            Destination realDestination) throws IOException;

    /** Asked first for every upstream answer; the two methods below are called only when true. */
    public abstract boolean wantsUpstreamResponse(DnsMessage dnsMessage);

    public abstract boolean shouldModifyUpstreamResponse(DnsMessage dnsMessage);

    public abstract DnsMessage modifyUpstreamResponse(DnsMessage dnsMessage);

    /**
     * Called only while the question is pending, and after the proxy has already dropped it.
     */
    public abstract void handleUpstreamError(ForwardedPacket request, Throwable exception);

    public void attachPacketProxy(PacketProxy packetProxy) {
        this.owner = packetProxy;
    }

    /**
     * forwardPacket needs owner, so it must not run after cleanup.
     */
    public void cleanup() {
        this.owner = null;
    }

    /**
     * Identity, not equals.
     */
    public boolean isSameHandle(DnsHandle otherHandle) {
        return otherHandle == this;
    }

    /** Sends the packet over UDP from a protected socket; the answer comes back through the tunnel. */
    protected final void forwardPacket(WriteToken deviceWriteToken, DatagramPacket packet, Envelope originalEnvelope) throws SocketException {
        // originalEnvelope is not used here; the write token alone ties the answer to its
        // question.
        owner.forwardUdp(deviceWriteToken, packet);
    }

    public enum Policy {
        DEFAULT(0),
        /**
         * Any OVERRIDE_ALL handle is asked before every DEFAULT handle.
         */
        OVERRIDE_ALL(100);

        private final int priorityValue;

        Policy(int priorityValue) {
            this.priorityValue = priorityValue;
        }

        /** Higher values are asked first. */
        public int getPriorityValue() {
            return priorityValue;
        }
    }
}
