package app.quic;

import app.proxy.upstream.UpstreamAddress;

import com.google.gson.stream.JsonReader;

import e.x.b.l;
import e.x.c.j;
import e.x.c.k;

public final class QuicUpstreamAddressDecoder extends k implements l {
    public static final QuicUpstreamAddressDecoder instance = new QuicUpstreamAddressDecoder();

    public QuicUpstreamAddressDecoder() {
        super(1);
    }

    @Override
    public Object g(Object input) {
        JsonReader jsonReader = (JsonReader) input;
        j.e(jsonReader, "reader");
        UpstreamAddress upstreamAddress = UpstreamAddress.COMPANION;
        // A null result, meaning the JSON could not be read as an address, is passed on as null.
        UpstreamAddress address = UpstreamAddress.fromJson(jsonReader);
        if (address == null) {
            return null;
        }
        // Wraps the decoded address so it carries the QUIC type token again.
        return new QuicUpstreamAddress(address);
    }
}
