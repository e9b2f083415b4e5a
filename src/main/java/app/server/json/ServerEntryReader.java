/*
 * Reads one object's name and description, then adds to the caller's list either the known entry
 * with that name or a new custom one.
 */
package app.server.json;

import app.dns.handle.CustomDnsCapability;
import app.dns.handle.DnsCapabilities;
import app.dns.handle.DnsFilter;

import com.velvanix.dnstunnelproxy.json.DnsServerInformationTypeAdapter;
import com.google.gson.stream.JsonReader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.util.List;

/**
 * Reads one named entry and adds the matching known or a custom entry to the list.
 */
public final class ServerEntryReader extends Lambda implements Function0 {

    public final DnsServerInformationTypeAdapter adapter;

    public final JsonReader reader;
    public final Ref.ObjectRef<List<DnsFilter>> servers;

    public ServerEntryReader(DnsServerInformationTypeAdapter dnsServerInformationTypeAdapter, JsonReader jsonReader, Ref.ObjectRef<List<DnsFilter>> objectRef) {
        super(0);
        this.adapter = dnsServerInformationTypeAdapter;
        this.reader = jsonReader;
        this.servers = objectRef;
    }

    @Override
    public Object invoke() {
        DnsFilter dnsFilter = null;
        // Fresh holders on each call, so values from a previous object never carry into this one.
        Ref.ObjectRef<String> name = new Ref.ObjectRef<>();
        Ref.ObjectRef<String> description = new Ref.ObjectRef<>();
        DnsServerInformationTypeAdapter.readObject(this.adapter, this.reader, false, new NameDescriptionReader(name, this.reader, description), 2);
        Object obj = name.element;
        // Without a name nothing is added, whatever the description holds.
        if (obj == null) {
            dnsFilter = null;
        } else {
            Intrinsics.checkNotNull(obj);
            // A known entry found by name wins and the description is ignored. Otherwise a custom
            // entry is built from the name and a description that may be null.
            dnsFilter = DnsCapabilities.findByName((String) name.element);
            if (dnsFilter == null) {
                Intrinsics.checkNotNull(name.element);
                dnsFilter = new CustomDnsCapability((String) name.element, (String) description.element);
            }
        }
        if (dnsFilter != null) {
            // servers.element must already hold a list; duplicates are added again, not merged.
            this.servers.element.add(dnsFilter);
        }
        return Unit.INSTANCE;
    }
}
