package app.dns.proxy;

import app.dns.handle.ConfigSink;
import app.dns.handle.ConfigSource;
import app.dns.handle.DnsHandle;
import app.dns.handle.PacketProxy;
import app.dns.handle.ProxyConfig;

import java.util.List;

/**
 * A [PacketProxy] whose handles are the given proxy bypass handles followed by the DNS handle.
 */
public final class DnsProxyBypass extends PacketProxy {
    /**
     * Creates a new instance with the given [dnsHandle] placed after the [proxyBypassHandles].
     */
    public DnsProxyBypass(final DnsHandle dnsHandle,
                             final List<? extends DnsHandle> proxyBypassHandles,
                             final ProxyConfig config,
                             final ConfigSource configSource,
                             final ConfigSink configSink) {
        // Order matters: the bypass handles come first and the DNS handle last, so the DNS handle
        // is the final handle in the list passed to the superclass.
        super(withDnsHandle(proxyBypassHandles, dnsHandle),
                null,
                config,
                configSink,
                configSource);
    }

    /**
     * Returns a copy of the [proxyBypassHandles] with the given [dnsHandle] appended at the end.
     */
    private static List<? extends DnsHandle> withDnsHandle(
            final List<? extends DnsHandle> proxyBypassHandles,
            final DnsHandle dnsHandle) {
        // Builds a new mutable list, so the caller's list is never modified by the append below.
        final List<DnsHandle> l = kotlin.collections.CollectionsKt.toMutableList(proxyBypassHandles);
        l.add(dnsHandle);
        // Returns the result through e.s.h.j0 rather than handing out the mutable working list.
        return kotlin.collections.CollectionsKt.toList(l);
    }
}
