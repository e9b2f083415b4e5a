/*
 * Reads one server object through ServerFieldReader into local holders. If a required field is
 * absent it throws in strict mode and otherwise drops the server; if not, it adds a ServerConfig
 * to the shared results. The required values are the experimental flag, the address, the preferred
 * protocol and a non-empty protocol list. Physical location is optional and priority defaults to
 * 1.
 */
package app.server.json;

import app.dns.handle.Destination;
import app.dns.handle.Protocol;
import app.dns.handle.ServerConfig;

import com.velvanix.dnstunnelproxy.json.DnsServerInformationTypeAdapter;
import com.google.gson.stream.JsonReader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Reads one server object and adds it to the results if all required fields are present.
 */
public final class ServerInfoReader extends Lambda implements Function0 {
    public final DnsServerInformationTypeAdapter adapter;
    public final JsonReader reader;
    public final Ref.ObjectRef<List<ServerConfig<Destination>>> results;

    public ServerInfoReader(DnsServerInformationTypeAdapter dnsServerInformationTypeAdapter, JsonReader jsonReader, Ref.ObjectRef<List<ServerConfig<Destination>>> objectRef) {
        super(0);
        this.adapter = dnsServerInformationTypeAdapter;
        this.reader = jsonReader;
        this.results = objectRef;
    }

    @Override
    public Object invoke() {
        ServerConfig<Destination> serverConfig;
        DnsServerInformationTypeAdapter dnsServerInformationTypeAdapter = this.adapter;
        JsonReader jsonReader = this.reader;
        // Fails before anything is read if the adapter is null.
        Objects.requireNonNull(dnsServerInformationTypeAdapter);
        Ref.IntRef intRef = new Ref.IntRef();
        // Default priority when the object has no priority field.
        intRef.element = 1;
        Ref.ObjectRef<Boolean> experimental = new Ref.ObjectRef<>();
        Ref.ObjectRef<String> physicalLocation = new Ref.ObjectRef<>();
        Ref.ObjectRef<Destination> addressHolder = new Ref.ObjectRef<>();
        Ref.ObjectRef<Protocol> preferredProtocol = new Ref.ObjectRef<>();
        // Shared with ServerFieldReader, and passed to the ServerConfig constructor when the
        // server is complete.
        ArrayList arrayList = new ArrayList();
        DnsServerInformationTypeAdapter.readObject(dnsServerInformationTypeAdapter, jsonReader, false, new ServerFieldReader(intRef, jsonReader, experimental, dnsServerInformationTypeAdapter, physicalLocation, preferredProtocol, addressHolder, arrayList), 2);
        // Checks run in this order, so an object lacking both the flag and the address reports
        // only the missing flag.
        if (experimental.element == null) {
            if (dnsServerInformationTypeAdapter.strict) {
                throw new IllegalArgumentException(Intrinsics.stringPlus("Experimental flag missing for server at ", jsonReader.getPath()));
            }
            // In non-strict mode nothing is added and the call returns normally.
            serverConfig = null;
        } else if (addressHolder.element == null) {
            if (dnsServerInformationTypeAdapter.strict) {
                throw new IllegalArgumentException(Intrinsics.stringPlus("Address missing for server at ", jsonReader.getPath()));
            }
            serverConfig = null;
        } else if (preferredProtocol.element == null) {
            if (dnsServerInformationTypeAdapter.strict) {
                throw new IllegalArgumentException(Intrinsics.stringPlus("Preferred protocol missing for server at ", jsonReader.getPath()));
            }
            serverConfig = null;
        } else if (arrayList.isEmpty()) {
            if (dnsServerInformationTypeAdapter.strict) {
                throw new IllegalArgumentException(Intrinsics.stringPlus("Supported protocols is empty for server at ", jsonReader.getPath()));
            }
            serverConfig = null;
        } else {
            // All required values are non-null here; physical location may still be null.
            int priority = intRef.element;
            Intrinsics.checkNotNull(addressHolder.element);
            Destination address = addressHolder.element;
            Intrinsics.checkNotNull(preferredProtocol.element);
            Protocol protocol = preferredProtocol.element;
            String location = physicalLocation.element;
            Intrinsics.checkNotNull(experimental.element);
            boolean isExperimental = experimental.element;
            serverConfig = new ServerConfig<>(priority, address, arrayList, protocol, location, isExperimental);
        }
        // results.element must already hold a list when a server is added.
        if (serverConfig != null) {
            this.results.element.add(serverConfig);
        }
        return Unit.INSTANCE;
    }
}
