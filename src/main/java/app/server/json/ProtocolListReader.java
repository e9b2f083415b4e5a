/*
 * Reads one protocol at the reader's current position and appends it to a shared list.
 * ServerFieldReader uses it for the supported-protocols array, and ServerInfoReader later rejects
 * the server if the list is still empty.
 */
package app.server.json;

import app.dns.handle.Protocol;

import com.velvanix.dnstunnelproxy.json.DnsServerInformationTypeAdapter;
import com.google.gson.stream.JsonReader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * Reads one protocol of an array and adds it to the list if it could be read.
 */
public final class ProtocolListReader extends Lambda implements Function0 {
    public final DnsServerInformationTypeAdapter adapter;
    public final JsonReader reader;
    public final List<Protocol> protocols;

    public ProtocolListReader(DnsServerInformationTypeAdapter dnsServerInformationTypeAdapter, JsonReader jsonReader, List<Protocol> list) {
        super(0);
        this.adapter = dnsServerInformationTypeAdapter;
        this.reader = jsonReader;
        this.protocols = list;
    }

    @Override
    public Object invoke() {
        Protocol protocol = DnsServerInformationTypeAdapter.readProtocol(this.adapter, this.reader);
        // A null result is dropped instead of stored, so unreadable entries shorten the list
        // instead of adding null.
        if (protocol != null) {
            this.protocols.add(protocol);
        }
        return Unit.INSTANCE;
    }
}
