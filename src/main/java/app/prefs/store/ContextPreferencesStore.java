/*
 * Binds a store to the context's package-named preferences file. On creation it writes the store
 * version there and starts the change listener whenever the stored version differs.
 */
package app.prefs.store;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

public class ContextPreferencesStore extends BasePreferenceStore<SharedPreferences> {
    public final String name;
    public final Function3<SharedPreferences, Integer, Integer, Unit> changeListener;
    public final SharedPreferences preferences;

    // the bits of defaults mark the arguments that take their default value
    public ContextPreferencesStore(Context context, String name, int version, int reserved, boolean recordChanges, CoroutineScope scope,
            int batchDelay, Function3 changeListener, int defaults) {
        // Bit 0x10 forces recordChanges to true, 0x40 sets a 10 ms batch delay and 0x20 selects
        // GlobalScope; for example, defaults 0x60 keeps recordChanges but uses 10 ms on
        // GlobalScope.
        super(version,
                (defaults & 0x10) != 0 ? true : recordChanges,
                (defaults & 0x40) != 0 ? 10 : batchDelay,
                (defaults & 0x20) != 0 ? GlobalScope.INSTANCE : scope);
        int nameDefault = defaults & 2;
        int reservedDefault = defaults & 8;
        this.name = null;
        this.changeListener = changeListener;
        // same file as the default shared preferences of the context
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
        // Assigned before the version check, because edit opens its editor through getPreferences.
        preferences = sharedPreferences;
        // A file that never stored a version reads -1, which differs from any non-negative
        // version.
        int storedVersion = preferences.getInt("___typedpreferences_version", -1);
        if (storedVersion != this.version) {
            // defaults 1 makes this edit apply instead of commit.
            BasePreferenceStore.edit(this, null, new VersionWriter(this), 1, null);
            if (changeListener != null) {
                // The job is kept in versionJob so that finalize can cancel it, and it receives
                // the previously stored version.
                versionJob = BuildersKt.launch(changeScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new VersionChangeTask(this, storedVersion, null));
            }
        }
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
