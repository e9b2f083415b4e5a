/*
 * Implements SharedPreferences in memory over a plain map. Reads go straight to the current data
 * map. edit() hands out a MapEditor over a copy of that map, and apply or commit passes the edited
 * copy to PersistEdit, which makes it the new data and forwards it to onPersist. String sets come
 * from the injected reader, so a caller can choose how a stored value is turned into a set.
 */
package app.prefs.memory;

import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A preferences instance backed by the specified data map with a callback to notify when data has been persisted.
 */
public final class MapPreferences implements SharedPreferences {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Receives the whole map after each apply or commit; it may be null, since only PersistEdit
     * checks it.
     */
    public final Function1<Map<String, ? extends Object>, Unit> onPersist;
    /**
     * A LinkedHashSet, so registering a listener twice keeps one entry and iteration follows
     * registration order.
     */
    public final Set<OnSharedPreferenceChangeListener> listeners;
    /**
     * Replaced as a whole on each persist instead of being changed in place.
     */
    public Map<String, ? extends Object> data;
    /**
     * Returning null from this reader makes getStringSet fall back to the caller's default.
     */
    public final Function2<Map<String, ? extends Object>, String, Set<String>> stringSetReader;

    /**
     * Defines the companion for the [MapPreferences] instance.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }

    /**
     * SharedPreferences.Editor that is backed by the map specified in [data].
     * When [apply] or [commit] is called, the [onPersist] callback is invoked.
     */
    public static final class MapEditor implements SharedPreferences.Editor {
        /**
         * The editor's own copy from edit(), so puts stay invisible to the preferences until apply
         * or commit.
         */
        public final Map<String, Object> data;
        public final Function1<Map<String, ? extends Object>, Unit> onPersist;

        public MapEditor(Map<String, Object> map, Function1<? super Map<String, ? extends Object>, Unit> onPersist) {
            Intrinsics.checkNotNullParameter(map, "data");
            Intrinsics.checkNotNullParameter(onPersist, "onPersist");
            this.data = map;
            this.onPersist = (Function1<Map<String, ? extends Object>, Unit>) (Function1) onPersist;
        }

        @Override
        public void apply() {
            // Like commit, this hands the whole map to onPersist at once, on the calling thread.
            this.onPersist.invoke(this.data);
        }

        @Override
        public SharedPreferences.Editor clear() {
            // Empties the copy at once, so puts made earlier on this editor are lost while later
            // puts remain.
            this.data.clear();
            return this;
        }

        @Override
        public boolean commit() {
            this.onPersist.invoke(this.data);
            // Always reports success; an exception from onPersist is the only way a failure shows.
            return true;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String str, boolean z) {
            Intrinsics.checkNotNullParameter(str, "key");
            // Values are stored boxed, and the getters later parse them back from their toString
            // text.
            this.data.put(str, Boolean.valueOf(z));
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String str, float f) {
            Intrinsics.checkNotNullParameter(str, "key");
            this.data.put(str, Float.valueOf(f));
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String str, int i) {
            Intrinsics.checkNotNullParameter(str, "key");
            this.data.put(str, Integer.valueOf(i));
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String str, long value) {
            Intrinsics.checkNotNullParameter(str, "key");
            this.data.put(str, Long.valueOf(value));
            return this;
        }

        @Override
        public SharedPreferences.Editor putString(String str, String value) {
            Intrinsics.checkNotNullParameter(str, "key");
            // A null value removes the key, so a later getString returns the caller's default.
            if (value == null) {
                remove(str);
            } else {
                this.data.put(str, value);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(String str, Set<String> set) {
            Intrinsics.checkNotNullParameter(str, "key");
            // A null set removes the key, so the string set reader finds nothing for it.
            if (set == null) {
                remove(str);
            } else {
                this.data.put(str, set);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String str) {
            Intrinsics.checkNotNullParameter(str, "key");
            this.data.remove(str);
            return this;
        }
    }

    /**
     * The base map is kept as given, without a copy, and onPersist is not checked for null.
     */
    public MapPreferences(Map<String, ? extends Object> map, Function1<? super Map<String, ? extends Object>, Unit> onPersist, Function2<? super Map<String, ? extends Object>, ? super String, ? extends Set<String>> getStringSet) {
        Intrinsics.checkNotNullParameter(map, "base");
        Intrinsics.checkNotNullParameter(getStringSet, "getStringSet");
        this.onPersist = (Function1<Map<String, ? extends Object>, Unit>) (Function1) onPersist;
        this.stringSetReader = (Function2<Map<String, ? extends Object>, String, Set<String>>) (Function2) getStringSet;
        this.data = map;
        this.listeners = new LinkedHashSet();
    }

    @Override
    public boolean contains(String str) {
        Intrinsics.checkNotNullParameter(str, "key");
        return this.data.containsKey(str);
    }

    @Override
    public SharedPreferences.Editor edit() {
        // Stores the edited copy as the new data and forwards it to the persist callback.
        final class PersistEdit extends Lambda implements Function1 {
            PersistEdit() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                Map map = (Map) obj;
                Intrinsics.checkNotNullParameter(map, "it");
                // Set before the callback runs, so code in onPersist that reads these preferences
                // already sees the new values.
                MapPreferences.this.data = map;
                Function1 callback = MapPreferences.this.onPersist;
                if (callback != null) {
                    callback.invoke(map);
                }
                return Unit.INSTANCE;
            }
        }
        // Each editor gets its own snapshot, so the last apply wins as a whole: if editors A and B
        // are both opened, A puts x and applies, and B puts y and applies, then data holds y but
        // not x.
        return new MapEditor(MapsKt.toMutableMap(this.data), new PersistEdit());
    }

    @Override
    public Map<String, ?> getAll() {
        // Returns a copy, so changes by the caller never reach data.
        return MapsKt.toMutableMap(this.data);
    }

    @Override
    public boolean getBoolean(String str, boolean z) {
        Intrinsics.checkNotNullParameter(str, "key");
        Object obj = this.data.get(str);
        String text = null;
        if (obj != null) {
            text = obj.toString();
        }
        // Parses the stored text, so a stored Integer 1 gives "1" and then false, while a stored
        // "true" gives true.
        return text == null ? z : Boolean.parseBoolean(text);
    }

    @Override
    public float getFloat(String str, float f) {
        Intrinsics.checkNotNullParameter(str, "key");
        Object obj = this.data.get(str);
        String text = null;
        if (obj != null) {
            text = obj.toString();
        }
        // A stored Integer 3 reads back as 3.0f; text that is not a number throws
        // NumberFormatException.
        return text == null ? f : Float.parseFloat(text);
    }

    @Override
    public int getInt(String str, int i) {
        Intrinsics.checkNotNullParameter(str, "key");
        Object obj = this.data.get(str);
        String text = null;
        if (obj != null) {
            text = obj.toString();
        }
        // A stored Long 5 gives "5" and reads as 5; a stored Float 2.5, or a Long outside int
        // range, throws NumberFormatException.
        return text == null ? i : Integer.parseInt(text);
    }

    @Override
    public long getLong(String str, long defValue) {
        Intrinsics.checkNotNullParameter(str, "key");
        Object obj = this.data.get(str);
        String text = null;
        if (obj != null) {
            text = obj.toString();
        }
        // A stored Integer 7 reads back as 7L; a stored Float such as 2.5 throws
        // NumberFormatException.
        return text == null ? defValue : Long.parseLong(text);
    }

    @Override
    public String getString(String str, String defValue) {
        Intrinsics.checkNotNullParameter(str, "key");
        Object obj = this.data.get(str);
        String text = null;
        if (obj != null) {
            text = obj.toString();
        }
        // Any stored type is returned as its toString text, so a stored Integer 7 comes back as
        // "7".
        if (text != null) {
            return text;
        }
        return defValue;
    }

    @Override
    public Set<String> getStringSet(String str, Set<String> set) {
        Intrinsics.checkNotNullParameter(str, "key");
        // The stored value is turned into a set only through the injected reader.
        Set<String> stored = this.stringSetReader.invoke(this.data, str);
        if (stored != null) {
            return stored;
        }
        return set;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        Intrinsics.checkNotNullParameter(onSharedPreferenceChangeListener, "listener");
        this.listeners.add(onSharedPreferenceChangeListener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        Intrinsics.checkNotNullParameter(onSharedPreferenceChangeListener, "listener");
        this.listeners.remove(onSharedPreferenceChangeListener);
    }
}
