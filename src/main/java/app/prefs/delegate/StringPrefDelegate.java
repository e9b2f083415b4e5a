/*
 * Exposes one string preference as a nullable property of a BasePreferenceStore. Reads return null
 * for a missing key. Writes wrap the value in a StringPutEdit for the store's edit, which stores
 * or removes the key and then reports the key and value to the listener.
 */
package app.prefs.delegate;

import android.content.SharedPreferences;

import app.prefs.property.NullDefaultProperty;
import app.prefs.store.BasePreferenceStore;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

/**
 * A delegate for an optional string.
 */
public final class StringPrefDelegate<PrefType extends SharedPreferences> extends NullDefaultProperty<PrefType, String> {
    public StringPrefDelegate(String key) {
        super(key);
    }

    @Override
    public String getValue(BasePreferenceStore<PrefType> basePreferenceStore, KProperty<?> property) {
        Intrinsics.checkNotNullParameter(basePreferenceStore, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // Checked first so that a missing key yields null rather than the empty-string default
        // passed to getString.
        if (basePreferenceStore.getPreferences().contains(this.key)) {
            return basePreferenceStore.getPreferences().getString(this.key, "");
        }
        return null;
    }

    @Override
    public void setValue(BasePreferenceStore<PrefType> basePreferenceStore, KProperty<?> property, String str) {
        Intrinsics.checkNotNullParameter(basePreferenceStore, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // A null str removes the key instead of storing a value, so the next getValue returns null
        // again.
        BasePreferenceStore.edit(basePreferenceStore, null, new StringPutEdit(str, this), 1, null);
    }
}
