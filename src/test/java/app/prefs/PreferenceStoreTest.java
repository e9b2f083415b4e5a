/*
 * Exercises the preference store layer under Robolectric through TestStore, whose properties each
 * read and write one key of the application's default shared preferences. One test writes every
 * property and opens a second store over the same file to show that values are persisted, not only
 * held by the first object. Another subscribes to a few keys and collects change batches on a
 * queue. A third registers version-upgrade callbacks by range and watches which of them run. The
 * last uses MapPreferences, an in-memory preferences map with a persist callback and a pluggable
 * string-set lookup.
 */
package app.prefs;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.memory.MapPreferences;
import app.prefs.memory.RegexSetLookup;
import app.prefs.memory.StringSetLookup;
import app.prefs.store.BasePreferenceStore;
import app.prefs.store.CallbackRegistry;
import app.prefs.store.ChangeDispatcher;

import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.text.Regex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    /**
     * Robolectric supplies the application context, so the shared preferences live in its
     * simulated storage.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void delegatesReadDefaultsAndWriteBack() {
        // Version 1 and no listener; every TestStore made in this test reads the same default
        // preferences file.
        TestStore store = new TestStore(context, 1, null);
        assertTrue(store.getFlag());
        assertEquals(7, store.getCount());
        assertEquals("none", store.getName());
        assertEquals(Mode.SLOW, store.getMode());
        assertEquals(Set.of("a"), store.getTags());
        assertNull(store.getOptInt());
        assertNull(store.getOptLong());
        assertNull(store.getOptString());
        // Reading the default of the persisted property also writes it, so the key exists
        // afterwards although no setter was called.
        assertEquals("first", store.getPersisted());
        assertTrue(store.getPreferences().contains("persisted"));

        store.setFlag(false);
        store.setCount(3);
        store.setName("x");
        store.setMode(Mode.FAST);
        store.setTags(Set.of("b", "c"));
        store.setOptInt(5);
        store.setOptLong(6L);
        store.setOptString("s");
        // A second instance sees every write, so the setters reach the backing preferences and not
        // just the first store.
        TestStore again = new TestStore(context, 1, null);
        assertFalse(again.getFlag());
        assertEquals(3, again.getCount());
        assertEquals("x", again.getName());
        assertEquals(Mode.FAST, again.getMode());
        assertEquals(Set.of("b", "c"), again.getTags());
        assertEquals(Integer.valueOf(5), again.getOptInt());
        assertEquals(Long.valueOf(6), again.getOptLong());
        assertEquals("s", again.getOptString());

        // Writing null to a nullable property makes it read as null again.
        again.setOptInt(null);
        assertNull(again.getOptInt());
        // A stored name that matches no constant reads as the default.
        again.getPreferences().edit().putString("mode", "GONE").commit();
        assertEquals(Mode.SLOW, again.getMode());

        // An edit that throws leaves no editor open: the next write is still persisted.
        assertThrows(IllegalStateException.class, () -> BasePreferenceStore.edit(again, null,
                (editor, callback) -> { throw new IllegalStateException("edit failed"); }, 1, null));
        again.setCount(9);
        assertEquals(9, new TestStore(context, 1, null).getCount());
    }

    @Test
    public void subscriberGetsOneBatchOfItsKeysUntilCancelled() throws Exception {
        TestStore store = new TestStore(context, 1, null);
        LinkedBlockingQueue<Map<String, ? extends Pair<Boolean, ?>>> batches = new LinkedBlockingQueue<>();
        // With a delay of 200 the four writes below, made one after another, fall into one window
        // and arrive as a single batch.
        store.batchDelay = 200;
        // "unknown" names no property and is never written, and name is written but not
        // subscribed, so neither may appear in the batch.
        app.prefs.store.BasePreferenceStore.Subscriber subscriber = store.subscribe(Set.of("flag", "count", "unknown"),
                store.createSubscriber((sub, changes) -> { batches.add(changes); return Unit.INSTANCE; }));
        store.setFlag(false);
        store.setCount(1);
        store.setCount(2);
        store.setName("not subscribed");
        Map<String, ? extends Pair<Boolean, ?>> batch = batches.poll(5, TimeUnit.SECONDS);
        assertEquals(Set.of("flag", "count"), batch.keySet());
        // count was written twice, with 1 and then 2; the batch keeps only the last value.
        assertEquals(2, batch.get("count").getSecond());
        assertEquals(Boolean.FALSE, batch.get("flag").getFirst());
        // A second batch within 400 ms would mean the writes had been split.
        assertNull(batches.poll(400, TimeUnit.MILLISECONDS));

        // No delay: every change is delivered at once.
        store.batchDelay = 0;
        store.setFlag(true);
        assertEquals(Set.of("flag"), batches.poll(5, TimeUnit.SECONDS).keySet());

        subscriber.cancel();
        store.setFlag(false);
        // After cancel, no batch arrives within 300 ms.
        assertNull(batches.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void versionIsStampedAndUpgradeCallbacksRunByRange() throws Exception {
        CallbackRegistry registry = new CallbackRegistry();
        LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
        // Each callback is keyed by a Pair of versions; the strings record which entry ran and
        // with which old and new version.
        registry.callbacks.put(new Pair<>(-1, null), (p, from, to) -> { calls.add("fresh " + from + "->" + to); return Unit.INSTANCE; });
        registry.callbacks.put(new Pair<>(2, 3), (p, from, to) -> { calls.add("2..3 " + from + "->" + to); return Unit.INSTANCE; });
        registry.callbacks.put(new Pair<>(2, 5), (p, from, to) -> { calls.add("2..5"); return Unit.INSTANCE; });
        registry.callbacks.put(new Pair<>(null, null), (p, from, to) -> { calls.add("null"); return Unit.INSTANCE; });

        new TestStore(context, 1, new ChangeDispatcher(registry));
        // On a first start with no stored version, the test expects the (-1, null) entry to run
        // with -1 as the old version and 1 as the new.
        assertEquals("fresh -1->1", calls.poll(5, TimeUnit.SECONDS));
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
        // The version is stamped into the same default preferences file under a reserved key, so a
        // later store can compare against it.
        assertEquals(1, prefs.getInt("___typedpreferences_version", 0));

        new TestStore(context, 3, new ChangeDispatcher(registry));
        // Moving from 1 to 3 runs only the (2, 3) entry; the (2, 5) and (null, null) entries add
        // nothing, as the empty poll below confirms.
        assertEquals("2..3 1->3", calls.poll(5, TimeUnit.SECONDS));
        assertEquals(3, prefs.getInt("___typedpreferences_version", 0));
        assertNull(calls.poll(200, TimeUnit.MILLISECONDS));

        // Same version: nothing is run.
        new TestStore(context, 3, new ChangeDispatcher(registry));
        assertNull(calls.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void mapPreferencesPersistAndReadStringSets() {
        List<Map<String, ?>> persisted = new ArrayList<>();
        MapPreferences prefs = new MapPreferences(new HashMap<>(Map.of("old", 1)), map -> { persisted.add(map); return Unit.INSTANCE; },
                StringSetLookup.INSTANCE);
        SharedPreferences.Editor editor = prefs.edit().putInt("n", 5).putString("s", "v").putStringSet("set", Set.of("x")).remove("old");
        // Edits are staged: before commit the map still lacks n.
        assertFalse(prefs.contains("n"));
        assertTrue(editor.commit());
        // One commit calls the persist callback once with the whole map.
        assertEquals(1, persisted.size());
        assertEquals(5, prefs.getInt("n", 0));
        assertEquals(5L, prefs.getLong("n", 0));
        // A stored int also reads as a long and as the string "5".
        assertEquals("5", prefs.getString("n", null));
        assertFalse(prefs.contains("old"));
        assertEquals(Set.of("x"), prefs.getStringSet("set", null));
        // s holds the plain string "v", which StringSetLookup does not treat as a set, so the
        // default comes back.
        assertEquals(Set.of("d"), prefs.getStringSet("s", Set.of("d")));

        // No persist callback is passed because this map is only read; RegexSetLookup turns a
        // value matching the bracket pattern into the set of its word matches.
        MapPreferences parsed = new MapPreferences(Map.of("list", "[a, b]", "plain", "a b"), null,
                new RegexSetLookup(new Regex("\\[.*]"), new Regex("(\\w+)")));
        assertEquals(Set.of("a", "b"), parsed.getStringSet("list", null));
        // "a b" has no brackets, so it gives the default, null.
        assertNull(parsed.getStringSet("plain", null));
    }
}
