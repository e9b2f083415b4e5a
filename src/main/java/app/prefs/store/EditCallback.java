package app.prefs.store;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * Listener handed to every edit action: reports a written key and value to the store's change
 * handler, if any, and to its change recorder. The flag false marks a change made through the store.
 */
public final class EditCallback extends Lambda<Unit> implements Function2<String, Object, Unit> {
    public final BasePreferenceStore store;

    public EditCallback(BasePreferenceStore store) {
        // Arity 2, matching Function2.
        super(2);
        this.store = store;
    }

    @Override
    public Unit invoke(String key, Object value) {
        Function3 handler = store.changeHandler;
        if (handler != null) {
            handler.invoke(key, value, false);
        }
        // The recorder is told even when there is no change handler; both get false, marking a
        // change made through the store.
        store.changeRecorder.invoke(key, value, false);
        return Unit.INSTANCE;
    }
}
