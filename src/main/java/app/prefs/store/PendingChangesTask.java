/*
 * Gathers one batch of key changes into a map for each subscriber, then hands each map to its
 * subscriber. invoke first looks up each key's subscriber set in listenersByKey while holding the
 * store's listeners read lock. It then releases the lock and calls onChanged once for each
 * subscriber that was gathered.
 */
package app.prefs.store;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Delivers one flushed batch: each subscriber gets, in one call, the changes of the keys it
 * subscribed to.
 */
public final class PendingChangesTask extends Lambda<Object> implements Function2<Object, Continuation<? super Unit>, Object> {
    public final Map<String, Pair<Boolean, Object>> changes;
    public final BasePreferenceStore store;

    /**
     * completion is not kept; super(2) gives the lambda the arity that matches Function2.
     */
    public PendingChangesTask(Map<String, Pair<Boolean, Object>> changes, BasePreferenceStore store, Continuation<?> completion) {
        super(2);
        this.changes = changes;
        this.store = store;
    }

    @Override
    public Object invoke(Object scope, Continuation<? super Unit> completion) {
        // LinkedHashMaps keep first-seen order, so subscribers are called, and each map lists its
        // keys, in batch order; e.g. batch {a, b} with S on both gives S one call with {a, b}.
        Map<BasePreferenceStore.Subscriber, Map<String, Pair<Boolean, Object>>> bySubscriber = new LinkedHashMap<>();
        Lock lock = store.listenersLock.readLock();
        lock.lock();
        try {
            for (Map.Entry<String, Pair<Boolean, Object>> change : changes.entrySet()) {
                Set<BasePreferenceStore.Subscriber> subscribers = (Set) store.listenersByKey.get(change.getKey());
                // A key with no subscriber set is dropped, and an empty batch leads to no calls.
                if (subscribers == null) {
                    continue;
                }
                for (BasePreferenceStore.Subscriber subscriber : subscribers) {
                    // Cancellation is checked only while grouping; a subscriber cancelled after
                    // that still gets its gathered call.
                    if (!subscriber.cancelled) {
                        bySubscriber.computeIfAbsent(subscriber, s -> new LinkedHashMap<>()).put(change.getKey(), change.getValue());
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        // Outside the lock, so a subscriber may cancel itself from onChanged.
        for (Map.Entry<BasePreferenceStore.Subscriber, Map<String, Pair<Boolean, Object>>> entry : bySubscriber.entrySet()) {
            entry.getKey().onChanged(entry.getValue());
        }
        return Unit.INSTANCE;
    }
}
