/*
 * Opens the app database through Room on a file in the Robolectric app's database directory and
 * checks its schema, clearAllTables, and RecordUpdater's writes to host sources and a resolver
 * cache. To make Room check an existing schema, a helper creates the file and sets its version
 * back to 11. The next open then runs the empty 11-to-12 migration, and Room's comparison of each
 * table with its entity decides whether opening succeeds.
 */
package app.database;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.dns.proxy.RecordUpdater;
import app.dns.proxy.ResolverCache;

import com.velvanix.smokescreen.database.AppDatabase;
import com.velvanix.smokescreen.database.entities.HostSource;

import java.util.List;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * allowMainThreadQueries also lets clearAllTables pass its main-thread assertion in these
     * tests.
     */
    private AppDatabase open() {
        return Room.databaseBuilder(context, AppDatabase.class, "app.db").allowMainThreadQueries()
                .addMigrations(new Migration(11, 12) {
                    @Override public void migrate(SupportSQLiteDatabase db) { }
                }).build();
    }

    /** Creates the database, then marks the file one version older so the next open migrates and validates it. */
    private void createAsVersion11(String change) {
        AppDatabase db = open();
        // Asking for the writable database makes Room create the file and tables; build() alone
        // opens nothing.
        db.getOpenHelper().getWritableDatabase();
        db.close();
        // Plain SQLite, outside Room, so the change can make the schema differ from the entities.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(context.getDatabasePath("app.db").getPath(), null, 0);
        if (change != null) raw.execSQL(change);
        raw.setVersion(11);
        raw.close();
    }

    @Test
    public void fourTablesAreCreatedAndValidated() {
        createAsVersion11(null);
        AppDatabase db = open();
        // Counts the four entity tables by name in sqlite_master.
        Cursor tables = db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('CachedResponse', 'DnsQuery', 'DnsRule', 'HostSource')", null);
        assertEquals(4, tables.getCount());
        tables.close();
        assertNotNull(db.getCachedResponseDao());
        // The DAO getter returns the same instance on every call.
        assertSame(db.getHostSourceDao(), db.getHostSourceDao());
        db.getHostSourceDao().insert(new HostSource("a", "https://a", false));
        db.clearAllTables();
        Cursor rows = db.query("SELECT * FROM HostSource", null);
        assertEquals(0, rows.getCount());
        rows.close();
        db.close();
    }

    @Test
    public void aDifferingHostSourceTableIsRejected() {
        createAsVersion11("ALTER TABLE HostSource ADD COLUMN extra TEXT");
        AppDatabase db = open();
        // The check runs on the first use of the open helper, not in build(), so the failure
        // appears here; its message names the HostSource table and entity class.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> db.getOpenHelper().getWritableDatabase());
        assertTrue(e.getMessage(), e.getMessage().contains("HostSource(com.velvanix.smokescreen.database.entities.HostSource)"));
    }

    @Test
    public void recordUpdaterInsertsUpdatesSkipsAndFlagsCachedIds() {
        AppDatabase db = open();
        HostSource existing = new HostSource("old", "https://old", false);
        // insert returns the new row id, kept so the later update targets this row.
        existing.id = db.getHostSourceDao().insert(existing);
        existing.name = "renamed";
        existing.ruleCount = 12;
        ResolverCache cache = new ResolverCache();
        // Cache keys 1 and 2 both start at 0.
        cache.entries.put(1, 0);
        cache.entries.put(2, 0);
        HostSource added = new HostSource("new", "https://new", true);
        HostSource skipped = new HostSource("skipped", "https://skip", false);
        // Each entry pairs a cache key and a host source with a number. The assertions show the
        // outcome: the new source under key 2 is inserted and its cache entry set to 1; the
        // existing one under key 9 is updated, and no cache entry is created for it; the one under
        // key 1 is neither written nor flagged.
        new RecordUpdater(List.of(
                new Pair<>(new Pair<>(2, added), 0),
                new Pair<>(new Pair<>(9, existing), 2),
                new Pair<>(new Pair<>(1, skipped), 5)), db.getHostSourceDao(), cache).run();

        // Ordered by id, the existing row comes first because it was inserted earlier.
        Cursor rows = db.query("SELECT name, whitelistSource, ruleCount FROM HostSource ORDER BY id", null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("renamed", rows.getString(0));
        assertEquals(12, rows.getInt(2));
        rows.moveToNext();
        assertEquals("new", rows.getString(0));
        // The whitelistSource boolean is stored as 1.
        assertEquals(1, rows.getInt(1));
        rows.close();
        assertEquals(Integer.valueOf(1), cache.entries.get(2));
        assertEquals(Integer.valueOf(0), cache.entries.get(1));
        assertFalse(cache.entries.containsKey(9));
        db.close();
    }
}
