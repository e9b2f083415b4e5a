/*
 * Default provider for string preferences. It checks that the key is a non-null String, ignores
 * it, and returns the fixed string.
 */
package app.prefs.property.typed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StringDefaultFunction extends Lambda implements Function1 {
    public final String value;

    @Override
    public Object invoke(Object key) {
        Intrinsics.checkNotNullParameter((String) key, "it");
        return this.value;
    }

    public StringDefaultFunction(String value) {
        super(1);
        this.value = value;
    }
}
