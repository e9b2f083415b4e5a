package app.prefs.store;

import e.x.b.l;

/**
 * Default provider that ignores the key and always returns the same value.
 */
public final class DefaultValue extends e.x.c.k implements l {
    public final Object defaultValue;

    public DefaultValue(Object defaultValue) {
        super(1);
        this.defaultValue = defaultValue;
    }

    @Override
    public Object g(Object key) {
        return defaultValue;
    }
}
