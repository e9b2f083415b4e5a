/*
 * Runs the registered callbacks whose version bounds fit a move from an old to a new version, in
 * registration order, passing each one the preferences and both versions.
 */
package app.prefs.store;

import android.content.SharedPreferences;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import java.util.Map;

public final class ChangeDispatcher extends Lambda implements Function3 {
    public final CallbackRegistry registry;

    public ChangeDispatcher(CallbackRegistry registry) {
        super(3);
        this.registry = registry;
    }

    @Override
    public Object invoke(Object o, Object o1, Object o2) {
        SharedPreferences preferences = (SharedPreferences) o;
        Integer oldVersion = (Integer) o1;
        int newVersion = ((Number) o2).intValue();
        // a callback runs when each non-null bound of its key lies within [oldVersion, newVersion]
        for (Map.Entry<Pair<Integer, Integer>, Function3<SharedPreferences, Integer, Integer, Unit>> entry : registry.callbacks.entrySet()) {
            Pair versionRange = entry.getKey();
            Function3<SharedPreferences, Integer, Integer, Unit> callback = entry.getValue();
            // With no old version, only entries whose first bound is null run, and they receive
            // null as the old version; when an old version exists, entries with a null first bound
            // are skipped.
            if (oldVersion == null && versionRange.getFirst() == null) {
                callback.invoke(preferences, null, newVersion);
                continue;
            }
            if (versionRange.getFirst() != null) {
                int from = oldVersion;
                int first = (Integer) versionRange.getFirst();
                // For example, range (2, 3) from version 1 to 4 runs, since 1 ≤ 2 ≤ 4 and 1 ≤ 3 ≤
                // 4, while range (2, 5) is skipped because 5 exceeds 4.
                if (from <= first && first <= newVersion) {
                    Object second = versionRange.getSecond();
                    if (second != null) {
                        int secondValue = (Integer) second;
                        if (!(oldVersion <= secondValue && secondValue <= newVersion)) {
                            continue;
                        }
                    }
                    callback.invoke(preferences, oldVersion, newVersion);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
