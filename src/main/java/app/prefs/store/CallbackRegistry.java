/*
 * Holds version callbacks keyed by a pair of version bounds, in insertion order, for
 * ChangeDispatcher to walk.
 */
package app.prefs.store;

import android.content.SharedPreferences;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CallbackRegistry {
    public final Map<Pair<Integer, Integer>, Function3<SharedPreferences, Integer, Integer, Unit>> callbacks = new LinkedHashMap<>();
}
