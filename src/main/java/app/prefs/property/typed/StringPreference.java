/*
 * Delegate for a string stored under one key. A read returns the stored string when the key exists
 * and the default otherwise. A write checks that the value is non-null and passes a
 * StringPutAction to the store's edit helper.
 */
package app.prefs.property.typed;

import android.content.SharedPreferences;

import app.prefs.store.BasePreferenceStore;
import app.prefs.property.DefaultedProperty;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class StringPreference<PrefType extends SharedPreferences> extends DefaultedProperty {
    public StringPreference(String key, String defaultValue) {
        super(key, new StringDefaultFunction(defaultValue));
    }

    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        BasePreferenceStore store = (BasePreferenceStore) thisRef;
        String string = (String) value;
        Intrinsics.checkNotNullParameter(store, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // A null value is rejected here, before any edit begins.
        Intrinsics.checkNotNullParameter(string, "value");
        BasePreferenceStore.edit(store, null, new StringPutAction(this, string), 1, null);
    }

    @Override
    public Object getValue(Object thisRef, KProperty property) {
        return readValue((BasePreferenceStore) thisRef, property);
    }

    public String readValue(BasePreferenceStore<PrefType> thisRef, KProperty<?> property) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        if (thisRef.getPreferences().contains(this.key)) {
            SharedPreferences preferences = thisRef.getPreferences();
            String key = this.key;
            // With the key present, the stored string is returned and the empty fallback does not
            // apply. The checkNotNull guards the non-null return type.
            String string = preferences.getString(key, "");
            Intrinsics.checkNotNull(string);
            return string;
        }
        return (String) this.defaultProvider.invoke(this.key);
    }
}
