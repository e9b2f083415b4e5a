/*
 * Runs the DNS proxy end to end. Questions enter as IPv4 UDP packets through a datagram pair
 * wrapped as the tunnel's interface, pass through the bypass handles and a main handle, and the
 * replies are read back and checked at the device end. A local UDP DNS server answering from a
 * small hosts table, and a local HTTP probe whose status the test can change, drive the
 * captive-portal handle; Robolectric's connectivity shadow drives the no-connection handle. Every
 * server, tunnel and handle a test opens is registered and closed after it.
 */
package app.dns;

import static app.dns.DnsPackets.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.ParcelFileDescriptor;

import app.dns.handle.CaptivePortalUdpHandle;
import app.dns.handle.ConfigSource;
import app.dns.handle.Destination;
import app.dns.handle.DnsHandle;
import app.dns.handle.Envelope;
import app.dns.handle.NoConnectionDnsHandle;
import app.dns.proxy.BypassDnsHandle;
import app.dns.proxy.DnsProxyBypass;
import app.proxy.net.ForwardedPacket;
import app.proxy.net.TrafficStats;
import app.proxy.net.TunnelController;
import app.proxy.net.TunnelTest;
import app.proxy.net.WriteToken;

import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minidns.dnsmessage.DnsMessage;
import org.minidns.record.A;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.HostsTable;
import stubs.UdpDnsServer;

@RunWith(RobolectricTestRunner.class)
public class PacketProxyTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final List<String> delivered = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records each response a handle reports, as its origin and response code, to show which path
     * answered.
     */
    private final ConfigSource source = (response, origin) -> delivered.add(origin + " " + response.responseCode);
    /**
     * Closed in registration order after every test.
     */
    private final List<AutoCloseable> open = new ArrayList<>();

    /** The main handle: answers REFUSED itself, so its answers tell it apart from the bypasses. */
    static final class MainHandle extends DnsHandle {
        /**
         * Names of the questions this handle was asked, to show that bypassed questions never
         * reach it.
         */
        final List<String> asked = Collections.synchronizedList(new ArrayList<>());
        @Override public String getName() { return "main"; }
        @Override public Policy getPolicy() { return Policy.DEFAULT; }
        /**
         * Claims every destination, so any question the bypasses leave ends up here.
         */
        @Override public boolean shouldHandleDestination(InetAddress address, int port) { return true; }
        @Override public Destination getRealDestination(InetAddress address, int port) { return new Destination(address, port); }
        @Override public void forwardDnsQuestion(WriteToken token, DnsMessage message, Envelope envelope, Destination destination) {
            asked.add(message.getQuestion().name + "");
            // Replies at once through its owner with REFUSED for the same question and id.
            owner.sendResponse(message.getResponseBuilder(DnsMessage.RESPONSE_CODE.REFUSED).build().toArray(), envelope);
        }
        @Override public boolean wantsUpstreamResponse(DnsMessage message) { return false; }
        @Override public boolean shouldModifyUpstreamResponse(DnsMessage message) { return false; }
        @Override public DnsMessage modifyUpstreamResponse(DnsMessage message) { return message; }
        @Override public void handleUpstreamError(ForwardedPacket request, Throwable exception) { }
    }

    @After
    public void close() throws Exception {
        for (AutoCloseable closeable : open) closeable.close();
    }

    private CaptivePortalUdpHandle captivePortal(java.util.concurrent.atomic.AtomicInteger probeStatus) throws Exception {
        UdpDnsServer dns = new UdpDnsServer(HostsTable.parse("127.1.2.3 portal.test\n::1 portal.test\n"));
        HttpServer probe = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each probe request gets the current probeStatus value and an empty body (length -1).
        probe.createContext("/", exchange -> { exchange.sendResponseHeaders(probeStatus.get(), -1); exchange.close(); });
        probe.start();
        // The probe URL points at the local HTTP server, so setting probeStatus changes what the
        // handle sees.
        CaptivePortalUdpHandle handle = new CaptivePortalUdpHandle(InetAddress::getLoopbackAddress, dns.port(),
                "http://127.0.0.1:" + probe.getAddress().getPort() + "/generate_204", 204, 2000, 20, 10, 0);
        open.add(dns);
        open.add(() -> probe.stop(0));
        // Runs after the DNS and probe servers it uses have been closed.
        open.add(handle::cleanup);
        return handle;
    }

    private TunnelController tunnel(DnsProxyBypass proxy, ParcelFileDescriptor device) {
        TunnelController tunnel = TunnelTest.controller(proxy, new TrafficStats(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xFFF));
        // One descriptor is used both for reading and for writing, as in the VPN service.
        tunnel.start(device, device);
        open.add(tunnel::stop2);
        return tunnel;
    }

    @Test
    public void questionsGoToTheHandlesByPriorityAndRepliesComeBackToTheDevice() throws Exception {
        java.util.concurrent.atomic.AtomicInteger probe = new java.util.concurrent.atomic.AtomicInteger(204);
        CaptivePortalUdpHandle captive = captivePortal(probe);
        NoConnectionDnsHandle noConnection = new NoConnectionDnsHandle(connectivity, NoConnectionDnsHandle.Behavior.REPLY_SERVFAIL, null, null, GlobalScope.INSTANCE);
        MainHandle main = new MainHandle();
        DnsProxyBypass proxy = new DnsProxyBypass(main, List.of(captive, noConnection), null, source, null);
        // The bypasses keep their given order, and the main handle comes last.
        assertEquals(List.of(captive, noConnection, main), proxy.handles);
        Object[] device = device();
        tunnel(proxy, (ParcelFileDescriptor) device[0]);
        FileDescriptor end = (FileDescriptor) device[1];

        // Connected and no portal yet: the main handle answers.
        send(end, devicePacket(query(7, "portal.test")));
        // The reply keeps id 7 and carries the main handle's REFUSED.
        DnsMessage answer = reply(TunnelTest.read(end));
        assertEquals(7, answer.id);
        assertEquals(DnsMessage.RESPONSE_CODE.REFUSED, answer.responseCode);

        // A portal's 511, not 204: every question goes to the network's DNS server.
        probe.set(511);
        // The handle notices the 511 only on a later probe, so bypassEnabled is polled for up to
        // about five seconds.
        for (int i = 0; i < 500 && !captive.bypassEnabled; i++) Thread.sleep(10);
        assertTrue(captive.bypassEnabled);
        send(end, devicePacket(query(8, "portal.test")));
        answer = reply(TunnelTest.read(end));
        assertEquals(8, answer.id);
        // An answer from the hosts table shows that the question went to the network's DNS server,
        // not to the main handle.
        assertEquals("127.1.2.3", ((A) answer.answerSection.get(0).payloadData).getInetAddress().getHostAddress());
        send(end, devicePacket(query(9, "elsewhere.test")));
        assertEquals(DnsMessage.RESPONSE_CODE.NX_DOMAIN, reply(TunnelTest.read(end)).responseCode);
        // Only the first question reached the main handle.
        assertEquals(List.of("portal.test"), main.asked);
        // The two bypassed answers are reported with origin UPSTREAM, while the main handle's
        // REFUSED is not reported.
        assertEquals(List.of("UPSTREAM NO_ERROR", "UPSTREAM NX_DOMAIN"), delivered);
    }

    @Test
    public void withoutNetworkQuestionsGetServfailOrNothing() throws Exception {
        // No active network for the whole loop, so each no-connection handle claims the question.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Each behavior gets a new proxy and tunnel; the earlier ones keep running until the test
        // ends.
        for (NoConnectionDnsHandle.Behavior behavior : NoConnectionDnsHandle.Behavior.values()) {
            NoConnectionDnsHandle noConnection = new NoConnectionDnsHandle(connectivity, behavior, null, null, GlobalScope.INSTANCE);
            DnsProxyBypass proxy = new DnsProxyBypass(new MainHandle(), List.of(noConnection), null, source, null);
            Object[] device = device();
            tunnel(proxy, (ParcelFileDescriptor) device[0]);
            FileDescriptor end = (FileDescriptor) device[1];
            send(end, devicePacket(query(0x1234, "any.test")));
            if (behavior == NoConnectionDnsHandle.Behavior.REPLY_SERVFAIL) {
                DnsMessage answer = reply(TunnelTest.read(end));
                assertEquals(0x1234, answer.id);
                // The qr flag marks the message as a response.
                assertTrue(answer.qr);
                assertEquals(DnsMessage.RESPONSE_CODE.SERVER_FAIL, answer.responseCode);
            } else {
                // Any other behavior must send nothing, and TunnelTest.read then fails with a
                // message saying there is no packet.
                AssertionError silent = assertThrows(AssertionError.class, () -> TunnelTest.read(end));
                assertTrue(silent.getMessage().contains("no packet"));
            }
        }
        // Only the SERVFAIL reply was reported, with origin DNSHANDLE.
        assertEquals(List.of("DNSHANDLE SERVER_FAIL"), delivered);
        // With a check interval, the handle sees the network come back with no callback.
        NoConnectionDnsHandle checked = new NoConnectionDnsHandle(connectivity, NoConnectionDnsHandle.Behavior.DROP_PACKETS, null, 10L, CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined()));
        // The proxy is built only for its effect on the handle and is not kept.
        new DnsProxyBypass(new MainHandle(), List.of(checked), null, source, null);
        open.add(checked::cleanup);
        // Still offline, so the handle claims loopback port 53.
        assertTrue(checked.shouldHandleDestination(InetAddress.getLoopbackAddress(), 53));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Polls for up to about five seconds until a periodic check sees the connected Wi-Fi
        // network.
        for (int i = 0; i < 500 && checked.shouldHandleDestination(InetAddress.getLoopbackAddress(), 53); i++) Thread.sleep(10);
        assertFalse(checked.shouldHandleDestination(InetAddress.getLoopbackAddress(), 53));
    }

    @Test
    public void dnsServerModeAnswersUdpClients() throws Exception {
        // A 302 rather than a 204 from the probe; the reply below coming from the hosts table
        // shows the bypass in use.
        CaptivePortalUdpHandle captive = captivePortal(new java.util.concurrent.atomic.AtomicInteger(302));

        // Port 0 binds any free port, which the client reads from server.socket.
        BypassDnsHandle server = new BypassDnsHandle(new MainHandle(), List.of(captive), null, source, null, InetAddress.getLoopbackAddress(), 0);
        // No socket protection and null loggers, as the server runs outside a VPN here.
        server.start(NO_PROTECTION, new TrafficStats(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xFFF), null, null);
        open.add(server::stop);
        for (int i = 0; i < 500 && !captive.bypassEnabled; i++) Thread.sleep(10);
        try (DatagramSocket client = new DatagramSocket()) {
            // The timeout turns a missing reply into a failure instead of a hang.
            client.setSoTimeout(5000);
            byte[] query = query(42, "portal.test");
            client.send(new DatagramPacket(query, query.length, InetAddress.getLoopbackAddress(), server.socket.getLocalPort()));
            byte[] buffer = new byte[512];
            DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
            client.receive(reply);
            // Only the bytes actually received are parsed as the DNS message.
            DnsMessage answer = new DnsMessage(java.util.Arrays.copyOf(buffer, reply.getLength()));
            assertEquals(42, answer.id);
            assertEquals("127.1.2.3", ((A) answer.answerSection.get(0).payloadData).getInetAddress().getHostAddress());
        }
    }
}
