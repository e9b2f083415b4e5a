package app.proxy.upstream;

import app.dns.handle.Destination;
import app.dns.handle.HostResolver;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An HTTPS upstream: host, port and URL path, with fixed addresses of the host when known.
 */
public class UpstreamAddress extends Destination {
    /** There is no companion instance; this is always null. */
    public static final UpstreamAddress COMPANION = null;

    public final String host;
    public final String urlPath;
    public final List<String> addresses;

    /** Bit 2 of mask defaults the port to 443, 4 the path to "/dns-query", 8 to no addresses. */
    public UpstreamAddress(String host, int port, String urlPath, Collection<String> addresses, Object unused, int mask) {
        // Bit 8 gives the resolver null instead of the given addresses. Mask 6 gives port 443 and
        // "/dns-query" whatever port and urlPath were passed.
        super(new HostResolver(host, (mask & 8) != 0 ? null : addresses), (mask & 2) != 0 ? 443 : port);
        this.host = host;
        this.urlPath = (mask & 4) != 0 ? "/dns-query" : urlPath;
        // The addresses are copied into a new list, so later changes to the passed collection
        // don't reach this object. A null collection gives an empty list.
        this.addresses = (mask & 8) != 0 || addresses == null ? new ArrayList<>() : new ArrayList<>(addresses);
    }

    /** https://host[:port]/path; the port is left out when it is 443, unless withPort is set. */
    public String buildUrl(boolean withPort) {
        return "https://" + host + (withPort || port != 443 ? ":" + port : "") + urlPath;
    }

    @Override
    public String getTypeToken() {
        return "UpstreamAddress";
    }

    @Override
    public String toString() {
        return "UpstreamAddress(host=" + host + ", port=" + port + ", addresses=" + addresses + ")";
    }

    /** Reads {host, port, urlpath, addresses}; null when there is no host. */
    public static UpstreamAddress fromJson(JsonReader reader) {
        try {
            String host = null;
            String urlPath = null;
            // 0 means no port was read and becomes 443 through mask bit 2, so an explicit "port":
            // 0 also ends as 443.
            int port = 0;
            List<String> addresses = new ArrayList<>();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // A known key whose value has another type falls through to skipValue; a string
                // "port" is ignored, not an error.
                if (name.equals("host") && reader.peek() == JsonToken.STRING) {
                    host = reader.nextString();
                } else if (name.equals("port") && reader.peek() == JsonToken.NUMBER) {
                    port = reader.nextInt();
                } else if (name.equals("urlpath") && reader.peek() == JsonToken.STRING) {
                    urlPath = reader.nextString();
                } else if (name.equals("addresses") && reader.peek() == JsonToken.BEGIN_ARRAY) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // JsonReader gives a number element as its text; an object, array or null
                        // element throws IllegalStateException.
                        addresses.add(reader.nextString());
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Only the host is required; a missing port or path takes its default.
            if (host == null) {
                return null;
            }
            // {"host":"h"} gives mask 6: port 443 and path "/dns-query". Bit 8 is never set, so
            // the addresses list is always used, even when empty.
            return new UpstreamAddress(host, port, urlPath, addresses, null, (port == 0 ? 2 : 0) | (urlPath == null ? 4 : 0));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }
}
