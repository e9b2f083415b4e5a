/*
 * Checks that AppSettings.get returns the one store created for the context, that a fresh store
 * has its defaults, and that setters write to the default shared preferences file.
 */
package app.settings;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    @Test
    public void defaultsAndWrites() {
        Context context = RuntimeEnvironment.getApplication();
        // TestSettings.fresh clears the cached store first, so the defaults are not left over from
        // another test.
        SettingsStore settings = TestSettings.fresh(context);

        assertSame(settings, AppSettings.get(context));
        assertEquals("auto", settings.getLanguage());
        assertFalse(settings.getLoggingEnabled());
        assertFalse(settings.getAdvancedLogging());
        assertEquals(3600, settings.getPositiveTtl());
        assertEquals(60, settings.getNegativeTtl());
        settings.setLanguage("de_AT");
        settings.setNegativeTtl(5);
        assertEquals("de_AT", context.getSharedPreferences(context.getPackageName() + "_preferences", 0).getString("language", null));
        assertEquals(5, settings.getNegativeTtl());
    }
}
