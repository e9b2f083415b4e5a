package app.settings;

import android.content.Context;

import java.lang.reflect.Field;

/** Gives each test fresh settings: Robolectric keeps static state between tests. */
public final class TestSettings {
    public static SettingsStore fresh(Context context) {
        try {
            // Clearing the private static field makes the next get() build a new instance.
            Field store = AppSettings.class.getDeclaredField("store");
            store.setAccessible(true);
            store.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return AppSettings.get(context);
    }
}
