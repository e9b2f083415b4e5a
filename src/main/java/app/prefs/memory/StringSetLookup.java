/*
 * Looks up a key in the data map and returns a new mutable copy when the stored value is a Set. It
 * returns null for a missing key or any other type, so MapPreferences.getStringSet falls back to
 * the default.
 */
package app.prefs.memory;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Map;
import java.util.Set;

public final class StringSetLookup extends Lambda<Set<String>> implements Function2<Map<String, ? extends Object>, String, Set<String>> {
    public static final StringSetLookup INSTANCE = new StringSetLookup();

    public StringSetLookup() {
        super(2);
    }

    @Override
    public Set<String> invoke(Map<String, ? extends Object> map, String str) {
        Set set;
        Object obj;
        Intrinsics.checkNotNullParameter(map, "data");
        Intrinsics.checkNotNullParameter(str, "key");
        Object value = map.get(str);
        // A stored string, even one that looks like a list, is not parsed and gives null.
        if (value instanceof Set) {
            set = (Set) value;
        } else {
            set = null;
        }
        if (set == null) {
            obj = null;
        } else {
            // The result is a new set, so changes by the caller leave the stored set untouched.
            obj = CollectionsKt.toMutableSet(set);
        }
        return (Set) obj;
    }
}
