package com.velvanix.smokescreen.database;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.dao.CachedResponseDao;
import app.database.dao.DnsQueryDao;
import app.database.dao.DnsRuleDao;
import app.database.dao.HostSourceDao;

/**
 * The app's database: cached responses, DNS queries, DNS rules and their host sources.
 * Room.databaseBuilder finds the generated AppDatabase_Impl beside it.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract CachedResponseDao getCachedResponseDao();

    public abstract DnsQueryDao getDnsQueryDao();

    public abstract DnsRuleDao getDnsRuleDao();

    public abstract HostSourceDao getHostSourceDao();

    /** Deletes every row of the four tables in one transaction. */
    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // If any delete throws, setTransactionSuccessful is never reached and every table is
            // rolled back.
            beginTransaction();
            // Foreign-key checks wait until commit, so the delete order cannot fail midway on a
            // reference between these tables.
            db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            db.execSQL("DELETE FROM `DnsRule`");
            db.execSQL("DELETE FROM `CachedResponse`");
            db.execSQL("DELETE FROM `DnsQuery`");
            db.execSQL("DELETE FROM `HostSource`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
