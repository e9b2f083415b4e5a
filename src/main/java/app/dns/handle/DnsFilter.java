package app.dns.handle;

/**
 * A capability a DNS server advertises, such as blocking ads.
 */
public interface DnsFilter {
    String getName();

    String getDescription();
}
