package stubs;

import android.content.Context;

import app.dns.handle.Envelope;
import app.settings.AppSettings;
import app.settings.SettingsStore;

import com.sun.net.httpserver.HttpServer;
import com.velvanix.smokescreen.DnsVpnService;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.record.Record;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part of a run (not app code): starts the DNS-over-HTTPS and UDP DNS stand-ins on
 * 127.0.0.1 from a hosts table and a local captive-portal probe that answers 204, points the
 * settings at them, starts the app's VPN service under Robolectric and asks through the device
 * stand-in. Must be made inside a Robolectric test.
 */
public final class HostRun {
    private static final InetAddress DEVICE = address(DnsVpnService.INTERFACE_ADDRESS), DNS = address(DnsVpnService.DNS_ADDRESS);

    public final DohServer doh;
    public final UdpDnsServer udp;
    public final HttpServer probe;
    public final ServiceController<DnsVpnService> service;
    private int nextId = 1;

    public HostRun(HostsTable table) throws Exception {
        doh = new DohServer(table);
        doh.trustInThisJvm();
        udp = new UdpDnsServer(table);
        probe = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        probe.createContext("/", exchange -> { exchange.sendResponseHeaders(204, -1); exchange.close(); });
        probe.start();
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore settings = AppSettings.get(context);
        settings.setServerJson("{\"name\":\"Stand-in DoH\",\"servers\":[{\"experimental\":false,\"address\":{\"typetoken\":\"QuicUpstreamAddress\","
                + "\"address\":{\"host\":\"127.0.0.1\",\"port\":" + doh.port() + "}},\"supportedprotocols\":[\"QUIC\"],\"preferredprotocol\":\"QUIC\"}]}");
        settings.setCaptivePortalDnsServer("127.0.0.1");
        settings.setCaptivePortalDnsPort(udp.port());
        settings.setCaptivePortalUrl("http://127.0.0.1:" + probe.getAddress().getPort() + "/generate_204");
        service = Robolectric.buildService(DnsVpnService.class).create().startCommand(0, 1);
    }

    private static InetAddress address(String literal) {
        try {
            return InetAddress.getByName(literal);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends an A question for name from the device and returns the answer, or null after 10 s. */
    public DnsMessage ask(String name) throws Exception {
        byte[] query = DnsMessage.builder().setId(nextId++).setRecursionDesired(true).setQuestion(new Question(name, Record.TYPE.A)).build().toArray();
        FileDescriptor device = ShadowVpnBuilder.device;
        // The device's packet from port 40000 to the DNS address, made as the reply of the reverse way.
        new FileOutputStream(device).write(new Envelope(DNS, 53, DEVICE, 40000, null, null).buildReply(query));
        StructPollfd poll = new StructPollfd();
        poll.fd = device;
        poll.events = (short) OsConstants.POLLIN;
        if (Os.poll(new StructPollfd[] {poll}, 10_000) == 0) {
            return null;
        }
        byte[] buffer = new byte[65535];
        int length = new FileInputStream(device).read(buffer);
        return new DnsMessage(Envelope.parse(Arrays.copyOf(buffer, length), null).payload);
    }

    /** "name: address..." or "name: RCODE". */
    public static String describe(String name, DnsMessage answer) {
        if (answer == null) {
            return name + ": no answer";
        }
        if (answer.responseCode != DnsMessage.RESPONSE_CODE.NO_ERROR) {
            return name + ": " + answer.responseCode;
        }
        List<String> addresses = new ArrayList<>();
        answer.answerSection.forEach(record -> addresses.add(record.payloadData.toString()));
        return name + ": " + String.join(" ", addresses);
    }

    public void stop() {
        service.destroy();
        doh.close();
        udp.close();
        probe.stop(0);
    }
}
