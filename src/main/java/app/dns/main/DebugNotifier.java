package app.dns.main;

import android.content.Context;
import android.util.Log;

import app.settings.AppSettings;

import java.util.Map;

/**
 * The app's debug log: messages are written when logging is on in the settings, errors always.
 */
public final class DebugNotifier {
    private DebugNotifier() {
    }

    public static void log(Context context, String text, String tag) {
        if (AppSettings.get(context).getLoggingEnabled()) {
            Log.i(tag, text);
        }
    }

    /** The mask of Kotlin's defaults is ignored: extras may be null. */
    public static void reportError(Context context, Throwable error, Map<String, String> extras, int defaultsMask) {
        // Logged whatever the logging setting; extras appear through the map's toString.
        Log.e("DebugNotifier", extras == null ? "Error" : "Error " + extras, error);
    }
}
