package app.settings;

import android.content.Context;

/**
 * The app's settings: one store per process, made on first use from the application context.
 */
public final class AppSettings {
    private static SettingsStore store;

    private AppSettings() {
    }

    /**
     * Synchronized so that two first calls on different threads can't build two stores.
     */
    public static synchronized SettingsStore get(Context context) {
        if (store == null) {
            // The application context keeps the store from holding an Activity for the life of the
            // process. The given context is used only when there is no application context.
            Context application = context.getApplicationContext();
            store = new SettingsStore(application != null ? application : context);
        }
        return store;
    }
}
