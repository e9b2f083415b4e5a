package app.quic;

import app.dns.handle.Destination;
import app.proxy.net.ForwardedPacket;
import app.proxy.upstream.Engine;

import java.net.InetAddress;
import java.util.List;

import org.minidns.dnsmessage.DnsMessage;

/**
 * The app's main DNS handle: every question goes by DNS-over-HTTPS to the current server, and its
 * answers pass to the device unchanged.
 */
public class HttpsUpstream extends QuicUpstream {
    public HttpsUpstream(List<? extends QuicUpstreamAddress> serverConfigurations, int connectTimeout, Engine engine) {
        super(serverConfigurations, connectTimeout, engine);
    }

    @Override
    public String getName() {
        return "HttpsUpstream";
    }

    @Override
    public Policy getPolicy() {
        return Policy.DEFAULT;
    }

    @Override
    public boolean shouldHandleDestination(InetAddress destinationAddress, int destinationPort) {
        // Every destination address and port is accepted.
        return true;
    }

    @Override
    public Destination getRealDestination(InetAddress destinationAddress, int destinationPort) {
        // The question goes to whichever server is current when it is forwarded, not to the
        // address the device asked.
        return currentServer;
    }

    @Override
    public boolean wantsUpstreamResponse(DnsMessage dnsMessage) {
        // No answer is inspected or rewritten; the two hooks below keep to that.
        return false;
    }

    @Override
    public boolean shouldModifyUpstreamResponse(DnsMessage dnsMessage) {
        return false;
    }

    @Override
    public DnsMessage modifyUpstreamResponse(DnsMessage dnsMessage) {
        return dnsMessage;
    }

    /** A failed question goes unanswered; the device asks again. */
    @Override
    public void handleUpstreamError(ForwardedPacket request, Throwable exception) {
    }
}
