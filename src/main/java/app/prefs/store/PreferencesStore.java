/*
 * Wraps an existing SharedPreferences with fixed settings: changes recorded, a 10 ms batch window
 * and GlobalScope. Unlike ContextPreferencesStore, its constructor neither compares nor writes a
 * stored version.
 */
package app.prefs.store;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.GlobalScope;

public class PreferencesStore extends BasePreferenceStore<SharedPreferences> {
    public final SharedPreferences preferences;
    public final Function3<SharedPreferences, Integer, Integer, Unit> changeListener;

    public PreferencesStore(SharedPreferences preferences, int version,
            Function3<? super SharedPreferences, ? super Integer, ? super Integer, Unit> changeListener) {
        super(version, true, 10, GlobalScope.INSTANCE);
        this.preferences = preferences;
        // The listener is cast to the narrower Function3 type and stored as given.
        this.changeListener = (Function3<SharedPreferences, Integer, Integer, Unit>) changeListener;
    }

    @Override
    public Function3<SharedPreferences, Integer, Integer, Unit> getChangeListener() {
        return changeListener;
    }

    @Override
    public SharedPreferences getPreferences() {
        return preferences;
    }
}
