/*
 * Default provider for int preferences. It checks that the key is a non-null String, ignores it,
 * and returns the fixed int boxed.
 */
package app.prefs.property.typed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class IntDefaultFunction extends Lambda implements Function1 {
    public final int value;

    @Override
    public Object invoke(Object key) {
        Intrinsics.checkNotNullParameter((String) key, "it");
        return Integer.valueOf(this.value);
    }

    public IntDefaultFunction(int value) {
        super(1);
        this.value = value;
    }
}
