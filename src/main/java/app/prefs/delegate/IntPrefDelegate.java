package app.prefs.delegate;

import android.content.SharedPreferences;

import app.prefs.property.NullDefaultProperty;
import app.prefs.store.BasePreferenceStore;

import e.x.c.j;

/**
 * A delegate for an optional int
 */
public final class IntPrefDelegate<PrefType extends SharedPreferences> extends NullDefaultProperty<PrefType, Integer> {
    /**
     * The key is shared by reads and by the IntPutEdit writes.
     */
    public IntPrefDelegate(String key) {
        super(key);
    }

    @Override
    public Integer getValue(BasePreferenceStore<PrefType> basePreferenceStore, e.a.j<?> property) {
        j.e(basePreferenceStore, "thisRef");
        j.e(property, "property");
        // The contains check tells an absent key apart from a stored 0. The 0 default is only
        // reached for a key that is present.
        if (basePreferenceStore.getPreferences().contains(this.key)) {
            return Integer.valueOf(basePreferenceStore.getPreferences().getInt(this.key, 0));
        }
        return null;
    }

    @Override
    public void setValue(BasePreferenceStore<PrefType> basePreferenceStore, e.a.j<?> property, Integer num) {
        j.e(basePreferenceStore, "thisRef");
        j.e(property, "property");
        // The write goes through the store's edit with an IntPutEdit. Passing null removes the
        // key.
        BasePreferenceStore.edit$default(basePreferenceStore, (e.x.b.l) null, new IntPutEdit(num, this), 1, (Object) null);
    }
}
