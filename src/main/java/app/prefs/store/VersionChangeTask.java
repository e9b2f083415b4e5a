/*
 * Reports a version change as a two-argument Kotlin lambda, passing the store's preferences, the
 * version captured at construction and the store's version read when invoke runs.
 */
package app.prefs.store;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * Tells the store's change listener the previously stored version and the current one.
 */
public final class VersionChangeTask extends Lambda<Object> implements Function2<Object, Continuation<? super Unit>, Object> {
    public final BasePreferenceStore store;
    public final int previousVersion;

    /**
     * completion is not kept.
     */
    public VersionChangeTask(BasePreferenceStore store, int previousVersion, Continuation<?> completion) {
        super(2);
        this.store = store;
        this.previousVersion = previousVersion;
    }

    @Override
    public Object invoke(Object scope, Continuation<? super Unit> completion) {
        Function3 listener = store.getChangeListener();
        // With no listener set the task does nothing and still returns Unit.
        if (listener != null) {
            listener.invoke(store.getPreferences(), previousVersion, store.version);
        }
        return Unit.INSTANCE;
    }
}
