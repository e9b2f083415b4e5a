/*
 * Runs DNS questions end to end. A query written to the test's end of the device socket goes
 * through TunnelController and DnsProxyBypass to RecordingUpstream, which asks a local DohServer
 * over HTTPS, and the answer returns on the same socket. One test checks answers and their IDs;
 * another makes the server fail in two ways and expects the upstream error path. The rest read the
 * built-in server registry and parse server information JSON with DnsServerInformationTypeAdapter,
 * both leniently and strictly.
 */
package app.quic;

import static app.dns.DnsPackets.*;
import static org.junit.Assert.*;

import android.os.ParcelFileDescriptor;

import app.dns.handle.CustomDnsCapability;
import app.dns.handle.Destination;
import app.dns.handle.DnsCapabilities;
import app.dns.handle.OptionalFlag;
import app.dns.handle.ServerConfig;
import app.dns.handle.ServerEntry;
import app.dns.proxy.DnsProxyBypass;
import app.proxy.net.ForwardedPacket;
import app.proxy.net.TrafficStats;
import app.proxy.net.TunnelController;
import app.proxy.net.TunnelTest;
import app.proxy.upstream.Engine;

import com.sun.net.httpserver.HttpHandler;
import com.velvanix.dnstunnelproxy.json.DnsServerInformationTypeAdapter;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.minidns.dnsmessage.DnsMessage;
import org.minidns.record.A;
import org.robolectric.RobolectricTestRunner;

import stubs.DohServer;
import stubs.HostsTable;

@RunWith(RobolectricTestRunner.class)
public class UpstreamTest {
    /**
     * Lists two servers: the first fully described, with a protocol name OTHER next to QUIC, and
     * the second with only a host and no experimental flag; of the three capabilities, the last
     * has no name.
     */
    static final String SERVER_JSON = "{\"name\":\"Test DNS\",\"specification\":{\"isfree\":\"yes\",\"usablewithoutlogin\":\"likely_yes\","
            + "\"tracksusers\":\"no\",\"experimental\":true,\"privacypolicyurl\":\"https://privacy.test/\"},\"servers\":["
            + "{\"priority\":2,\"physicallocation\":\"Here\",\"experimental\":false,\"address\":{\"typetoken\":\"QuicUpstreamAddress\","
            + "\"address\":{\"host\":\"doh.test\",\"port\":8443,\"urlpath\":\"/q\",\"addresses\":[\"127.0.0.1\"]}},"
            + "\"supportedprotocols\":[\"QUIC\",\"OTHER\"],\"preferredprotocol\":\"quic\"},"
            + "{\"address\":{\"typetoken\":\"QuicUpstreamAddress\",\"address\":{\"host\":\"b.test\"}},\"supportedprotocols\":[\"QUIC\"],\"preferredprotocol\":\"QUIC\"}],"
            + "\"capabilities\":[{\"name\":\"dnssec\"},{\"name\":\"Custom\",\"description\":\"d\"},{\"description\":\"no name\"}]}";

    /** The upstream as the app makes it, recording its failed questions. */
    static final class RecordingUpstream extends HttpsUpstream {
        /**
         * Filled by handleUpstreamError, so a test can wait on the queue for a failure.
         */
        final LinkedBlockingQueue<Throwable> errors = new LinkedBlockingQueue<>();
        RecordingUpstream(int port) {
            super(List.of(new QuicUpstreamAddress("127.0.0.1", port, "/dns-query", null, 8)), 2000, new Engine());
        }
        @Override public void handleUpstreamError(ForwardedPacket request, Throwable exception) { errors.add(exception); }
    }

    /**
     * Trusts the server's certificate in this JVM first so the HTTPS calls can succeed, then
     * starts a tunnel whose handler is DnsProxyBypass over the recording upstream. The returned
     * array holds the upstream, the test's FileDescriptor end and the controller, in that order,
     * which the tests cast back.
     */
    private static Object[] run(DohServer doh) {
        doh.trustInThisJvm();
        RecordingUpstream upstream = new RecordingUpstream(doh.port());
        // device() returns the descriptor for the tunnel first and the test's end second.
        Object[] device = device();
        TunnelController tunnel = TunnelTest.controller(new DnsProxyBypass(upstream, List.of(), null, null, null),
                new TrafficStats(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xFFF));
        tunnel.start((ParcelFileDescriptor) device[0], (ParcelFileDescriptor) device[0]);
        return new Object[] {upstream, device[1], tunnel};
    }

    @Test
    public void questionsAreAnsweredOverHttpsWithTheirIds() throws Exception {
        // The server answers from a one-line hosts table that knows only known.test.
        try (DohServer doh = new DohServer(HostsTable.parse("127.9.9.9 known.test\n"))) {
            Object[] running = run(doh);
            FileDescriptor end = (FileDescriptor) running[1];
            try {
                send(end, devicePacket(query(0x4242, "known.test")));
                DnsMessage answer = reply(TunnelTest.read(end));
                // The reply carries the question's own ID, 0x4242, so answers can be matched to
                // their questions.
                assertEquals(0x4242, answer.id);
                assertEquals("127.9.9.9", ((A) answer.answerSection.get(0).payloadData).getInetAddress().getHostAddress());
                send(end, devicePacket(query(5, "unknown.test")));
                // A name missing from the hosts table comes back as NXDOMAIN.
                assertEquals(DnsMessage.RESPONSE_CODE.NX_DOMAIN, reply(TunnelTest.read(end)).responseCode);
            } finally {
                ((TunnelController) running[2]).stop2();
            }
        }
    }

    @Test
    public void failedHttpsAnswersEndInTheErrorPath() throws Exception {
        // Status 500 with length -1, which means no response body is sent.
        HttpHandler status500 = exchange -> { exchange.sendResponseHeaders(500, -1); exchange.close(); };
        // A 200 reply whose body is five zero bytes, as declared.
        HttpHandler shortBody = exchange -> { exchange.sendResponseHeaders(200, 5); exchange.getResponseBody().write(new byte[5]); exchange.close(); };
        for (HttpHandler handler : List.of(status500, shortBody)) {
            try (DohServer doh = new DohServer(handler)) {
                Object[] running = run(doh);
                try {
                    send((FileDescriptor) running[1], devicePacket(query(1, "any.test")));
                    // Waits up to ten seconds for the upstream to report the failure.
                    Throwable error = ((RecordingUpstream) running[0]).errors.poll(10, TimeUnit.SECONDS);
                    assertNotNull(error);
                    // The short body must fail with this exact message, and the 500 reply must
                    // surface as an IOException.
                    if (handler == shortBody) assertEquals("Body is too short (< 17 bytes)", error.getMessage());
                    else assertTrue(error.toString(), error instanceof java.io.IOException);
                } finally {
                    ((TunnelController) running[2]).stop2();
                }
            }
        }
    }

    @Test
    public void theSixKnownServersAreRegistered() {
        // Collects the name of every entry in the registry.
        List<String> names = QuicUpstream.serverRegistry.withServers(-1, servers -> {
            List<String> list = new ArrayList<>();
            servers.values().forEach(entry -> list.add(entry.name));
            return list;
        });
        assertEquals(6, names.size());
        // The first entry of the static server list; its first server builds a URL and lists four
        // addresses.
        ServerEntry<QuicUpstreamAddress> cloudflare = QuicUpstream.servers.get(0);
        assertEquals("Cloudflare DNS", cloudflare.name);
        assertEquals("https://cloudflare-dns.com/dns-query", cloudflare.servers.get(0).address.buildUrl(false));
        assertEquals(4, cloudflare.servers.get(0).address.addresses.size());
        // The second entry lists five capabilities.
        assertEquals(5, QuicUpstream.servers.get(1).capabilities.size());
    }

    @Test
    public void serverInformationIsReadAndStrictModeRejectsMissingFields() throws Exception {
        // The lenient adapter keeps what it can read: the absent usesAnycast becomes UNKNOWN, only
        // one of the two servers is kept, OTHER is left out of the protocols, and "quic" in lower
        // case still matches QuicProtocol.
        ServerEntry<Destination> entry = new DnsServerInformationTypeAdapter().fromJson(SERVER_JSON);
        assertEquals("Test DNS", entry.name);
        assertEquals(OptionalFlag.YES, entry.options.isFree);
        assertEquals(OptionalFlag.LIKELY_YES, entry.options.usableWithoutLogin);
        assertEquals(OptionalFlag.NO, entry.options.tracksUsers);
        assertEquals(OptionalFlag.UNKNOWN, entry.options.usesAnycast);
        assertTrue(entry.options.experimental);
        assertEquals("https://privacy.test/", entry.options.privacyPolicyUrl);
        assertEquals(1, entry.servers.size());
        ServerConfig<Destination> server = entry.servers.get(0);
        assertTrue(server.address instanceof QuicUpstreamAddress);
        assertEquals("https://doh.test:8443/q", ((QuicUpstreamAddress) server.address).buildUrl(false));
        assertEquals(2, server.priority);
        assertEquals("Here", server.physicalLocation);
        assertEquals(List.of(QuicProtocol.instance), server.supportedProtocols);
        assertSame(QuicProtocol.instance, server.preferredProtocol);
        // The nameless third capability is not in the list; dnssec maps to the shared instance,
        // and Custom keeps its description.
        assertEquals(List.of(DnsCapabilities.DnssecCapability.INSTANCE, new CustomDnsCapability("Custom", "d")), entry.capabilities);

        // With OTHER removed, strict parsing reaches the second server and fails on its missing
        // experimental flag, naming that server's JSON path.
        IllegalArgumentException strict = assertThrows(IllegalArgumentException.class,
                () -> new DnsServerInformationTypeAdapter(true).fromJson(SERVER_JSON.replace(",\"OTHER\"", "")));
        assertTrue(strict.getMessage(), strict.getMessage().startsWith("Experimental flag missing for server at $.servers["));
        // The unchanged text is rejected in strict mode too.
        assertThrows(IllegalArgumentException.class, () -> new DnsServerInformationTypeAdapter(true).fromJson(SERVER_JSON));
        // JSON with no servers reads as null rather than as an empty entry.
        assertNull(new DnsServerInformationTypeAdapter().fromJson("{\"name\":\"No servers\"}"));
    }
}
