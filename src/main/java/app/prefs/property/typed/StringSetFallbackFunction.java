/*
 * Default provider for StringSetProperty. After checking that the key is a non-null String, it
 * returns the one set it holds, on every call.
 */
package app.prefs.property.typed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Set;

public final class StringSetFallbackFunction extends Lambda implements Function1 {
    public final Set<String> value;

    @Override
    public Object invoke(Object key) {
        Intrinsics.checkNotNullParameter((String) key, "it");
        return this.value;
    }

    public StringSetFallbackFunction(Set<String> value) {
        super(1);
        this.value = value;
    }
}
