package app.dns.handle;

/**
 * A protocol a DNS server speaks.
 */
public interface Protocol {
    String getName();
}
