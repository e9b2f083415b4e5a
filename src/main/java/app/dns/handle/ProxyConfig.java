package app.dns.handle;

/**
 * Cache slot of the packet proxy.
 */
public interface ProxyConfig {
}
