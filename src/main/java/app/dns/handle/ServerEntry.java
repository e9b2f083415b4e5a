package app.dns.handle;

import java.util.ArrayList;
import java.util.List;

/**
 * A DNS service: its name, what its operator states, its servers and its capabilities.
 */
public final class ServerEntry<T extends Destination> {
    public final String name;
    public final ServerOptions options;
    public final List<ServerConfig<T>> servers;
    public final List<DnsFilter> capabilities;

    @SuppressWarnings("unchecked")
    public ServerEntry(String name, ServerOptions options, List<? extends ServerConfig> servers, List<?> capabilities) {
        this.name = name;
        this.options = options;
        // The casts are unchecked: elements are checked only when read as ServerConfig or
        // DnsFilter. Both lists are copies.
        this.servers = new ArrayList<>((List<ServerConfig<T>>) servers);
        this.capabilities = new ArrayList<>((List<DnsFilter>) capabilities);
    }
}
