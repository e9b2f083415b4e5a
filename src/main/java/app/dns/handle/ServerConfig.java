package app.dns.handle;

import java.util.ArrayList;
import java.util.List;

/**
 * One server of a DNS service: its address and the protocols it speaks there.
 */
public final class ServerConfig<T extends Destination> {
    public final int priority;
    public final T address;
    public final List<Protocol> supportedProtocols;
    public final Protocol preferredProtocol;
    public final String physicalLocation;
    public final boolean experimental;

    public ServerConfig(int priority, T address, List<? extends Protocol> supportedProtocols, Protocol preferredProtocol,
            String physicalLocation, boolean experimental) {
        this.priority = priority;
        this.address = address;
        // Copied, so later changes to the passed list are not seen.
        this.supportedProtocols = new ArrayList<>(supportedProtocols);
        this.preferredProtocol = preferredProtocol;
        this.physicalLocation = physicalLocation;
        this.experimental = experimental;
    }

    /** Bit 1 of mask defaults the priority to 1, 16 the location to null, 32 experimental to false. */
    public ServerConfig(int priority, T address, List<? extends Protocol> supportedProtocols, Protocol preferredProtocol,
            String physicalLocation, boolean experimental, int mask) {
        // A set bit replaces the argument: mask 1 gives priority 1, and mask 32 forces
        // experimental to false.
        this((mask & 1) != 0 ? 1 : priority, address, supportedProtocols, preferredProtocol,
                (mask & 16) != 0 ? null : physicalLocation, (mask & 32) == 0 && experimental);
    }
}
