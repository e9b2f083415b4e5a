package app.quic;

import app.dns.handle.DnsCapabilities.BlockAdsCapability;
import app.dns.handle.DnsCapabilities.BlockMaliciousCapability;
import app.dns.handle.DnsCapabilities.BlockMalwareCapability;
import app.dns.handle.DnsCapabilities.BlockPornCapability;
import app.dns.handle.DnsCapabilities.BlockTrackingCapability;
import app.dns.handle.DnsCapabilities.DnssecCapability;
import app.dns.handle.DnsCapabilities.NoCensorshipCapability;
import app.dns.handle.DnsCapabilities.PrivacyFocusedCapability;
import app.dns.handle.DnsFilter;
import app.dns.handle.OptionalFlag;
import app.dns.handle.ServerConfig;
import app.dns.handle.ServerEntry;
import app.dns.handle.ServerOptions;

import e.q_2;
import e.s.h;
import e.s.k;
import e.u.j.a.i;
import e.x.b.p_2;

import java.util.concurrent.atomic.AtomicBoolean;

@e.u.j.a.e_2(c = "com.sampledev.encrypteddnstunnelproxy.quic.KnownQuicServersKt$loadKnownQuicServers$1", f = "KnownQuicServers.kt", l = {}, m = "invokeSuspend")
public final class KnownServersLoader extends i implements p_2 {
    public final p_2<Integer, ServerEntry<QuicUpstreamAddress>, q_2> addServer;
    public final AtomicBoolean populated;

    public KnownServersLoader(p_2<? super Integer, ? super ServerEntry<QuicUpstreamAddress>, q_2> addServer, AtomicBoolean populated, e.u.d<? super KnownServersLoader> continuation) {
        super(2, (e.u.d) continuation);
        this.addServer = (p_2<Integer, ServerEntry<QuicUpstreamAddress>, q_2>) (p_2) addServer;
        this.populated = populated;
    }

    @Override
    public final e.u.d<q_2> a(Object value, e.u.d<?> continuation) {
        return (e.u.d<q_2>) (e.u.d) new KnownServersLoader(this.addServer, this.populated, (e.u.d) continuation);
    }

    @Override
    public Object h(Object scope, Object continuation) {
        return ((KnownServersLoader) a(scope, (e.u.d<?>) continuation)).j(q_2.a);
    }

    // Registers the built-in QUIC servers, then marks the server list as populated
    @Override
    public final Object j(Object result) {
        // There is no suspension point, so all servers are added in one pass.
        e.u.i.a suspended = e.u.i.a.COROUTINE_SUSPENDED;
        b.d.a.b.a.O3(result);
        // The ids are map keys in QuicUpstream.servers. Reusing one throws IllegalStateException
        // and stops the remaining registrations, leaving populated false.
        this.addServer.h(0, new ServerEntry<>("Cloudflare DNS",
                new ServerOptions(OptionalFlag.YES, OptionalFlag.YES, OptionalFlag.LIKELY_YES, OptionalFlag.YES, false, "https://developers.cloudflare.com/1.1.1.1/privacy/public-dns-resolver/", 16),
                b.d.a.b.a.H2(new ServerConfig(0, new QuicUpstreamAddress("cloudflare-dns.com", 0, null,
                        h.X(new String[]{"1.1.1.1", "1.0.0.1", "2606:4700:4700::1111", "2606:4700:4700::1001"}), 6),
                        b.d.a.b.a.H2(QuicProtocol.instance), QuicProtocol.instance, null, false, 17)), k.f));
        this.addServer.h(1, new ServerEntry<>("AdGuard DNS",
                new ServerOptions(OptionalFlag.YES, OptionalFlag.YES, OptionalFlag.UNKNOWN, OptionalFlag.UNKNOWN, false, null, 48),
                b.d.a.b.a.H2(new ServerConfig(0, new QuicUpstreamAddress("dns.adguard.com", 0, null, h.X(new String[]{"176.103.130.131", "176.103.130.130"}), 6),
                        b.d.a.b.a.H2(QuicProtocol.instance), QuicProtocol.instance, null, false, 49)),
                h.H((Object[]) new DnsFilter[]{BlockMaliciousCapability.INSTANCE, BlockAdsCapability.INSTANCE, BlockMalwareCapability.INSTANCE, DnssecCapability.INSTANCE, BlockTrackingCapability.INSTANCE})));
        this.addServer.h(2, new ServerEntry<>("AdGuard DNS Family",
                new ServerOptions(OptionalFlag.YES, OptionalFlag.YES, OptionalFlag.UNKNOWN, OptionalFlag.UNKNOWN, false, null, 48),
                b.d.a.b.a.H2(new ServerConfig(0, new QuicUpstreamAddress("dns-family.adguard.com", 0, null, h.X(new String[]{"176.103.130.132", "176.103.130.134"}), 6),
                        b.d.a.b.a.H2(QuicProtocol.instance), QuicProtocol.instance, null, false, 49)),
                h.H((Object[]) new DnsFilter[]{BlockMaliciousCapability.INSTANCE, BlockAdsCapability.INSTANCE, BlockMalwareCapability.INSTANCE, DnssecCapability.INSTANCE, BlockTrackingCapability.INSTANCE, BlockPornCapability.INSTANCE})));
        // Passing defaults 14 gives the default port 443, the default path /dns-query and no fixed
        // addresses, so the host name is resolved.
        this.addServer.h(3, new ServerEntry<>("RethinkDNS unfiltered",
                new ServerOptions(OptionalFlag.YES, OptionalFlag.YES, OptionalFlag.NO, OptionalFlag.YES, false, null, 48),
                b.d.a.b.a.H2(new ServerConfig(0, new QuicUpstreamAddress("zero.bravedns.com", 0, null, null, 14),
                        b.d.a.b.a.H2(QuicProtocol.instance), QuicProtocol.instance, null, false, 49)),
                h.H((Object[]) new DnsFilter[]{PrivacyFocusedCapability.INSTANCE, NoCensorshipCapability.INSTANCE})));
        this.addServer.h(4, new ServerEntry<>("RethinkDNS",
                new ServerOptions(OptionalFlag.YES, OptionalFlag.YES, OptionalFlag.NO, OptionalFlag.YES, false, null, 48),
                b.d.a.b.a.H2(new ServerConfig(0, new QuicUpstreamAddress("free.bravedns.com", 0, null, null, 14),
                        b.d.a.b.a.H2(QuicProtocol.instance), QuicProtocol.instance, null, false, 49)),
                h.H((Object[]) new DnsFilter[]{NoCensorshipCapability.INSTANCE, BlockAdsCapability.INSTANCE, BlockMalwareCapability.INSTANCE, BlockMaliciousCapability.INSTANCE, PrivacyFocusedCapability.INSTANCE})));
        this.addServer.h(5, new ServerEntry<>("Cloudflare Security",
                new ServerOptions(OptionalFlag.YES, OptionalFlag.YES, OptionalFlag.LIKELY_YES, OptionalFlag.YES, false, "https://developers.cloudflare.com/1.1.1.1/privacy/public-dns-resolver/", 16),
                b.d.a.b.a.H2(new ServerConfig(0, new QuicUpstreamAddress("security.cloudflare-dns.com", 0, null, h.X(new String[]{"1.1.1.2", "1.0.0.2", "2606:4700:4700::1112", "2606:4700:4700::1002"}), 6),
                        b.d.a.b.a.H2(QuicProtocol.instance), QuicProtocol.instance, null, false, 17)),
                b.d.a.b.a.H2(NoCensorshipCapability.INSTANCE)));
        // Set last, so waiters in withServers see every entry registered above.
        this.populated.set(true);
        return q_2.a;
    }
}
