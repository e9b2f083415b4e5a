/*
 * Raw-typed delegate for a set of strings stored under one key. A read returns the stored set or
 * the default provider's set, and a write hands a StringSetPutAction to the store's edit helper.
 */
package app.prefs.property.typed;

import android.content.SharedPreferences;

import app.prefs.store.BasePreferenceStore;
import app.prefs.property.CollectionProperty;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

import java.util.Set;

public final class StringSetProperty<PrefType extends SharedPreferences> extends CollectionProperty {
    public StringSetProperty(String key, Set<String> defaultValue) {
        super(key, new StringSetFallbackFunction(defaultValue));
    }

    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        Set set = (Set) value;
        BasePreferenceStore store = (BasePreferenceStore) thisRef;
        Intrinsics.checkNotNullParameter(store, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // A null set is refused here, before the action is built.
        Intrinsics.checkNotNullParameter(set, "value");
        BasePreferenceStore.edit(store, null, new StringSetPutAction(this, set), 1, null);
    }

    @Override
    public Object getValue(Object thisRef, KProperty property) {
        BasePreferenceStore store = (BasePreferenceStore) thisRef;
        Intrinsics.checkNotNullParameter(store, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        SharedPreferences preferences = store.getPreferences();
        String key = this.key;
        // The default set is computed before the lookup, even when the key exists. A missing key
        // with a null default makes checkNotNull throw.
        Set<String> stringSet = preferences.getStringSet(key, (Set<String>) this.defaultProvider.invoke(key));
        Intrinsics.checkNotNull(stringSet);
        return stringSet;
    }
}
