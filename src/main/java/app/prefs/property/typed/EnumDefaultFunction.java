/*
 * Default provider for enum preferences. It checks that the key is a non-null String, ignores it,
 * and returns the fixed constant.
 */
package app.prefs.property.typed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EnumDefaultFunction extends Lambda implements Function1 {
    public final Enum value;

    @Override
    public Object invoke(Object key) {
        Intrinsics.checkNotNullParameter((String) key, "$noName_0");
        return this.value;
    }

    public EnumDefaultFunction(Enum value) {
        super(1);
        this.value = value;
    }
}
