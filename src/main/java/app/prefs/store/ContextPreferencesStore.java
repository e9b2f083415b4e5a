package app.prefs.store;

import android.content.Context;
import android.content.SharedPreferences;

import e.x.b.q_2;

import q.a.b0;
import q.a.w0;

public class ContextPreferencesStore extends BasePreferenceStore<SharedPreferences> {
    public final String name;
    public final q_2<SharedPreferences, Integer, Integer, e.q_2> changeListener;
    public final SharedPreferences preferences;

    // the bits of defaults mark the arguments that take their default value
    public ContextPreferencesStore(Context context, String name, int version, int reserved, boolean recordChanges, b0 scope,
            int batchDelay, q_2 changeListener, int defaults) {
        super(version,
                (defaults & 0x10) != 0 ? true : recordChanges,
                (defaults & 0x40) != 0 ? 10 : batchDelay,
                (defaults & 0x20) != 0 ? w0.f : scope);
        int nameDefault = defaults & 2;
        int reservedDefault = defaults & 8;
        // The name is never kept, whatever the nameDefault bit says; the file below is always the
        // package default.
        this.name = null;
        this.changeListener = changeListener;
        // same file as the default shared preferences of the context
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
        preferences = sharedPreferences;
        // A missing version key reads as -1, so a fresh file always counts as a version change.
        int storedVersion = preferences.getInt("___typedpreferences_version", -1);
        if (storedVersion != this.version) {
            // The new version is written first, before the change task runs, so a crash during
            // callbacks does not rerun them on the next start.
            BasePreferenceStore.edit(this, null, new VersionWriter(this), 1, null);
            if (changeListener != null) {
                // The change listener runs asynchronously in the change scope with the previously
                // stored version, which may be -1.
                versionJob = e.a.a.a.t0.m.j1.c.Y(changeScope, null, null, new VersionChangeTask(this, storedVersion, null), 3, null);
            }
        }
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
