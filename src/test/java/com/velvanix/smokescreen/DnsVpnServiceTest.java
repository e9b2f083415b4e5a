package com.velvanix.smokescreen;

import static org.junit.Assert.*;

import android.content.Context;

import app.settings.SettingsStore;
import app.settings.TestSettings;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.minidns.dnsmessage.DnsMessage;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.HostRun;
import stubs.HostsTable;
import stubs.ShadowVpnBuilder;

@RunWith(RobolectricTestRunner.class)
public class DnsVpnServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private static final String HOSTS = "192.0.2.10 www.example.test\n";

    @Test
    public void theServiceAnswersTheDeviceAndStopsItsTunnelOnDestroy() throws Exception {
        TestSettings.fresh(context);
        HostRun run = new HostRun(HostsTable.parse(HOSTS));
        assertEquals("www.example.test: 192.0.2.10", HostRun.describe("www.example.test", run.ask("www.example.test")));
        assertEquals("nowhere.test: NX_DOMAIN", HostRun.describe("nowhere.test", run.ask("nowhere.test")));
        // ShadowVpnBuilder records the builder calls, so these show that the DNS address alone is
        // routed into the tunnel as a /32 and that the app's own package is left out.
        assertTrue(ShadowVpnBuilder.configuration.contains("route " + DnsVpnService.DNS_ADDRESS + "/32"));
        assertTrue(ShadowVpnBuilder.configuration.contains("disallowed " + context.getPackageName()));

        DnsVpnService service = run.service.get();
        // Both threads are taken before stop, since destroy clears service.tunnel, as the last
        // assertion checks.
        Thread poll = service.tunnel.getReadThread(), nonPollable = service.tunnel.writeThread;
        run.stop();
        poll.join(5000);
        nonPollable.join(5000);
        assertFalse(poll.isAlive() || nonPollable.isAlive());
        assertNull(service.tunnel);
    }

    @Test
    public void inDnsServerModeTheServiceAnswersUdpClients() throws Exception {
        SettingsStore settings = TestSettings.fresh(context);
        int port;
        // Port 0 asks for any free loopback port; the socket is closed again so the service's DNS
        // server can bind that number.
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        settings.setDnsServerMode(true);
        settings.setDnsServerPort(port);
        HostRun run = new HostRun(HostsTable.parse(HOSTS));
        try (DatagramSocket client = new DatagramSocket()) {
            client.setSoTimeout(10_000);
            byte[] query = DnsMessage.builder().setId(9).setQuestion(new org.minidns.dnsmessage.Question("www.example.test", org.minidns.record.Record.TYPE.A)).build().toArray();
            client.send(new DatagramPacket(query, query.length, InetAddress.getLoopbackAddress(), port));
            byte[] buffer = new byte[512];
            DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
            client.receive(reply);
            // Only reply.getLength() bytes are parsed, not the whole 512-byte buffer.
            assertEquals("www.example.test: 192.0.2.10", HostRun.describe("www.example.test", new DnsMessage(Arrays.copyOf(buffer, reply.getLength()))));
        } finally {
            run.stop();
        }
        assertNull(run.service.get().dnsServer);
    }
}
