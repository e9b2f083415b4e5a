package app.dns.handle;

/**
 * Local resolver slot of the packet proxy.
 */
public interface ConfigSink {
}
