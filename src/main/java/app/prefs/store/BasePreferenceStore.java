/*
 * Holds the shared machinery of a typed preferences store: edits, change batching and key
 * subscriptions over a SharedPreferences that subclasses supply. Changes go to changeRecorder,
 * which queues them in pendingChanges under batchLock. It then either opens a batch window of
 * batchDelay milliseconds or flushes the queue through flushPendingChanges into a coroutine on
 * changeScope. Subscribers register per key in listenersByKey under listenersLock; with
 * onlyDelegatedKeys set, only keys of the PreferenceProperty delegates found lazily by reflection
 * are accepted. edit shares one open editor across nested calls and persists it once, at the
 * outermost call.
 */
package app.prefs.store;

import android.content.SharedPreferences;

import app.prefs.property.PreferenceProperty;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.reflect.KMutableProperty;
import kotlin.reflect.KProperty1;
import kotlin.reflect.full.KClasses;
import kotlin.reflect.jvm.ReflectJvmMapping;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public abstract class BasePreferenceStore<Prefs extends SharedPreferences> {
    public SharedPreferences.Editor currentEditor;
    public Job batchJob;
    public Job versionJob;
    public Function3<? super String, Object, ? super Boolean, Unit> changeHandler;
    public final int version;
    /**
     * When false, changeRecorder drops every change without queueing it.
     */
    public boolean recordChanges;
    /**
     * Batch window in milliseconds, measured against System.currentTimeMillis; zero or less turns
     * batching off, so each change flushes at once.
     */
    public int batchDelay;
    public final CoroutineScope changeScope;
    public final Map<String, Integer> keyIndices;
    public Function3<? super String, Object, ? super Boolean, Unit> changeRecorder;
    public final ReentrantReadWriteLock listenersLock;
    public final ReentrantReadWriteLock valueLock;
    /**
     * Start of the open batch window, or -1 when none is open; it is read and reset only under
     * batchLock.
     */
    public long batchStartTime;
    public final ReentrantLock batchLock;
    /**
     * Queued changes per key, each a pair of the flag and the new value; a later change to the
     * same key replaces the earlier one but keeps its insertion position.
     */
    public final Map<String, Pair<Boolean, Object>> pendingChanges;
    /**
     * Subscribers per key; unsubscribe removes sets that become empty, so each stored set holds at
     * least one subscriber.
     */
    public final Map<String, Set<BasePreferenceStore<Prefs>.Subscriber>> listenersByKey;
    /**
     * Both lazies compute their list once, on first access, and return the cached list afterwards.
     */
    public final Lazy delegatedProperties;
    public final Lazy delegatedKeys;
    /**
     * Set to true in the constructor, which makes subscribe ignore keys outside delegatedKeys.
     */
    public boolean onlyDelegatedKeys;

    public BasePreferenceStore(int version, boolean recordChanges, int batchDelay, CoroutineScope changeScope) {
        this.version = version;
        this.recordChanges = recordChanges;
        this.batchDelay = batchDelay;
        this.changeScope = changeScope;
        keyIndices = new LinkedHashMap<>();
        // queues each change and dispatches the queue at once or after the batch delay
        final class ChangeRecorder extends Lambda implements Function3 {
            @Override
            public Object invoke(Object key, Object value, Object flagValue) {
                String keyName = (String) key;
                boolean flag = (Boolean) flagValue;
                BasePreferenceStore<Prefs> store = BasePreferenceStore.this;
                if (store.recordChanges) {
                    Lock lock = store.batchLock;
                    lock.lock();
                    try {
                        store.pendingChanges.put(keyName, new Pair<>(flag, value));
                        // With batchDelay 10, a change at t=0 opens the window and launches the
                        // timer job, a change at t=5 only queues, and a change at t=12 falls
                        // outside the window and flushes all three queued entries together.
                        if (store.batchDelay > 0 && (store.batchStartTime == -1L || System.currentTimeMillis() - store.batchStartTime < store.batchDelay)) {
                            if (store.batchStartTime == -1L) {
                                store.batchStartTime = System.currentTimeMillis();
                                store.batchJob = BuildersKt.launch(store.changeScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BatchTimerTask(store, null));
                            }
                        } else {
                            // flushPendingChanges takes batchLock again, which the reentrant lock
                            // allows while this thread already holds it.
                            flushPendingChanges(store);
                        }
                    } finally {
                        lock.unlock();
                    }
                }
                return Unit.INSTANCE;
            }

            public ChangeRecorder() {
                super(3);
            }
        }
        changeRecorder = new ChangeRecorder();
        listenersLock = new ReentrantReadWriteLock(true);
        valueLock = new ReentrantReadWriteLock(true);
        batchStartTime = -1L;
        batchLock = new ReentrantLock(true);
        pendingChanges = new LinkedHashMap<>();
        listenersByKey = new LinkedHashMap<>();
        // reflects over the store's member properties and collects the preference properties among their values
        final class PropertiesLoader extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                KClass kClass = Reflection.getOrCreateKotlinClass(BasePreferenceStore.this.getClass());
                Iterable members = KClasses.getMemberProperties(kClass);
                ArrayList properties = new ArrayList<>();
                Iterator iterator = members.iterator();
                while (iterator.hasNext()) {
                    Object member = iterator.next();
                    if (member instanceof KProperty1) {
                        properties.add(member);
                    }
                }
                ArrayList typedProperties = new ArrayList<>();
                Iterator propertyIterator = properties.iterator();
                while (propertyIterator.hasNext()) {
                    KProperty1 property = (KProperty1) propertyIterator.next();
                    if (property instanceof KProperty1) {
                        typedProperties.add(property);
                    }
                }
                BasePreferenceStore<Prefs> store = BasePreferenceStore.this;
                ArrayList values = new ArrayList<>();
                for (KProperty1 property : (ArrayList<KProperty1>) typedProperties) {
                    // Kotlin's getDelegate requires the property to be accessible, so the backing
                    // field, the getter and, for mutable properties, the setter are opened first.
                    if (property instanceof KMutableProperty) {
                        Field field = ReflectJvmMapping.getJavaField(property);
                        if (field != null) {
                            field.setAccessible(true);
                        }
                        Method getter = ReflectJvmMapping.getJavaMethod(property.getGetter());
                        if (getter != null) {
                            getter.setAccessible(true);
                        }
                        KMutableProperty mutableProperty = (KMutableProperty) property;
                        Method setter = ReflectJvmMapping.getJavaMethod(mutableProperty.getSetter());
                        if (setter != null) {
                            setter.setAccessible(true);
                        }
                    } else {
                        Field field = ReflectJvmMapping.getJavaField(property);
                        if (field != null) {
                            field.setAccessible(true);
                        }
                        Method getter = ReflectJvmMapping.getJavaMethod(property.getGetter());
                        if (getter != null) {
                            getter.setAccessible(true);
                        }
                    }
                    // Properties without a delegate yield null and are skipped; delegates of other
                    // types are dropped by the next filter.
                    Object value = property.getDelegate(store);
                    if (value != null) {
                        values.add(value);
                    }
                }
                ArrayList preferenceProperties = new ArrayList<>();
                for (Object value : values) {
                    if (value instanceof PreferenceProperty) {
                        preferenceProperties.add((PreferenceProperty) value);
                    }
                }
                return preferenceProperties;
            }

            public PropertiesLoader() {
                super(0);
            }
        }
        delegatedProperties = LazyKt.lazy(new PropertiesLoader());
        final class KeysLoader extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                Iterable properties = (List) BasePreferenceStore.this.delegatedProperties.getValue();
                // Keys come out in the same order as delegatedProperties; a store without such
                // delegates gives an empty list, and subscribe with onlyDelegatedKeys then accepts
                // no key.
                ArrayList keys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(properties, 10));
                for (PreferenceProperty property : (Iterable<PreferenceProperty>) properties) {
                    keys.add(property.key);
                }
                return keys;
            }

            public KeysLoader() {
                super(0);
            }
        }
        delegatedKeys = LazyKt.lazy(new KeysLoader());
        onlyDelegatedKeys = true;
    }

    /**
     * Ends the open batch and hands a snapshot of the queue to PendingChangesTask on changeScope.
     * Cancelling the timer and resetting batchStartTime to -1 lets the next change open a new
     * window; copying before clearing gives the task a map that later changes cannot alter.
     */
    public static final void flushPendingChanges(BasePreferenceStore store) {
        Lock lock = store.batchLock;
        lock.lock();
        try {
            Job job = store.batchJob;
            if (job != null) {
                job.cancel((CancellationException) null);
            }
            store.batchJob = null;
            store.batchStartTime = -1L;
            Map changes = MapsKt.toMutableMap(store.pendingChanges);
            store.pendingChanges.clear();
            BuildersKt.launch(store.changeScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PendingChangesTask(changes, store, null));
        } finally {
            lock.unlock();
        }
    }

    // nested edits share the open editor; only the outermost call persists it
    public static void edit(BasePreferenceStore store, PersistType persistType, Function2 edits, int defaults, Object unused) {
        int nested = 1;
        PersistType type;
        // Bit 1 of defaults means persistType was not given, so APPLY is used; for example,
        // defaults 1 with COMMIT still applies.
        if ((defaults & 1) != 0) {
            type = PersistType.APPLY;
        } else {
            type = persistType;
        }
        // An open editor means this call runs inside another edit; the inner call writes into that
        // editor and leaves persisting, and its own persist type, to the outer call.
        if (store.currentEditor == null) {
            nested = 0;
        }
        if (nested == 0) {
            store.currentEditor = store.getPreferences().edit();
        }
        SharedPreferences.Editor editor = store.currentEditor;
        try {
            // The edits get the shared editor and an EditCallback bound to this store.
            edits.invoke(editor, new EditCallback(store));
        } catch (Throwable thrown) {
            // Only the outermost call owns the editor, so only it drops the editor on failure; an
            // inner failure propagates up to the outer call.
            if (nested == 0) {
                store.currentEditor = null;
            }
            throw thrown;
        }
        if (nested == 0) {
            if (type == PersistType.APPLY) {
                editor.apply();
            } else {
                editor.commit();
            }
            // Cleared after persisting so the next call opens a fresh editor; if edits throw it
            // is cleared in the catch above, so later calls do not nest into it.
            store.currentEditor = null;
        }
    }

    /**
     * Registers listener under each requested key and returns it. With onlyDelegatedKeys, unknown
     * keys are dropped silently, so a set holding only unknown keys leaves the listener
     * unregistered though still returned; duplicate keys collapse in toSet, and subscribing the
     * same listener again changes nothing for a key.
     */
    public final BasePreferenceStore<Prefs>.Subscriber subscribe(Set<String> keys, BasePreferenceStore<Prefs>.Subscriber listener) {
        Iterable keysToAdd;
        if (!onlyDelegatedKeys) {
            keysToAdd = CollectionsKt.toSet(keys);
        } else {
            ArrayList knownKeys = new ArrayList<>();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (((List) delegatedKeys.getValue()).contains(key)) {
                    knownKeys.add(key);
                }
            }
            keysToAdd = CollectionsKt.toSet(knownKeys);
        }
        ReentrantReadWriteLock rwLock = listenersLock;
        ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
        int restored = 0;
        int readHoldCount;
        // If this thread holds the write lock, reentry is allowed and no read holds need dropping;
        // otherwise every read hold it owns is counted so that it can be given back.
        if (rwLock.getWriteHoldCount() == 0) {
            readHoldCount = rwLock.getReadHoldCount();
        } else {
            readHoldCount = 0;
        }
        // held read locks are released first, as a read lock cannot be upgraded to the write lock
        for (int index = 0; index < readHoldCount; index++) {
            readLock.unlock();
        }
        ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
        writeLock.lock();
        try {
            for (String key : (Iterable<String>) keysToAdd) {
                Set<BasePreferenceStore<Prefs>.Subscriber> subscribers = listenersByKey.get(key);
                if (subscribers == null) {
                    subscribers = new LinkedHashSet<>();
                    listenersByKey.put(key, subscribers);
                }
                subscribers.add(listener);
            }
        } finally {
            // Read holds are restored before the write lock is released, so the thread leaves
            // holding exactly what it held on entry.
            for (; restored < readHoldCount; restored++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
        return listener;
    }

    /**
     * Wraps listener in a subscriber bound to this store without registering it; pass the result
     * to subscribe for it to receive changes.
     */
    public final BasePreferenceStore<Prefs>.Subscriber createSubscriber(Function2<? super BasePreferenceStore<Prefs>.Subscriber, ? super Map<String, ? extends Pair<Boolean, ? extends Object>>, Unit> listener) {
        return new AllKeysSubscriber(listener, this);
    }

    @Override
    public final void finalize() {
        // Cancels the version job, then, with the same lock release-and-upgrade steps as
        // subscribe, drops all subscribers and the change handler.
        Job job = versionJob;
        if (job != null) {
            job.cancel((CancellationException) null);
        }
        ReentrantReadWriteLock rwLock = listenersLock;
        ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
        int restored = 0;
        int readHoldCount;
        if (rwLock.getWriteHoldCount() == 0) {
            readHoldCount = rwLock.getReadHoldCount();
        } else {
            readHoldCount = 0;
        }
        for (int index = 0; index < readHoldCount; index++) {
            readLock.unlock();
        }
        ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
        writeLock.lock();
        try {
            listenersByKey.clear();
            changeHandler = null;
        } finally {
            for (; restored < readHoldCount; restored++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    /**
     * Removes listener from every key it was registered under and drops keys left without
     * subscribers; for example, a listener that is alone on key a and shared on key b leaves only
     * b with its other subscriber. An unknown listener changes nothing.
     */
    public final void unsubscribe(BasePreferenceStore<Prefs>.Subscriber listener) {
        ReentrantReadWriteLock rwLock = listenersLock;
        ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
        int restored = 0;
        int readHoldCount;
        if (rwLock.getWriteHoldCount() == 0) {
            readHoldCount = rwLock.getReadHoldCount();
        } else {
            readHoldCount = 0;
        }
        for (int index = 0; index < readHoldCount; index++) {
            readLock.unlock();
        }
        ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
        writeLock.lock();
        try {
            Iterator<Map.Entry<String, Set<BasePreferenceStore<Prefs>.Subscriber>>> iterator = listenersByKey.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                ((Set) entry.getValue()).remove(listener);
                if (((Set) entry.getValue()).size() == 0) {
                    iterator.remove();
                }
            }
        } finally {
            for (; restored < readHoldCount; restored++) {
                readLock.lock();
            }
            writeLock.unlock();
        }
    }

    public abstract Function3<Prefs, Integer, Integer, Unit> getChangeListener();

    /**
     * Backing preferences; edit opens its editor through this, so it must return a value before
     * the first edit.
     */
    public abstract Prefs getPreferences();

    public enum PersistType {
        APPLY,
        COMMIT
    }

    /**
     * Receives change maps and can be tied to lifecycle observers held in observers; cancel
     * detaches it both from the store and from each of those lifecycles.
     */
    public abstract class Subscriber {
        public boolean cancelled;
        public final Map<Lifecycle, List<LifecycleObserver>> observers;

        public Subscriber() {
            observers = new LinkedHashMap<>();
        }

        /**
         * Sets cancelled first, then unregisters from the store before removing each lifecycle
         * observer; a second call finds nothing left to remove.
         */
        public final void cancel() {
            cancelled = true;
            BasePreferenceStore.this.unsubscribe(this);
            for (Map.Entry<Lifecycle, List<LifecycleObserver>> entry : observers.entrySet()) {
                Lifecycle source = entry.getKey();
                List<LifecycleObserver> sourceObservers = entry.getValue();
                Iterator<LifecycleObserver> iterator = sourceObservers.iterator();
                while (iterator.hasNext()) {
                    source.removeObserver(iterator.next());
                }
                sourceObservers.clear();
            }
            observers.clear();
        }

        @Override
        public final void finalize() {
            cancel();
        }

        /**
         * Receives each changed key mapped to its flag and its new value.
         */
        public abstract void onChanged(Map<String, ? extends Pair<Boolean, ? extends Object>> changes);
    }
}
