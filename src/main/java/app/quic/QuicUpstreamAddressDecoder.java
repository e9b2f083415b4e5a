/*
 * Decoder registered for the QuicUpstreamAddress type token: reads a generic upstream address from
 * JSON and rewraps it as a QuicUpstreamAddress.
 */
package app.quic;

import app.proxy.upstream.UpstreamAddress;

import com.google.gson.stream.JsonReader;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class QuicUpstreamAddressDecoder extends Lambda implements Function1 {
    public static final QuicUpstreamAddressDecoder instance = new QuicUpstreamAddressDecoder();

    public QuicUpstreamAddressDecoder() {
        super(1);
    }

    @Override
    public Object invoke(Object input) {
        JsonReader jsonReader = (JsonReader) input;
        Intrinsics.checkNotNullParameter(jsonReader, "reader");
        UpstreamAddress upstreamAddress = UpstreamAddress.COMPANION;
        UpstreamAddress address = UpstreamAddress.fromJson(jsonReader);
        // No address from the reader yields null; otherwise the copy keeps host, port and path but
        // no fixed addresses.
        if (address == null) {
            return null;
        }
        return new QuicUpstreamAddress(address);
    }
}
