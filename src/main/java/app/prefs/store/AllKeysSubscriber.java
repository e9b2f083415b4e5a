/*
 * Adapts a two-argument function into a store subscriber: each change map that reaches onChanged
 * is passed on to that function, together with the subscriber itself.
 */
package app.prefs.store;

import kotlin.jvm.functions.Function2;

import java.util.Map;

public final class AllKeysSubscriber extends BasePreferenceStore.Subscriber {
    public final Function2 listener;
    public final BasePreferenceStore store;

    public AllKeysSubscriber(Function2 listener, BasePreferenceStore store) {
        store.super();
        this.listener = listener;
        this.store = store;
    }

    @Override
    public void onChanged(Map changes) {
        listener.invoke(this, changes);
    }
}
