package app.prefs.memory;

import android.content.SharedPreferences;

import e.q_2;
import e.s.h;
import e.x.b.l;
import e.x.b.p_2;
import e.x.c.f;
import e.x.c.j;
import e.x.c.k;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A preferences instance backed by the specified data map with a callback to notify when data has been persisted.
 */
public final class MapPreferences implements SharedPreferences {
    public static final Companion Companion = new Companion((f) null);
    /**
     * This may be null: the constructor does not check it, and PersistEdit tests it before
     * calling.
     */
    public final l<Map<String, ? extends Object>, q_2> onPersist;
    public final Set<OnSharedPreferenceChangeListener> listeners;
    /**
     * This is replaced as a whole on every apply or commit, not changed in place.
     */
    public Map<String, ? extends Object> data;
    public final p_2<Map<String, ? extends Object>, String, Set<String>> stringSetReader;

    /**
     * Defines the companion for the [MapPreferences] instance.
     */
    public static final class Companion {
        public Companion(f marker) {
        }
    }

    /**
     * SharedPreferences.Editor that is backed by the map specified in [data].
     * When [apply] or [commit] is called, the [onPersist] callback is invoked.
     */
    public static final class MapEditor implements SharedPreferences.Editor {
        public final Map<String, Object> data;
        public final l<Map<String, ? extends Object>, q_2> onPersist;

        /**
         * Every put and remove writes into this map. Nothing reaches the preferences until apply
         * or commit passes the map to onPersist.
         */
        public MapEditor(Map<String, Object> map, l<? super Map<String, ? extends Object>, q_2> onPersist) {
            j.e(map, "data");
            j.e(onPersist, "onPersist");
            this.data = map;
            this.onPersist = (l<Map<String, ? extends Object>, q_2>) (l) onPersist;
        }

        @Override
        public void apply() {
            this.onPersist.g(this.data);
        }

        @Override
        public SharedPreferences.Editor clear() {
            // Clearing only empties the editor's map. It takes effect once apply or commit is
            // called.
            this.data.clear();
            return this;
        }

        /**
         * This always reports success, because onPersist has no result to check.
         */
        @Override
        public boolean commit() {
            this.onPersist.g(this.data);
            return true;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String str, boolean z) {
            j.e(str, "key");
            this.data.put(str, Boolean.valueOf(z));
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String str, float f) {
            j.e(str, "key");
            this.data.put(str, Float.valueOf(f));
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String str, int i) {
            j.e(str, "key");
            this.data.put(str, Integer.valueOf(i));
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String str, long value) {
            j.e(str, "key");
            this.data.put(str, Long.valueOf(value));
            return this;
        }

        @Override
        public SharedPreferences.Editor putString(String str, String value) {
            j.e(str, "key");
            // A null string removes the key, the same as the SharedPreferences contract.
            if (value == null) {
                remove(str);
            } else {
                this.data.put(str, value);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(String str, Set<String> set) {
            j.e(str, "key");
            // A null set removes the key, the same as putString with null.
            if (set == null) {
                remove(str);
            } else {
                this.data.put(str, set);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor remove(String str) {
            j.e(str, "key");
            this.data.remove(str);
            return this;
        }
    }

    public MapPreferences(Map<String, ? extends Object> map, l<? super Map<String, ? extends Object>, q_2> onPersist, p_2<? super Map<String, ? extends Object>, ? super String, ? extends Set<String>> getStringSet) {
        j.e(map, "base");
        j.e(getStringSet, "getStringSet");
        this.onPersist = (l<Map<String, ? extends Object>, q_2>) (l) onPersist;
        this.stringSetReader = (p_2<Map<String, ? extends Object>, String, Set<String>>) (p_2) getStringSet;
        this.data = map;
        this.listeners = new LinkedHashSet();
    }

    @Override
    public boolean contains(String str) {
        j.e(str, "key");
        return this.data.containsKey(str);
    }

    @Override
    public SharedPreferences.Editor edit() {
        // Stores the edited copy as the new data and forwards it to the persist callback.
        final class PersistEdit extends k implements l {
            PersistEdit() {
                super(1);
            }

            @Override
            public Object g(Object obj) {
                Map map = (Map) obj;
                j.e(map, "it");
                MapPreferences.this.data = map;
                l callback = MapPreferences.this.onPersist;
                if (callback != null) {
                    callback.g(map);
                }
                return q_2.a;
            }
        }
        // The editor is given the map from h.p0, not data itself. Edits apply here only through
        // PersistEdit when apply or commit runs.
        return new MapEditor(h.p0(this.data), new PersistEdit());
    }

    @Override
    public Map<String, ?> getAll() {
        return h.p0(this.data);
    }

    /**
     * Values are read through toString, so a stored String "true" also counts. Any text other than
     * "true" (ignoring case) gives false.
     */
    @Override
    public boolean getBoolean(String str, boolean z) {
        j.e(str, "key");
        Object obj = this.data.get(str);
        String text = null;
        if (obj != null) {
            text = obj.toString();
        }
        return text == null ? z : Boolean.parseBoolean(text);
    }

    /**
     * Parsing toString lets any numeric type be read. Text that is not a number throws
     * NumberFormatException.
     */
    @Override
    public float getFloat(String str, float f) {
        j.e(str, "key");
        Object obj = this.data.get(str);
        String text = null;
        if (obj != null) {
            text = obj.toString();
        }
        return text == null ? f : Float.parseFloat(text);
    }

    /**
     * A stored Long outside the int range, for example 3000000000, fails Integer.parseInt and
     * throws rather than truncating.
     */
    @Override
    public int getInt(String str, int i) {
        j.e(str, "key");
        Object obj = this.data.get(str);
        String text = null;
        if (obj != null) {
            text = obj.toString();
        }
        return text == null ? i : Integer.parseInt(text);
    }

    /**
     * A stored Integer 5 reads as 5L through "5". A Float such as 1.5 throws, because "1.5" is not
     * a long.
     */
    @Override
    public long getLong(String str, long defValue) {
        j.e(str, "key");
        Object obj = this.data.get(str);
        String text = null;
        if (obj != null) {
            text = obj.toString();
        }
        return text == null ? defValue : Long.parseLong(text);
    }

    /**
     * Any stored type is returned as its toString text, so an Integer 7 comes back as "7".
     */
    @Override
    public String getString(String str, String defValue) {
        j.e(str, "key");
        Object obj = this.data.get(str);
        String text = null;
        if (obj != null) {
            text = obj.toString();
        }
        if (text != null) {
            return text;
        }
        return defValue;
    }

    @Override
    public Set<String> getStringSet(String str, Set<String> set) {
        j.e(str, "key");
        Set<String> stored = this.stringSetReader.h(this.data, str);
        if (stored != null) {
            return stored;
        }
        return set;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        j.e(onSharedPreferenceChangeListener, "listener");
        this.listeners.add(onSharedPreferenceChangeListener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        j.e(onSharedPreferenceChangeListener, "listener");
        this.listeners.remove(onSharedPreferenceChangeListener);
    }
}
