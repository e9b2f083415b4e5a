/*
 * Upstream address for the QUIC handler; loading the class registers QuicUpstreamAddressDecoder in
 * Destination.decoders under the same token getTypeToken returns, so saved addresses of this type
 * can be decoded.
 */
package app.quic;

import app.dns.handle.Destination;
import app.proxy.upstream.UpstreamAddress;

import app.text.util.StringHelper;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;

public class QuicUpstreamAddress extends UpstreamAddress {

    public static final QuicUpstreamAddress NONE = null;

    static {
        Intrinsics.checkNotNullParameter("QuicUpstreamAddress", "typeToken");
        Intrinsics.checkNotNullParameter(QuicUpstreamAddressDecoder.instance, "decode");
        Destination.decoders.put("QuicUpstreamAddress", QuicUpstreamAddressDecoder.instance);
    }

    /**
     * Bits of defaults pick fallbacks: 2 sets port 443, 4 sets path "/dns-query", 8 drops
     * addresses; so 6 keeps addresses and 14 drops them.
     */
    public QuicUpstreamAddress(String host, int port, String urlPath, Collection addresses, int defaults) {
        super(host,
                (defaults & 2) != 0 ? 443 : port,
                (defaults & 4) != 0 ? "/dns-query" : urlPath,
                (defaults & 8) != 0 ? null : addresses,
                null, 16);
    }

    @Override
    public String toString() {
        return StringHelper.newBuilder("QuicUpstreamAddress(urlPath=").append(this.urlPath).append(") ").append(super.toString()).toString();
    }

    @Override
    public String getTypeToken() {
        return "QuicUpstreamAddress";
    }

    public QuicUpstreamAddress(UpstreamAddress upstreamAddress) {
        // Passing 8 keeps host, port and path from the source but drops its addresses.
        this(upstreamAddress.host, upstreamAddress.port, upstreamAddress.urlPath, (Collection) null, 8);
    }
}
