package app.prefs.store;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Edit action that stamps the store's version into its preferences. The version key is internal,
 * so the change listener is not told about it.
 */
public final class VersionWriter extends Lambda<Unit> implements Function2<SharedPreferences.Editor, Function2, Unit> {
    public final BasePreferenceStore store;

    public VersionWriter(BasePreferenceStore store) {
        super(2);
        this.store = store;
    }

    @Override
    public Unit invoke(SharedPreferences.Editor editor, Function2 listener) {
        // Changing this key string leaves versions stamped earlier under the old key.
        editor.putInt("___typedpreferences_version", store.version);
        return Unit.INSTANCE;
    }
}
