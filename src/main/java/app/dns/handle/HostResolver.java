package app.dns.handle;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The addresses of a host: a given address, fixed address literals, or else a lookup of the name.
 */
public final class HostResolver {
    public final String host;
    public final List<String> fixedAddresses;
    public final InetAddress address;

    public HostResolver(InetAddress address) {
        // host is the literal form of the address, and resolve never looks it up.
        this.host = address.getHostAddress();
        this.fixedAddresses = new ArrayList<>();
        this.address = address;
    }

    public HostResolver(String host, Collection<String> fixedAddresses) {
        this.host = host;
        // Copied, so later changes to the caller's collection are not seen.
        this.fixedAddresses = fixedAddresses == null ? new ArrayList<>() : new ArrayList<>(fixedAddresses);
        this.address = null;
    }

    /** The addresses of the enabled families; empty when the name cannot be resolved. */
    public List<InetAddress> resolve(boolean ipv4, boolean ipv6) {
        List<InetAddress> all = new ArrayList<>();
        try {
            // Precedence: the given address, then the literals, then a lookup of host.
            if (address != null) {
                all.add(address);
            } else if (!fixedAddresses.isEmpty()) {
                for (String literal : fixedAddresses) {
                    all.add(InetAddress.getByName(literal));
                }
            } else {
                all.addAll(List.of(InetAddress.getAllByName(host)));
            }
        } catch (UnknownHostException e) {
            // One literal that fails to resolve empties the whole result, not only its own entry.
            return new ArrayList<>();
        }
        List<InetAddress> result = new ArrayList<>();
        for (InetAddress candidate : all) {
            // Filtering can leave the list empty even when resolution succeeded, e.g. an IPv6-only
            // host with ipv6 false.
            if ((ipv4 && candidate instanceof Inet4Address) || (ipv6 && candidate instanceof Inet6Address)) {
                result.add(candidate);
            }
        }
        return result;
    }

    /** resolve with Kotlin's default mask: bit 1 sets ipv4, bit 2 ipv6. */
    public static List<InetAddress> resolve$default(HostResolver resolver, boolean ipv4, boolean ipv6, int mask, Object unused) {
        // A set bit forces that family on.
        return resolver.resolve((mask & 1) != 0 || ipv4, (mask & 2) != 0 || ipv6);
    }
}
