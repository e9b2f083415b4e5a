/*
 * Exposes one int preference as a nullable property of a BasePreferenceStore. Reads return null
 * for a missing key. Writes wrap the value in an IntPutEdit for the store's edit, which stores or
 * removes the key and then reports the key and value to the listener.
 */
package app.prefs.delegate;

import android.content.SharedPreferences;

import app.prefs.property.NullDefaultProperty;
import app.prefs.store.BasePreferenceStore;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

/**
 * A delegate for an optional int
 */
public final class IntPrefDelegate<PrefType extends SharedPreferences> extends NullDefaultProperty<PrefType, Integer> {
    public IntPrefDelegate(String key) {
        super(key);
    }

    @Override
    public Integer getValue(BasePreferenceStore<PrefType> basePreferenceStore, KProperty<?> property) {
        Intrinsics.checkNotNullParameter(basePreferenceStore, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // Checked first because getInt's default of 0 would make a missing key look the same as a
        // stored 0.
        if (basePreferenceStore.getPreferences().contains(this.key)) {
            return Integer.valueOf(basePreferenceStore.getPreferences().getInt(this.key, 0));
        }
        return null;
    }

    @Override
    public void setValue(BasePreferenceStore<PrefType> basePreferenceStore, KProperty<?> property, Integer num) {
        Intrinsics.checkNotNullParameter(basePreferenceStore, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // A null num removes the key instead of storing a value, so the next getValue returns null
        // again.
        BasePreferenceStore.edit(basePreferenceStore, null, new IntPutEdit(num, this), 1, null);
    }
}
