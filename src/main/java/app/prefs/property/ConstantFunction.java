/*
 * Key-to-value function that ignores the key and always returns the object it was built with,
 * serving as a fixed default.
 */
package app.prefs.property;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ConstantFunction extends Lambda implements Function1 {
    public final Object value;

    @Override
    public Object invoke(Object key) {
        // The key must be a non-null String. A null fails the Kotlin check, and any other type
        // fails the cast.
        Intrinsics.checkNotNullParameter((String) key, "it");
        return this.value;
    }

    public ConstantFunction(Object value) {
        super(1);
        this.value = value;
    }
}
