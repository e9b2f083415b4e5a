/*
 * Coroutine body that fills the shared server table with six built-in upstream entries, ids 0
 * through 5, each with one address reached over QuicProtocol. QuicUpstream's static initializer
 * launches it once in the global scope. It passes a callback that stores entries in
 * QuicUpstream.servers, plus the serversPopulated flag that ServerRegistry.withServers polls
 * before reading the table. invoke builds a fresh copy through create, then runs invokeSuspend,
 * which adds the entries without suspending and sets the flag last.
 */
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

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.concurrent.atomic.AtomicBoolean;

@DebugMetadata(c = "com.sampledev.encrypteddnstunnelproxy.quic.KnownQuicServersKt$loadKnownQuicServers$1", f = "KnownQuicServers.kt", l = {}, m = "invokeSuspend")
public final class KnownServersLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    // Receives each entry with its numeric id; the reference QuicUpstream passes stores it in the
    // static servers map and throws IllegalStateException for an id already present.
    public final Function2<Integer, ServerEntry<QuicUpstreamAddress>, Unit> addServer;
    // Same object as QuicUpstream.serversPopulated; setting it releases callers waiting in
    // ServerRegistry.withServers.
    public final AtomicBoolean populated;

    public KnownServersLoader(Function2<? super Integer, ? super ServerEntry<QuicUpstreamAddress>, Unit> addServer, AtomicBoolean populated, Continuation<? super KnownServersLoader> continuation) {
        super(2, (Continuation) continuation);
        this.addServer = (Function2<Integer, ServerEntry<QuicUpstreamAddress>, Unit>) (Function2) addServer;
        this.populated = populated;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        // The incoming value is ignored; the copy keeps the same callback and flag, so whichever
        // instance runs writes to the same table.
        return (Continuation<Unit>) (Continuation) new KnownServersLoader(this.addServer, this.populated, (Continuation) continuation);
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        // Runs a fresh copy built by create, with Unit as the resume value; the body never
        // suspends, so this returns Unit once every entry is added.
        return ((KnownServersLoader) (Object) create(scope, (Continuation<?>) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // Registers the built-in QUIC servers, then marks the server list as populated
    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown here, before any entry is added, so the flag stays
        // false.
        ResultKt.throwOnFailure(result);
        // Address defaults 6 sets bits 2 and 4: port 443 and path "/dns-query" replace the passed
        // 0 and null, while the four fixed IP addresses are kept. This entry carries an empty
        // filter list.
        this.addServer.invoke(0, new ServerEntry<>("Cloudflare DNS",
                new ServerOptions(OptionalFlag.YES, OptionalFlag.YES, OptionalFlag.LIKELY_YES, OptionalFlag.YES, false, "https://developers.cloudflare.com/1.1.1.1/privacy/public-dns-resolver/", 16),
                CollectionsKt.listOf(new ServerConfig(0, new QuicUpstreamAddress("cloudflare-dns.com", 0, null,
                        SetsKt.setOf(new String[]{"1.1.1.1", "1.0.0.1", "2606:4700:4700::1111", "2606:4700:4700::1001"}), 6),
                        CollectionsKt.listOf(QuicProtocol.instance), QuicProtocol.instance, null, false, 17)), EmptyList.INSTANCE));
        // Ids must differ across calls, since a reused id makes the callback throw and the loader
        // stops before the flag is set.
        this.addServer.invoke(1, new ServerEntry<>("AdGuard DNS",
                new ServerOptions(OptionalFlag.YES, OptionalFlag.YES, OptionalFlag.UNKNOWN, OptionalFlag.UNKNOWN, false, null, 48),
                CollectionsKt.listOf(new ServerConfig(0, new QuicUpstreamAddress("dns.adguard.com", 0, null, SetsKt.setOf(new String[]{"176.103.130.131", "176.103.130.130"}), 6),
                        CollectionsKt.listOf(QuicProtocol.instance), QuicProtocol.instance, null, false, 49)),
                CollectionsKt.listOf((Object[]) new DnsFilter[]{BlockMaliciousCapability.INSTANCE, BlockAdsCapability.INSTANCE, BlockMalwareCapability.INSTANCE, DnssecCapability.INSTANCE, BlockTrackingCapability.INSTANCE})));
        // Same option and config codes as the entry above with its own host and addresses; the
        // filter list repeats that one and adds BlockPornCapability.
        this.addServer.invoke(2, new ServerEntry<>("AdGuard DNS Family",
                new ServerOptions(OptionalFlag.YES, OptionalFlag.YES, OptionalFlag.UNKNOWN, OptionalFlag.UNKNOWN, false, null, 48),
                CollectionsKt.listOf(new ServerConfig(0, new QuicUpstreamAddress("dns-family.adguard.com", 0, null, SetsKt.setOf(new String[]{"176.103.130.132", "176.103.130.134"}), 6),
                        CollectionsKt.listOf(QuicProtocol.instance), QuicProtocol.instance, null, false, 49)),
                CollectionsKt.listOf((Object[]) new DnsFilter[]{BlockMaliciousCapability.INSTANCE, BlockAdsCapability.INSTANCE, BlockMalwareCapability.INSTANCE, DnssecCapability.INSTANCE, BlockTrackingCapability.INSTANCE, BlockPornCapability.INSTANCE})));
        // Defaults 14 adds bit 8 to 6, so the address keeps no fixed IP set and only the host name
        // describes the server.
        this.addServer.invoke(3, new ServerEntry<>("RethinkDNS unfiltered",
                new ServerOptions(OptionalFlag.YES, OptionalFlag.YES, OptionalFlag.NO, OptionalFlag.YES, false, null, 48),
                CollectionsKt.listOf(new ServerConfig(0, new QuicUpstreamAddress("zero.bravedns.com", 0, null, null, 14),
                        CollectionsKt.listOf(QuicProtocol.instance), QuicProtocol.instance, null, false, 49)),
                CollectionsKt.listOf((Object[]) new DnsFilter[]{PrivacyFocusedCapability.INSTANCE, NoCensorshipCapability.INSTANCE})));
        this.addServer.invoke(4, new ServerEntry<>("RethinkDNS",
                new ServerOptions(OptionalFlag.YES, OptionalFlag.YES, OptionalFlag.NO, OptionalFlag.YES, false, null, 48),
                CollectionsKt.listOf(new ServerConfig(0, new QuicUpstreamAddress("free.bravedns.com", 0, null, null, 14),
                        CollectionsKt.listOf(QuicProtocol.instance), QuicProtocol.instance, null, false, 49)),
                CollectionsKt.listOf((Object[]) new DnsFilter[]{NoCensorshipCapability.INSTANCE, BlockAdsCapability.INSTANCE, BlockMalwareCapability.INSTANCE, BlockMaliciousCapability.INSTANCE, PrivacyFocusedCapability.INSTANCE})));
        // Same option codes as the first entry but a different host and addresses, and only
        // NoCensorshipCapability as a filter.
        this.addServer.invoke(5, new ServerEntry<>("Cloudflare Security",
                new ServerOptions(OptionalFlag.YES, OptionalFlag.YES, OptionalFlag.LIKELY_YES, OptionalFlag.YES, false, "https://developers.cloudflare.com/1.1.1.1/privacy/public-dns-resolver/", 16),
                CollectionsKt.listOf(new ServerConfig(0, new QuicUpstreamAddress("security.cloudflare-dns.com", 0, null, SetsKt.setOf(new String[]{"1.1.1.2", "1.0.0.2", "2606:4700:4700::1112", "2606:4700:4700::1002"}), 6),
                        CollectionsKt.listOf(QuicProtocol.instance), QuicProtocol.instance, null, false, 17)),
                CollectionsKt.listOf(NoCensorshipCapability.INSTANCE)));
        // Set after the last add, so a waiter in withServers with no time limit reads all six
        // entries.
        this.populated.set(true);
        return Unit.INSTANCE;
    }
}
