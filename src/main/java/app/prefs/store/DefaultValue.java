/*
 * Supplies one fixed default for any key: invoke ignores its argument and returns the object given
 * to the constructor.
 */
package app.prefs.store;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DefaultValue extends Lambda implements Function1 {
    public final Object defaultValue;

    public DefaultValue(Object defaultValue) {
        super(1);
        this.defaultValue = defaultValue;
    }

    @Override
    public Object invoke(Object key) {
        return defaultValue;
    }
}
