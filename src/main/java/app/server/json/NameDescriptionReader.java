/*
 * Handles the fields of an object by storing its name and description strings into the caller's
 * Ref holders. ServerEntryReader reads those holders once the object has been read.
 */
package app.server.json;

import com.google.gson.stream.JsonReader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import lombok.SneakyThrows;

/**
 * Reads the "name" and "description" fields of an object.
 */
public final class NameDescriptionReader extends Lambda implements Function1 {
    public final Ref.ObjectRef<String> name;
    public final JsonReader reader;
    public final Ref.ObjectRef<String> description;

    public NameDescriptionReader(Ref.ObjectRef<String> objectRef, JsonReader jsonReader, Ref.ObjectRef<String> objectRef2) {
        super(1);
        this.name = objectRef;
        this.reader = jsonReader;
        this.description = objectRef2;
    }

    @Override
    @SneakyThrows
    public Object invoke(Object obj) {
        String it = (String) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        if (Intrinsics.areEqual(it, "name")) {
            Ref.ObjectRef<String> objectRef = this.name;
            // Gson's nextString returns numbers as their text and throws for null, objects, arrays
            // and booleans. A repeated name overwrites the earlier value.
            String nextString = this.reader.nextString();
            objectRef.element = (String) nextString;
        } else if (Intrinsics.areEqual(it, "description")) {
            Ref.ObjectRef<String> objectRef2 = this.description;
            String nextString2 = this.reader.nextString();
            objectRef2.element = (String) nextString2;
        } else {
            // Any other field is skipped so the next name can be read.
            this.reader.skipValue();
        }
        return Unit.INSTANCE;
    }
}
