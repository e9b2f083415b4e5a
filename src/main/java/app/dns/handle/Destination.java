package app.dns.handle;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function1;

/**
 * Where a question is sent: a host and a port. Subclasses carry more, and are read from JSON by the
 * decoder registered under their type token.
 */
public class Destination {
    public static final Map<String, Function1<JsonReader, ? extends Destination>> decoders = new ConcurrentHashMap<>();
    /** There is no companion instance; this is always null. */
    public static final Destination Companion = null;

    public final HostResolver host;
    public final int port;

    public Destination(HostResolver host, int port) {
        this.host = host;
        this.port = port;
    }

    public Destination(InetAddress address, int port) {
        this(new HostResolver(address), port);
    }

    /** The third argument is unused, whatever the mask says. */
    public Destination(InetAddress address, int port, Object unused, int mask) {
        this(address, port);
    }

    public String getTypeToken() {
        return "Destination";
    }

    /** Decodes the value with the decoder of the type token; an unknown token skips it and gives null. */
    public static Destination fromJson(String typeToken, JsonReader reader) {
        // A null token counts as unknown, since ConcurrentHashMap rejects null keys.
        Function1<JsonReader, ? extends Destination> decoder = typeToken == null ? null : decoders.get(typeToken);
        if (decoder == null) {
            try {
                // Skipping leaves the reader after the unknown value, so reading of the enclosing
                // JSON can go on.
                reader.skipValue();
            } catch (IOException e) {
                // Rethrows the IOException unchecked, since the decoder's function type declares
                // no checked exceptions.
                throw sneakyThrow(e);
            }
            return null;
        }
        return decoder.invoke(reader);
    }

    @SuppressWarnings("unchecked")
    protected static <E extends Throwable> E sneakyThrow(Throwable thrown) throws E {
        // The cast is unchecked, so the original Throwable leaves unchanged.
        throw (E) thrown;
    }
}
