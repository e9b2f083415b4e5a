/*
 * Root of the preference delegates. Each one holds the key it reads and writes, and acts as a
 * read-write property whose receiver is a preference store.
 */
package app.prefs.property;

import android.content.SharedPreferences;

import app.prefs.store.BasePreferenceStore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.properties.ReadWriteProperty;

public abstract class PreferenceProperty<PrefType extends SharedPreferences, Type> implements ReadWriteProperty<BasePreferenceStore<PrefType>, Type> {
    public final String key;

    /**
     * The marker argument is ignored, and subclasses pass null.
     */
    public PreferenceProperty(String key, DefaultConstructorMarker marker) {
        this.key = key;
    }
}
