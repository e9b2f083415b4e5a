/*
 * Parses server information JSON into a ServerEntry through static readers that each consume
 * exactly one JSON value. read walks the top-level object with readObject and sends each key to a
 * field reader. The helper readers store their results in Ref holders that read checks after the
 * walk. Any value that does not fit goes through malformed, which throws in strict mode and
 * otherwise skips the value, so the reader stays on the next key or element. Checked IOExceptions
 * pass through the Kotlin function types unchecked by way of sneakyThrow.
 */
package com.velvanix.dnstunnelproxy.json;

import app.dns.handle.Destination;
import app.dns.handle.DnsFilter;
import app.dns.handle.OptionalFlag;
import app.dns.handle.Protocol;
import app.dns.handle.ServerConfig;
import app.dns.handle.ServerEntry;
import app.dns.handle.ServerOptions;
import app.quic.QuicProtocol;
import app.quic.QuicUpstreamAddress;
import app.server.json.ServerEntryReader;
import app.server.json.ServerInfoReader;
import app.server.json.ServerPropertyReader;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * Reads a DNS server information JSON:
 * {"name", "specification": {flags, "experimental", "privacypolicyurl"}, "servers": [...],
 * "capabilities": [{"name", "description"}]}. In strict mode a missing or malformed field throws
 * with its JSON path; otherwise the incomplete part is dropped.
 */
public class DnsServerInformationTypeAdapter extends TypeAdapter<ServerEntry<Destination>> {
    /** Protocols by name. */
    public static final Map<String, Protocol> protocols = new ConcurrentHashMap<>();

    static {
        // Keys are protocol names; readProtocol upper-cases the JSON text before looking it up.
        protocols.put(QuicProtocol.instance.getName(), QuicProtocol.instance);
        // Loading QuicUpstreamAddress registers its decoder for the "QuicUpstreamAddress" token.
        Object load = QuicUpstreamAddress.NONE;
    }

    /**
     * Fixed for each adapter; it chooses throwing over skipping for malformed values, unknown
     * flags or protocols, and a missing name or empty server list.
     */
    public final boolean strict;

    /**
     * Lenient unless asked otherwise.
     */
    public DnsServerInformationTypeAdapter() {
        this(false);
    }

    public DnsServerInformationTypeAdapter(boolean strict) {
        this.strict = strict;
    }

    /**
     * Must be called before the bad value is consumed: skipValue then consumes it, so the caller's
     * loop resumes at the next name or element.
     */
    private static void malformed(DnsServerInformationTypeAdapter adapter, JsonReader reader, String what) throws IOException {
        if (adapter.strict) {
            throw new IllegalArgumentException(what + " at " + reader.getPath());
        }
        reader.skipValue();
    }

    /** Calls onField with each key of an object; onField reads the value. A null is skipped. */
    public static void readObject(DnsServerInformationTypeAdapter adapter, JsonReader reader, boolean unused, Function1<? super String, ?> onField, int mask) {
        // Each onField call must consume exactly one value, or the next nextName fails; unused and
        // mask are ignored.
        try {
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                // A JSON null counts as absent and is consumed without report, even in strict
                // mode.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                } else {
                    malformed(adapter, reader, "Expected an object");
                }
                return;
            }
            reader.beginObject();
            while (reader.hasNext()) {
                onField.invoke(reader.nextName());
            }
            reader.endObject();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Calls onElement once for each element of an array; onElement reads it. A null is skipped. */
    public static void readArray(DnsServerInformationTypeAdapter adapter, JsonReader reader, boolean unused, Function0<?> onElement, int mask) {
        try {
            if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                } else {
                    malformed(adapter, reader, "Expected an array");
                }
                return;
            }
            reader.beginArray();
            while (reader.hasNext()) {
                // Each onElement call must consume exactly one element; one that consumes nothing
                // leaves hasNext true forever.
                onElement.invoke();
            }
            reader.endArray();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** A boolean, or the text "true"/"false"; otherwise the default. Bit 2 of mask defaults it to false. */
    public static boolean readBoolean(DnsServerInformationTypeAdapter adapter, JsonReader reader, boolean defaultValue, int mask) {
        // Bit 2 drops the default: readBoolean(a, r, true, 2) falls back to false, while mask 0
        // falls back to defaultValue.
        boolean fallback = (mask & 2) == 0 && defaultValue;
        try {
            JsonToken token = reader.peek();
            if (token == JsonToken.BOOLEAN) {
                return reader.nextBoolean();
            }
            if (token == JsonToken.STRING) {
                String text = reader.nextString();
                if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                    // parseBoolean ignores case, so "TRUE" gives true.
                    return Boolean.parseBoolean(text);
                }
                // The string is already consumed, so strict mode throws here rather than through
                // malformed, which would skip the following value.
                if (adapter.strict) {
                    throw new IllegalArgumentException("Expected a boolean at " + reader.getPath());
                }
                return fallback;
            }
            // Numbers, objects, arrays and null end here; in lenient mode they are skipped and the
            // fallback is returned.
            malformed(adapter, reader, "Expected a boolean");
            return fallback;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** A flag by name in any case; otherwise the default. Bit 2 of mask defaults it to UNKNOWN. */
    public static OptionalFlag readOptionalFlag(DnsServerInformationTypeAdapter adapter, JsonReader reader, OptionalFlag defaultValue, int mask) {
        OptionalFlag fallback = (mask & 2) != 0 ? OptionalFlag.UNKNOWN : defaultValue;
        try {
            if (reader.peek() == JsonToken.STRING) {
                String text = reader.nextString();
                try {
                    // Locale.ROOT keeps the upper-casing independent of the device language, so
                    // "yes" always looks up YES.
                    return OptionalFlag.valueOf(text.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException unknown) {
                    // Thrown directly because the text is already consumed.
                    if (adapter.strict) {
                        throw new IllegalArgumentException("Unknown flag " + text + " at " + reader.getPath());
                    }
                    return fallback;
                }
            }
            malformed(adapter, reader, "Expected a flag");
            return fallback;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** A protocol by name; null when unknown. */
    public static Protocol readProtocol(DnsServerInformationTypeAdapter adapter, JsonReader reader) {
        try {
            if (reader.peek() == JsonToken.STRING) {
                String name = reader.nextString();
                // A name whose upper-cased form is not a key gives null, which lenient callers
                // receive as the result.
                Protocol protocol = protocols.get(name.toUpperCase(Locale.ROOT));
                if (protocol == null && adapter.strict) {
                    throw new IllegalArgumentException("Unknown protocol " + name + " at " + reader.getPath());
                }
                return protocol;
            }
            malformed(adapter, reader, "Expected a protocol");
            return null;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public ServerEntry<Destination> read(JsonReader reader) throws IOException {
        // Ref holders let the key lambda and the helper readers assign results that read inspects
        // after the walk.
        Ref.ObjectRef<String> name = new Ref.ObjectRef<>();
        Ref.ObjectRef<OptionalFlag> isFree = new Ref.ObjectRef<>();
        Ref.ObjectRef<OptionalFlag> usableWithoutLogin = new Ref.ObjectRef<>();
        Ref.ObjectRef<OptionalFlag> tracksUsers = new Ref.ObjectRef<>();
        Ref.ObjectRef<OptionalFlag> usesAnycast = new Ref.ObjectRef<>();
        Ref.BooleanRef experimental = new Ref.BooleanRef();
        Ref.ObjectRef<String> privacyPolicyUrl = new Ref.ObjectRef<>();
        Ref.ObjectRef<List<ServerConfig<Destination>>> servers = new Ref.ObjectRef<>();
        // Both lists start empty, so a missing "servers" key leaves an empty list rather than
        // null.
        servers.element = new ArrayList<>();
        Ref.ObjectRef<List<DnsFilter>> capabilities = new Ref.ObjectRef<>();
        capabilities.element = new ArrayList<>();
        readObject(this, reader, false, (String key) -> {
            try {
                switch (key) {
                    case "name":
                        // A non-string name leaves null, and that value, still unread, goes to
                        // malformed to be skipped or reported.
                        name.element = reader.peek() == JsonToken.STRING ? reader.nextString() : null;
                        if (name.element == null) {
                            malformed(this, reader, "Expected a name");
                        }
                        break;
                    case "specification":
                        // The specification object's keys go to ServerPropertyReader, which is
                        // given the flag holders and the same reader.
                        readObject(this, reader, false, new ServerPropertyReader(isFree, this, reader, usableWithoutLogin, tracksUsers,
                                usesAnycast, experimental, privacyPolicyUrl), 2);
                        break;
                    case "servers":
                        readArray(this, reader, false, new ServerInfoReader(this, reader, servers), 2);
                        break;
                    case "capabilities":
                        readArray(this, reader, false, new ServerEntryReader(this, reader, capabilities), 2);
                        break;
                    default:
                        // Unknown keys are skipped whole, nested values included, in both modes.
                        reader.skipValue();
                }
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return Unit.INSTANCE;
        }, 2);
        // Checked after the whole object is read, so getPath then points past it; an empty
        // "servers" array fails the same way as a missing one.
        if (name.element == null || servers.element.isEmpty()) {
            if (strict) {
                throw new IllegalArgumentException((name.element == null ? "Name missing" : "No servers") + " at " + reader.getPath());
            }
            return null;
        }
        // Each flag left null sets its bit (1 isFree, 2 usableWithoutLogin, 4 tracksUsers, 8
        // usesAnycast); e.g. reading only isFree and tracksUsers gives 2 | 8 = 10. experimental
        // stays false when absent.
        ServerOptions options = new ServerOptions(isFree.element, usableWithoutLogin.element, tracksUsers.element, usesAnycast.element,
                experimental.element, privacyPolicyUrl.element, (isFree.element == null ? 1 : 0) | (usableWithoutLogin.element == null ? 2 : 0)
                        | (tracksUsers.element == null ? 4 : 0) | (usesAnycast.element == null ? 8 : 0));
        return new ServerEntry<>(name.element, options, servers.element, capabilities.element);
    }

    /** Server information is only read. */
    @Override
    public void write(JsonWriter writer, ServerEntry<Destination> value) {
        throw new UnsupportedOperationException("Server information is only read");
    }

    /**
     * The cast to E is erased, so the original exception is rethrown unchanged. Java infers E as
     * an unchecked type at each call site, letting IOException leave lambdas that don't declare
     * it; written as throw sneakyThrow(e) so the compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
