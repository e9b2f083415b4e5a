package app.prefs.property;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function1;

/**
 * Adds a per-key default provider that typed properties consult when the key is absent.
 */
public abstract class DefaultedProperty<PrefType extends SharedPreferences, Type> extends PreferenceProperty<PrefType, Type> {
    // Maps the key to the value used when nothing is stored under it.
    public final Function1<String, Type> defaultProvider;

    public DefaultedProperty(String key, Function1<? super String, ? extends Type> defaultValue) {
        super(key, null);
        // Unchecked cast; the provider must really return Type, otherwise the cast fails later at
        // the caller.
        this.defaultProvider = (Function1<String, Type>) defaultValue;
    }
}
