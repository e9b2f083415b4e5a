package app.prefs.store;

import android.content.SharedPreferences;

import e.x.b.q_2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps a version range to the callback run when an upgrade spans it; LinkedHashMap keeps callbacks
 * in registration order.
 */
public final class CallbackRegistry {
    public final Map<e.i<Integer, Integer>, q_2<SharedPreferences, Integer, Integer, e.q_2>> callbacks = new LinkedHashMap<>();
}
