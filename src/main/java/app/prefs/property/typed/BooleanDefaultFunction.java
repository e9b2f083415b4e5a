/*
 * Default provider for boolean preferences. It checks that the key is a non-null String, ignores
 * it, and returns the fixed value boxed.
 */
package app.prefs.property.typed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BooleanDefaultFunction extends Lambda implements Function1 {
    public final boolean value;

    @Override
    public Object invoke(Object key) {
        Intrinsics.checkNotNullParameter((String) key, "it");
        return Boolean.valueOf(this.value);
    }

    public BooleanDefaultFunction(boolean value) {
        super(1);
        this.value = value;
    }
}
