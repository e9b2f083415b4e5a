/*
 * Builds a DnsProxy whose handle list is the supplied bypass handles followed by the main DNS
 * handle, and hands the config, source, sink, bind address and UDP flag to the parent.
 */
package app.dns.proxy;

import app.dns.handle.ConfigSink;
import app.dns.handle.ConfigSource;
import app.dns.handle.DnsHandle;
import com.example.handle.DnsProxy;
import app.dns.handle.ProxyConfig;

import kotlin.collections.CollectionsKt;

import java.net.InetAddress;
import java.util.List;

public final class BypassDnsHandle extends DnsProxy {
    public BypassDnsHandle(DnsHandle dnsHandle, List<? extends DnsHandle> proxyBypassHandles, ProxyConfig proxyConfig, ConfigSource activeSource, ConfigSink activeConfigSink, InetAddress bindAddress, int enableUdp) {
        super(CollectionsKt.toList(bypassWithDns(dnsHandle, proxyBypassHandles)), null, proxyConfig, activeConfigSink, activeSource, bindAddress, enableUdp);
    }

    // The bypass handles followed by the DNS handle itself
    private static List<DnsHandle> bypassWithDns(DnsHandle dnsHandle, List<? extends DnsHandle> proxyBypassHandles) {
        // toMutableList makes a fresh list, so appending the DNS handle leaves the caller's list
        // untouched.
        List<DnsHandle> handles = CollectionsKt.toMutableList(proxyBypassHandles);
        handles.add(dnsHandle);
        return handles;
    }
}
