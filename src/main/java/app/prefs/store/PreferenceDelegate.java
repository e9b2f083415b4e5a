/*
 * Gives a nullable preference property a default: reads go through the wrapped setting, and a null
 * result is replaced by the default computed from the key. Both constructors take the key from the
 * setting; the second wraps a plain value in ConstantFunction.
 */
package app.prefs.store;

import android.content.SharedPreferences;

import app.prefs.property.ConstantFunction;
import app.prefs.property.DefaultedProperty;
import app.prefs.property.NullDefaultProperty;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public final class PreferenceDelegate<PrefType extends SharedPreferences, Type> extends DefaultedProperty<PrefType, Type> {
    public final boolean persist;
    public final NullDefaultProperty<PrefType, Type> setting;

    public PreferenceDelegate(NullDefaultProperty<PrefType, Type> setting, boolean persist, Function1<? super String, ? extends Type> defaultValue) {
        super(setting.key, defaultValue);
        this.setting = setting;
        this.persist = persist;
    }

    public PreferenceDelegate(NullDefaultProperty<PrefType, Type> setting, boolean persist, Type defaultValue) {
        super(setting.key, new ConstantFunction(defaultValue));
        this.setting = setting;
        this.persist = persist;
    }

    @Override
    public Type getValue(BasePreferenceStore<PrefType> thisRef, KProperty<?> property) {
        Object value = setting.getValue(thisRef, property);
        if (value == null) {
            value = defaultProvider.invoke(key);
            // With persist set, the default is stored through setValue, so the next read finds it
            // in the preferences instead of computing it again.
            if (persist) {
                setValue(thisRef, property, (Type) value);
            }
        }
        return (Type) value;
    }

    @Override
    public void setValue(BasePreferenceStore<PrefType> thisRef, KProperty<?> property, Type value) {
        setting.setValue(thisRef, property, value);
    }
}
