/*
 * Handles the fields of one server object. Each call consumes the value of the named field and
 * stores it in a holder shared with ServerInfoReader, which builds the server after the object
 * ends. Nested values go to further handlers: AddressFieldReader for the address object and
 * ProtocolListReader for each entry of the supported-protocols array.
 */
package app.server.json;

import app.dns.handle.Destination;
import app.dns.handle.Protocol;

import com.velvanix.dnstunnelproxy.json.DnsServerInformationTypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import lombok.SneakyThrows;

import java.util.List;

/**
 * Reads a single field of a server object by its name.
 */
public final class ServerFieldReader extends Lambda implements Function1 {
    public final Ref.IntRef priority;
    public final JsonReader reader;
    public final Ref.ObjectRef<Boolean> experimental;
    public final DnsServerInformationTypeAdapter adapter;
    public final Ref.ObjectRef<String> physicalLocation;
    public final Ref.ObjectRef<Protocol> preferredProtocol;
    public final Ref.ObjectRef<Destination> addressHolder;
    public final List<Protocol> supportedProtocols;

    public ServerFieldReader(Ref.IntRef intRef, JsonReader jsonReader, Ref.ObjectRef<Boolean> objectRef, DnsServerInformationTypeAdapter dnsServerInformationTypeAdapter, Ref.ObjectRef<String> objectRef2, Ref.ObjectRef<Protocol> objectRef3, Ref.ObjectRef<Destination> objectRef4, List<Protocol> list) {
        super(1);
        this.priority = intRef;
        this.reader = jsonReader;
        this.experimental = objectRef;
        this.adapter = dnsServerInformationTypeAdapter;
        this.physicalLocation = objectRef2;
        this.preferredProtocol = objectRef3;
        this.addressHolder = objectRef4;
        this.supportedProtocols = list;
    }

    @Override
    @SneakyThrows
    public Object invoke(Object obj) {
        String it = (String) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        // The switch matches these lowercase names exactly. @SneakyThrows lets an IOException from
        // the reader escape without a throws clause.
        switch (it) {
            case "priority":
                // Gson's nextInt throws when the value cannot be read as an int. A missing field
                // leaves the default of 1 that ServerInfoReader sets.
                this.priority.element = this.reader.nextInt();
                return Unit.INSTANCE;
            case "physicallocation":
                // Only a string is stored; null or any other token is skipped and leaves the
                // location null.
                if (this.reader.peek() == JsonToken.STRING) {
                    Ref.ObjectRef<String> objectRef = this.physicalLocation;
                    String nextString = this.reader.nextString();
                    objectRef.element = (String) nextString;
                    return Unit.INSTANCE;
                } else {
                    this.reader.skipValue();
                    return Unit.INSTANCE;
                }
            case "experimental":
                Ref.ObjectRef<Boolean> objectRef2 = this.experimental;
                Boolean asBoolean = DnsServerInformationTypeAdapter.readBoolean(this.adapter, this.reader, false, 2);
                objectRef2.element = (Boolean) asBoolean;
                return Unit.INSTANCE;
            case "address":
                // A fresh type-token holder for each address object, so a token from one address
                // never applies to another.
                Ref.ObjectRef<String> objectRef3 = new Ref.ObjectRef<>();
                DnsServerInformationTypeAdapter dnsServerInformationTypeAdapter = this.adapter;
                JsonReader jsonReader = this.reader;
                // The address lands in addressHolder. A later address object that contains an
                // address overwrites the earlier result.
                DnsServerInformationTypeAdapter.readObject(dnsServerInformationTypeAdapter, jsonReader, false, new AddressFieldReader(objectRef3, jsonReader, this.addressHolder), 2);
                return Unit.INSTANCE;
            case "supportedprotocols":
                DnsServerInformationTypeAdapter dnsServerInformationTypeAdapter2 = this.adapter;
                JsonReader jsonReader2 = this.reader;
                // Protocols are appended to the shared list, so a repeated supportedprotocols
                // field adds to the earlier entries instead of replacing them.
                DnsServerInformationTypeAdapter.readArray(dnsServerInformationTypeAdapter2, jsonReader2, false, new ProtocolListReader(dnsServerInformationTypeAdapter2, jsonReader2, this.supportedProtocols), 2);
                return Unit.INSTANCE;
            case "preferredprotocol":
                Ref.ObjectRef<Protocol> objectRef4 = this.preferredProtocol;
                // A null result from readProtocol is stored as it is, and ServerInfoReader treats
                // it as a missing preferred protocol.
                Protocol protocol = DnsServerInformationTypeAdapter.readProtocol(this.adapter, this.reader);
                objectRef4.element = (Protocol) protocol;
                return Unit.INSTANCE;
            default:
                // Unknown fields are skipped to keep the reader aligned.
                this.reader.skipValue();
                return Unit.INSTANCE;
        }
    }
}
