/*
 * Handles the fields of an address object: it records the type token and parses the address with
 * it. Both results reach the caller through Ref holders the caller owns.
 */
package app.server.json;

import app.dns.handle.Destination;

import com.google.gson.stream.JsonReader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import lombok.SneakyThrows;

/**
 * Reads the type token and the address of an address object.
 */
public final class AddressFieldReader extends Lambda implements Function1 {
    public final Ref.ObjectRef<Destination> address;
    public final JsonReader reader;
    public final Ref.ObjectRef<String> typeToken;

    public AddressFieldReader(Ref.ObjectRef<String> objectRef, JsonReader jsonReader, Ref.ObjectRef<Destination> objectRef2) {
        super(1);
        this.typeToken = objectRef;
        this.reader = jsonReader;
        this.address = objectRef2;
    }

    @Override
    @SneakyThrows
    public Object invoke(Object obj) {
        String addressName = (String) obj;
        Intrinsics.checkNotNullParameter(addressName, "addressName");
        // Names are matched exactly against these lowercase keys.
        if (Intrinsics.areEqual(addressName, "typetoken")) {
            Ref.ObjectRef<String> objectRef = this.typeToken;
            String nextString = this.reader.nextString();
            objectRef.element = (String) nextString;
        } else if (Intrinsics.areEqual(addressName, "address")) {
            Ref.ObjectRef<Destination> objectRef2 = this.address;
            Destination companion = Destination.Companion;
            // Uses whatever type token has been read so far, so the token must come before the
            // address in the object; if it comes after, fromJson receives null.
            Destination destination = Destination.fromJson(this.typeToken.element, this.reader);
            objectRef2.element = destination;
        } else {
            // Unknown fields are skipped so the reader is positioned at the next name.
            this.reader.skipValue();
        }
        return Unit.INSTANCE;
    }
}
