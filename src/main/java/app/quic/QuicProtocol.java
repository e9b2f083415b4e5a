/*
 * Singleton protocol descriptor; its name is the one held by its Logger tag, built with "QUIC".
 */
package app.quic;

import app.dns.handle.Protocol;
import app.proxy.upstream.Logger;

public final class QuicProtocol implements Protocol {
    public final Logger tag;
    public static final QuicProtocol instance;

    @Override
    public String getName() {
        return this.tag.name;
    }

    public QuicProtocol() {
        this.tag = new Logger("QUIC");
    }

    static {
        instance = new QuicProtocol();
    }
}
