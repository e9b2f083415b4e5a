package app.prefs.store;

import android.content.SharedPreferences;

import e.x.b.q_2;

import java.util.Map;

public final class ChangeDispatcher extends e.x.c.k implements q_2 {
    public final CallbackRegistry registry;

    public ChangeDispatcher(CallbackRegistry registry) {
        super(3);
        this.registry = registry;
    }

    @Override
    public Object f(Object o, Object o1, Object o2) {
        SharedPreferences preferences = (SharedPreferences) o;
        Integer oldVersion = (Integer) o1;
        int newVersion = ((Number) o2).intValue();
        // a callback runs when each non-null bound of its key lies within [oldVersion, newVersion]
        for (Map.Entry<e.i<Integer, Integer>, q_2<SharedPreferences, Integer, Integer, e.q_2>> entry : registry.callbacks.entrySet()) {
            e.i versionRange = entry.getKey();
            q_2<SharedPreferences, Integer, Integer, e.q_2> callback = entry.getValue();
            // A null stored version means no version was ever recorded; only callbacks with a null
            // lower bound run then, and receive null as the old version.
            if (oldVersion == null && versionRange.f == null) {
                callback.f(preferences, null, newVersion);
                continue;
            }
            if (versionRange.f != null) {
                // Unboxing here relies on the earlier branch: a null oldVersion with a non-null
                // lower bound would throw, so callers must pass a stored version whenever such
                // callbacks exist.
                int from = oldVersion;
                int first = (Integer) versionRange.f;
                if (from <= first && first <= newVersion) {
                    Object second = versionRange.g;
                    if (second != null) {
                        int secondValue = (Integer) second;
                        // An upper bound, when present, must also fall inside the span; e.g. key
                        // (2, 5) with old 1 and new 4 is skipped because 5 exceeds 4.
                        if (!(oldVersion <= secondValue && secondValue <= newVersion)) {
                            continue;
                        }
                    }
                    callback.f(preferences, oldVersion, newVersion);
                }
            }
        }
        return e.q_2.a;
    }
}
