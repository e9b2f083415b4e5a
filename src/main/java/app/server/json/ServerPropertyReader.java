/*
 * Handles the fields of a server's specification object: each call reads the value of one named
 * property into a Ref holder the caller owns. Four properties go through the adapter's
 * optional-flag reader and the experimental flag goes through its boolean reader. The privacy
 * policy URL is handled here with its own strict-mode check.
 */
package app.server.json;

import app.dns.handle.OptionalFlag;

import com.velvanix.dnstunnelproxy.json.DnsServerInformationTypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import lombok.SneakyThrows;

import java.util.Objects;

/**
 * Reads a single specification property of a server by its name.
 */
public final class ServerPropertyReader extends Lambda implements Function1 {

    public final Ref.ObjectRef<OptionalFlag> isFree;

    public final DnsServerInformationTypeAdapter adapter;

    public final JsonReader reader;

    public final Ref.ObjectRef<OptionalFlag> usableWithoutLogin;

    public final Ref.ObjectRef<OptionalFlag> tracksUsers;

    public final Ref.ObjectRef<OptionalFlag> usesAnycast;

    /**
     * A primitive holder, unlike the nullable one in ServerFieldReader, so an absent field cannot
     * be told apart from whatever value the caller put there first.
     */
    public final Ref.BooleanRef experimental;

    public final Ref.ObjectRef<String> privacyPolicyUrl;

    public ServerPropertyReader(Ref.ObjectRef<OptionalFlag> objectRef, DnsServerInformationTypeAdapter dnsServerInformationTypeAdapter, JsonReader jsonReader, Ref.ObjectRef<OptionalFlag> objectRef2, Ref.ObjectRef<OptionalFlag> objectRef3, Ref.ObjectRef<OptionalFlag> objectRef4, Ref.BooleanRef booleanRef, Ref.ObjectRef<String> objectRef5) {
        super(1);
        this.isFree = objectRef;
        this.adapter = dnsServerInformationTypeAdapter;
        this.reader = jsonReader;
        this.usableWithoutLogin = objectRef2;
        this.tracksUsers = objectRef3;
        this.usesAnycast = objectRef4;
        this.experimental = booleanRef;
        this.privacyPolicyUrl = objectRef5;
    }

    @Override
    @SneakyThrows
    public Object invoke(Object obj) {
        String specificationName = (String) obj;
        Intrinsics.checkNotNullParameter(specificationName, "specificationName");
        // Names match these lowercase keys exactly. @SneakyThrows lets reader IOExceptions escape
        // unchecked.
        switch (specificationName) {
            case "isfree":
                Ref.ObjectRef<OptionalFlag> objectRef = this.isFree;
                // A repeated property overwrites the earlier value, and the same holds for the
                // other flags.
                OptionalFlag asFlag = DnsServerInformationTypeAdapter.readOptionalFlag(this.adapter, this.reader, null, 2);
                objectRef.element = (OptionalFlag) asFlag;
                return Unit.INSTANCE;
            case "usablewithoutlogin":
                Ref.ObjectRef<OptionalFlag> objectRef2 = this.usableWithoutLogin;
                OptionalFlag asFlag2 = DnsServerInformationTypeAdapter.readOptionalFlag(this.adapter, this.reader, null, 2);
                objectRef2.element = (OptionalFlag) asFlag2;
                return Unit.INSTANCE;
            case "tracksusers":
                Ref.ObjectRef<OptionalFlag> objectRef3 = this.tracksUsers;
                OptionalFlag asFlag3 = DnsServerInformationTypeAdapter.readOptionalFlag(this.adapter, this.reader, null, 2);
                objectRef3.element = (OptionalFlag) asFlag3;
                return Unit.INSTANCE;
            case "usesanycast":
                Ref.ObjectRef<OptionalFlag> objectRef4 = this.usesAnycast;
                OptionalFlag asFlag4 = DnsServerInformationTypeAdapter.readOptionalFlag(this.adapter, this.reader, null, 2);
                objectRef4.element = (OptionalFlag) asFlag4;
                return Unit.INSTANCE;
            case "experimental":
                Ref.BooleanRef booleanRef = this.experimental;
                // The result is unboxed into the primitive holder, so a null return would throw
                // NullPointerException here.
                boolean asBoolean = DnsServerInformationTypeAdapter.readBoolean(this.adapter, this.reader, false, 2);
                booleanRef.element = asBoolean;
                return Unit.INSTANCE;
            case "privacypolicyurl":
                Ref.ObjectRef<String> objectRef5 = this.privacyPolicyUrl;
                DnsServerInformationTypeAdapter dnsServerInformationTypeAdapter = this.adapter;
                JsonReader jsonReader = this.reader;
                // Fails before peeking if the adapter is null.
                Objects.requireNonNull(dnsServerInformationTypeAdapter);
                String str = null;
                // A string is stored, and JSON null is skipped and stores null. Any other token
                // throws in strict mode and is otherwise skipped, also storing null. For example,
                // a number in non-strict mode leaves the URL null.
                if (jsonReader.peek() == JsonToken.STRING) {
                    str = jsonReader.nextString();
                } else if (jsonReader.peek() != JsonToken.NULL && dnsServerInformationTypeAdapter.strict) {
                    // The message carries the reader's path at the offending value.
                    throw new IllegalArgumentException(Intrinsics.stringPlus("Malformed URL at ", jsonReader.getPath()));
                } else {
                    jsonReader.skipValue();
                }
                // Written even when nothing was read, so a later invalid value clears an earlier
                // URL.
                objectRef5.element = (String) str;
                return Unit.INSTANCE;
            default:
                // Unknown properties are skipped so the next name can be read.
                this.reader.skipValue();
                return Unit.INSTANCE;
        }
    }
}
