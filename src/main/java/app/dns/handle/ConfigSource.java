package app.dns.handle;

import org.minidns.dnsmessage.DnsMessage;

/**
 * Told of every answer sent to the device, and where it came from.
 */
public interface ConfigSource {
    void deliverResponse(DnsMessage response, Origin origin);

    /**
     * PacketProxy passes UPSTREAM for answers it relays from a server.
     */
    enum Origin {
        UPSTREAM,
        DNSHANDLE
    }
}
