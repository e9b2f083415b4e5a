/*
 * Base for preferences with no default provider; it only records the key and passes null as the
 * unused marker.
 */
package app.prefs.property;

import android.content.SharedPreferences;

public abstract class NullDefaultProperty<PrefType extends SharedPreferences, Type> extends PreferenceProperty<PrefType, Type> {
    public NullDefaultProperty(String key) {
        super(key, null);
    }
}
