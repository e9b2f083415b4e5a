package app.prefs.store;

import android.content.SharedPreferences;

import e.x.b.q_2;

import q.a.w0;

public class PreferencesStore extends BasePreferenceStore<SharedPreferences> {
    public final SharedPreferences preferences;
    public final q_2<SharedPreferences, Integer, Integer, e.q_2> changeListener;

    /**
     * Uses the given preferences as they are; unlike the context-based store, it does no version
     * check here.
     */
    public PreferencesStore(SharedPreferences preferences, int version,
            q_2<? super SharedPreferences, ? super Integer, ? super Integer, e.q_2> changeListener) {
        // Records changes, batches them over 10 ms and runs tasks in the w0.f scope.
        super(version, true, 10, w0.f);
        this.preferences = preferences;
        this.changeListener = (q_2<SharedPreferences, Integer, Integer, e.q_2>) changeListener;
    }

    @Override
    public q_2<SharedPreferences, Integer, Integer, e.q_2> getChangeListener() {
        return changeListener;
    }

    @Override
    public SharedPreferences getPreferences() {
        return preferences;
    }
}
