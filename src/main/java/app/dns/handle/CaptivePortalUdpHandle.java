/*
 * Routes DNS queries to one fixed upstream server over UDP while its bypass flag is set, without
 * ever reading or changing the replies. The constructor applies defaults, launches a background
 * coroutine job that is handed this handle, and wraps the server supplier in a lazy value.
 * getRealDestination points every query at that lazy server and the configured port.
 * forwardDnsQuestion then resolves the destination to an address of an enabled IP family and
 * passes the datagram to forwardPacket. cleanup detaches the owner, clears running and cancels the
 * job.
 */
package app.dns.handle;

import app.proxy.net.ForwardedPacket;
import app.proxy.net.WriteToken;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;
import org.minidns.dnsmessage.DnsMessage;

public final class CaptivePortalUdpHandle extends DnsHandle {

    /**
     * Filled from the targetDnsServer supplier on the first getValue call and reused for every
     * later query.
     */
    public final Lazy targetAddress;
    public final int port;

    public final String captivePortalUrl;
    public final int expectedStatusCode;

    public final int timeoutMillis;
    public final long ttlMillis;
    public final long checkIntervalMillis;

    public boolean running;
    /**
     * Starts false, and shouldHandleDestination returns it unchanged, so no destination is claimed
     * until something sets it to true.
     */
    public boolean bypassEnabled;
    public final Job checkJob;

    public CaptivePortalUdpHandle(Function0 targetDnsServer, int port, String captivePortalUrl, int expectedStatusCode, int timeoutMillis, long ttlMillis, long checkIntervalMillis, int defaultsMask) {
        // Each set bit of defaultsMask replaces the matching argument with its default value
        if ((defaultsMask & 2) != 0) {
            port = 53;
        }
        // Example: with defaultsMask 0x12 the port becomes 53 and timeoutMillis becomes 10000,
        // while the URL, status code, TTL and interval keep the values passed in.
        if ((defaultsMask & 4) != 0) {
            captivePortalUrl = "https://clients3.google.com/generate_204";
        }
        // The URL null check runs after bit 4 is applied, so a null URL is accepted when that bit
        // is set. No bit covers targetDnsServer, so it must always be non-null.
        Intrinsics.checkNotNullParameter(targetDnsServer, "targetDnsServer");
        Intrinsics.checkNotNullParameter(captivePortalUrl, "captivePortalURL");
        if ((defaultsMask & 8) != 0) {
            expectedStatusCode = 204;
        }
        if ((defaultsMask & 0x10) != 0) {
            timeoutMillis = 10000;
        }
        if ((defaultsMask & 0x20) != 0) {
            ttlMillis = 30000L;
        }
        if ((defaultsMask & 0x40) != 0) {
            checkIntervalMillis = 3000L;
        }
        this.port = port;
        this.captivePortalUrl = captivePortalUrl;
        this.expectedStatusCode = expectedStatusCode;
        this.timeoutMillis = timeoutMillis;
        this.ttlMillis = ttlMillis;
        this.checkIntervalMillis = checkIntervalMillis;
        running = true;

        // GlobalScope ties the job to no caller's lifetime, so it keeps running until cleanup
        // cancels it.
        checkJob = BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CaptivePortalJob(this, null));

        // Kotlin's default lazy is synchronized: the supplier runs once even under concurrent
        // first reads, and it is retried on the next read if it throws.
        targetAddress = LazyKt.lazy(targetDnsServer);
    }

    @Override
    public void forwardDnsQuestion(WriteToken deviceWriteToken, DnsMessage dnsMessage, Envelope originalEnvelope, Destination realDestination) throws SocketException {
        Intrinsics.checkNotNullParameter(deviceWriteToken, "deviceWriteToken");
        Intrinsics.checkNotNullParameter(dnsMessage, "dnsMessage");
        Intrinsics.checkNotNullParameter(originalEnvelope, "originalEnvelope");
        Intrinsics.checkNotNullParameter(realDestination, "realDestination");
        byte[] dnsMessageBytes = dnsMessage.toArray();
        int dataSize = dnsMessageBytes.length;
        Intrinsics.checkNotNullParameter(realDestination, "upstreamAddress");
        HostResolver hostResolver = realDestination.host;
        InetAddress address = null;
        for (InetAddress it : HostResolver.resolve$default(hostResolver, false, false, 3, null)) {
            if ((ipv4Enabled && it instanceof Inet4Address) || (ipv6Enabled && it instanceof Inet6Address)) {
                address = it;
                break;
            }
        }
        // Also reached when resolution returns no addresses at all; the exception reports both
        // flags.
        if (address == null) {
            StringBuilder messageBuilder = new StringBuilder("The given UpstreamAddress doesn't have an address for the requested IP version (IPv4: ");
            messageBuilder.append(ipv4Enabled);
            messageBuilder.append(", IPv6: ");
            messageBuilder.append(ipv6Enabled);
            messageBuilder.append(')');
            throw new IllegalStateException(messageBuilder.toString());
        }

        DatagramPacket datagramPacket = new DatagramPacket(dnsMessageBytes, dataSize, address, realDestination.port);
        forwardPacket(deviceWriteToken, datagramPacket, originalEnvelope);
    }

    @Override
    public boolean isPrimary() {
        return false;
    }

    @Override
    public DnsMessage modifyUpstreamResponse(DnsMessage dnsMessage) {
        Intrinsics.checkNotNullParameter(dnsMessage, "dnsMessage");
        // Always throws, as does shouldModifyUpstreamResponse; wantsUpstreamResponse returns false
        // for every message.
        throw new IllegalStateException("Won't be called".toString());
    }

    @Override
    public String getName() {
        return "CaptivePortalUdpDnsHandle";
    }

    @Override
    public DnsHandle.Policy getPolicy() {
        return DnsHandle.Policy.OVERRIDE_ALL;
    }

    @Override
    public Destination getRealDestination(InetAddress destinationAddress, int destinationPort) {
        Intrinsics.checkNotNullParameter(destinationAddress, "destinationAddress");
        // Both arguments are ignored, so every query goes to the same server and port. This read
        // is what first runs the supplier.
        return new Destination((InetAddress) targetAddress.getValue(), port, null, 4);
    }

    @Override
    public boolean shouldHandleDestination(InetAddress destinationAddress, int destinationPort) {
        Intrinsics.checkNotNullParameter(destinationAddress, "destinationAddress");
        return bypassEnabled;
    }

    @Override
    public boolean shouldModifyUpstreamResponse(DnsMessage dnsMessage) {
        Intrinsics.checkNotNullParameter(dnsMessage, "dnsMessage");
        throw new IllegalStateException("Won't be called".toString());
    }

    @Override
    public boolean wantsUpstreamResponse(final DnsMessage dnsMessage) {
        Intrinsics.checkNotNullParameter(dnsMessage, "dnsMessage");
        // We never care about an response as we overwrite all requests
        return false;
    }

    @Override
    public void handleUpstreamError(ForwardedPacket request, Throwable exception) {
        Intrinsics.checkNotNullParameter(request, "request");
        // We never care about an response as we overwrite all requests
    }

    @Override
    public void cleanup() {
        // Job cancellation is cooperative, so the job stops at its next suspension point rather
        // than immediately.
        owner = null;
        running = false;
        checkJob.cancel((java.util.concurrent.CancellationException) null);
    }
}
