/*
 * Starts DNS redirection on every start command, in one of two modes chosen by the settings: a UDP
 * DNS server bound to a configured address and port, or a VPN interface whose tunnel controller
 * handles packets sent to the DNS address. Both modes share one upstream handle built from the
 * settings' server JSON and the same two bypass handles, one for no connection and one for a
 * captive portal. Anything an earlier start left running is stopped first, so repeated start
 * commands replace rather than stack, and the same stop runs when the service is destroyed.
 */
package com.velvanix.smokescreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.dns.handle.CaptivePortalUdpHandle;
import app.dns.handle.Destination;
import app.dns.handle.DnsHandle;
import app.dns.handle.NoConnectionDnsHandle;
import app.dns.handle.ServerConfig;
import app.dns.handle.ServerEntry;
import app.dns.proxy.BypassDnsHandle;
import app.dns.proxy.DnsProxyBypass;
import app.dns.proxy.VpnLogger;
import app.proxy.net.TrafficStats;
import app.proxy.net.TunnelController;
import app.proxy.net.VpnSocketProtector;
import app.proxy.upstream.Engine;
import app.quic.HttpsUpstream;
import app.quic.QuicUpstream;
import app.quic.QuicUpstreamAddress;
import app.settings.AppSettings;
import app.settings.SettingsStore;
import app.ui.list.LocaleContextWrapper;

import com.velvanix.dnstunnelproxy.json.DnsServerInformationTypeAdapter;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.GlobalScope;

/**
 * The app's VPN service: routes the device's DNS traffic into a tunnel whose packet proxy answers
 * it by DNS-over-HTTPS, with SERVFAIL while offline and a bypass to the network's DNS server while
 * a captive portal blocks the way. In DNS-server mode the same handles serve DNS clients over UDP.
 */
public class DnsVpnService extends VpnService {
    private static final String TAG = "DnsVpnService";
    /** The interface's address, and the DNS server address the device is given; only DNS is routed. */
    public static final String INTERFACE_ADDRESS = "10.111.222.1";
    public static final String DNS_ADDRESS = "10.111.222.2";
    /**
     * Passed to HttpsUpstream as its timeout argument: five seconds.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    /**
     * Non-null only in VPN mode, from a successful start until stop(), which stops it and resets
     * it to null.
     */
    TunnelController tunnel;
    /**
     * Non-null in DNS-server mode from the moment it is built until stop(); stop() takes null to
     * mean no server is running, so it is assigned before start() can fail.
     */
    BypassDnsHandle dnsServer;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context lookup of the service goes through the wrapper that
        // LocaleContextWrapper.wrap builds from newBase.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, newBase));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without this, a second start command would overwrite the tunnel or server field while
        // the old one kept running, and nothing would stop it.
        stop();
        SettingsStore settings = AppSettings.get(this);
        // One upstream serves both modes; upstreamServers falls back to a default server when the
        // settings give none.
        DnsHandle upstream = new HttpsUpstream(upstreamServers(settings), CONNECT_TIMEOUT_MILLIS, new Engine());
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // REPLY_SERVFAIL answers questions asked while offline with SERVFAIL; the proxy test shows
        // the other behaviors leave the device without a reply.
        NoConnectionDnsHandle noConnection = new NoConnectionDnsHandle(connectivity, NoConnectionDnsHandle.Behavior.REPLY_SERVFAIL,
                null, null, GlobalScope.INSTANCE);
        String captiveTarget = settings.getCaptivePortalDnsServer();
        String probeUrl = settings.getCaptivePortalUrl();
        // The address is a supplier that the handle calls, so without a configured server it
        // follows the current active network. It throws IllegalArgumentException for an unparsable
        // configured address and IllegalStateException when the network lists no DNS server.
        CaptivePortalUdpHandle captivePortal = new CaptivePortalUdpHandle(
                () -> captiveTarget != null ? literal(captiveTarget) : networkDnsServer(connectivity),
                settings.getCaptivePortalDnsPort(), probeUrl, 0, 0, 0, 0, (probeUrl == null ? 4 : 0) | 0x78);
        // DnsProxyBypass lists these in the given order ahead of the upstream, as the proxy test
        // checks, so the no-connection handle comes before the captive-portal one.
        List<DnsHandle> bypasses = List.of(noConnection, captivePortal);
        // The one logger fills both logger arguments of each start call.
        VpnLogger logger = new VpnLogger(this);
        VpnSocketProtector protector = new VpnSocketProtector(this);
        TrafficStats trafficStats = new TrafficStats(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xFFF);
        try {
            // DNS-server mode creates no VPN interface: the server binds the configured address
            // and port and answers UDP clients directly.
            if (settings.getDnsServerMode()) {
                dnsServer = new BypassDnsHandle(upstream, bypasses, null, null, null,
                        literal(settings.getDnsServerAddress()), settings.getDnsServerPort());
                dnsServer.start(protector, trafficStats, logger, logger);
            } else {
                // Only DNS_ADDRESS/32 is routed into the interface, so other traffic keeps its
                // normal path while the device's DNS server points into the tunnel.
                Builder builder = new Builder().setSession("Smokescreen").addAddress(INTERFACE_ADDRESS, 24)
                        .addDnsServer(DNS_ADDRESS).addRoute(DNS_ADDRESS, 32);
                // The app's own sockets stay outside the VPN.
                builder.addDisallowedApplication(getPackageName());
                ParcelFileDescriptor device = builder.establish();
                tunnel = new TunnelController(new DnsProxyBypass(upstream, bypasses, null, null, null), trafficStats, protector, logger, logger);
                // The one descriptor is both the tunnel's input side and its output side.
                tunnel.start(device, device);
            }
        } catch (IOException | PackageManager.NameNotFoundException e) {
            // Any start failure ends the service rather than leaving it half running; stopSelf
            // leads to onDestroy, whose stop() releases whatever was built before the failure.
            Log.e(TAG, "Could not start", e);
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed, and the restart
        // runs onStartCommand again, which rebuilds everything from the settings.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    /**
     * Each field is stopped at most once and then cleared, so a call with nothing running does
     * nothing.
     */
    private void stop() {
        if (tunnel != null) {
            tunnel.stop2();
            tunnel = null;
        }
        if (dnsServer != null) {
            try {
                dnsServer.stop();
            } catch (InterruptedException e) {
                // Restores the interrupt that waiting for the server swallowed, so code further up
                // the thread still sees it; the field is cleared either way.
                Thread.currentThread().interrupt();
            }
            dnsServer = null;
        }
    }

    /** The servers of the settings' server JSON, else those of known server 0. */
    private static List<QuicUpstreamAddress> upstreamServers(SettingsStore settings) {
        // Only QUIC upstream addresses are kept; servers with any other address type are skipped
        // without a log entry.
        List<QuicUpstreamAddress> addresses = new ArrayList<>();
        String json = settings.getServerJson();
        if (json != null) {
            try {
                ServerEntry<Destination> entry = new DnsServerInformationTypeAdapter().fromJson(json);
                // A null parse result counts as an entry with no servers.
                for (ServerConfig<Destination> server : entry == null ? List.<ServerConfig<Destination>>of() : entry.servers) {
                    if (server.address instanceof QuicUpstreamAddress) {
                        addresses.add((QuicUpstreamAddress) server.address);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Logged only; control falls through to the default below.
                Log.e(TAG, "Unreadable server information, using the default server", e);
            }
        }
        // Empty covers missing JSON, unreadable JSON and JSON with no QUIC addresses alike.
        if (addresses.isEmpty()) {
            // Takes the address of the first server in the first entry that the registry passes to
            // the lambda.
            addresses.add(QuicUpstream.serverRegistry.withServers(-1, servers -> servers.get(0).servers.get(0).address));
        }
        return addresses;
    }

    /**
     * For a numeric address getByName only parses it, while a host name would start a lookup.
     * Failure becomes an unchecked IllegalArgumentException, so the method can also be used inside
     * the supplier lambda.
     */
    private static InetAddress literal(String address) {
        try {
            return InetAddress.getByName(address);
        } catch (IOException e) {
            throw new IllegalArgumentException("Not an address: " + address, e);
        }
    }

    /**
     * Throws IllegalStateException when there is no active network, no link properties or an empty
     * server list; otherwise it returns the first listed server.
     */
    private static InetAddress networkDnsServer(ConnectivityManager connectivity) {
        Network network = connectivity.getActiveNetwork();
        LinkProperties properties = network == null ? null : connectivity.getLinkProperties(network);
        if (properties == null || properties.getDnsServers().isEmpty()) {
            throw new IllegalStateException("The network has no DNS server");
        }
        return properties.getDnsServers().get(0);
    }
}
