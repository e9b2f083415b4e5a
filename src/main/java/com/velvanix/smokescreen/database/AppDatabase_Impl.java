/*
 * Concrete Room database over four tables, CachedResponse, DnsQuery, DnsRule and HostSource, that
 * tells Room how to create, drop, validate and open the schema and hands out one DAO per table.
 * createOpenHelper wraps an OpenHelperDelegate in a RoomOpenHelper. Room's helper then calls
 * createAllTables for a new file, onValidateSchema to compare the tables on disk with the expected
 * layout, and onOpen each time the database opens. onOpen stores the connection in mDatabase and
 * initializes the invalidation tracker that createInvalidationTracker built over the same four
 * tables. Each DAO getter builds its instance lazily and returns that same instance on every later
 * call.
 */
package com.velvanix.smokescreen.database;

import android.content.Context;

import app.database.dao.CachedResponseDao;
import app.database.dao.CachedResponseDao_Impl;
import app.database.dao.DnsQueryDao;
import app.database.dao.DnsQueryDao_Impl;
import app.database.dao.DnsRuleDao;
import app.database.dao.DnsRuleDao_Impl;
import app.database.dao.HostSourceDao;
import app.database.dao.HostSourceDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class AppDatabase_Impl extends AppDatabase {

    /**
     * These four DAO fields start null and are filled by their getters; volatile lets the unlocked
     * first read in each getter see an instance fully published by another thread.
     */
    public volatile CachedResponseDao cachedResponseDaoInstance;

    public volatile HostSourceDao hostSourceDaoInstance;

    public volatile DnsQueryDao dnsQueryDaoInstance;

    public volatile DnsRuleDao dnsRuleDaoInstance;

    /**
     * Callbacks that Room's open helper invokes for schema creation, removal, opening and
     * validation; it reaches the outer database's mDatabase and mCallbacks.
     */
    private final class OpenHelperDelegate extends RoomOpenHelper.Delegate {
        /**
         * The version is handed to the base delegate unchanged; createOpenHelper passes 12.
         */
        OpenHelperDelegate(int version) {
            super(version);
        }

        @Override
        public void createAllTables(SupportSQLiteDatabase db) {
            // Composite primary key: there is one row per dnsName and type pair, so a second
            // insert for the same pair collides rather than adding a row.
            db.execSQL("CREATE TABLE IF NOT EXISTS `CachedResponse` (`dnsName` TEXT NOT NULL, `type` INTEGER NOT NULL, `records` TEXT NOT NULL, PRIMARY KEY(`dnsName`, `type`))");
            // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows; askedServer is the only
            // nullable column in this table.
            db.execSQL("CREATE TABLE IF NOT EXISTS `DnsQuery` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `askedServer` TEXT, `responseSource` TEXT NOT NULL, `questionTime` INTEGER NOT NULL, `responseTime` INTEGER NOT NULL, `responses` TEXT NOT NULL, `isHostBlockedByDnsServer` INTEGER NOT NULL)");
            // importedFrom may be null, but when set it must match a HostSource id once foreign
            // keys are enabled in onOpen; NO ACTION means deleting or re-keying a still-referenced
            // HostSource fails instead of cascading.
            db.execSQL("CREATE TABLE IF NOT EXISTS `DnsRule` (`type` INTEGER NOT NULL, `host` TEXT NOT NULL, `target` TEXT NOT NULL, `ipv6Target` TEXT, `importedFrom` INTEGER, `isWildcard` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stagingType` INTEGER NOT NULL, FOREIGN KEY(`importedFrom`) REFERENCES `HostSource`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
            // Non-unique index on the foreign key column; onValidateSchema expects it under this
            // exact name.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_DnsRule_importedFrom` ON `DnsRule` (`importedFrom`)");
            // The same host and type may appear once per stagingType value: two rows that differ
            // only in stagingType are allowed, and a third that duplicates either one is rejected.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DnsRule_host_type_stagingType` ON `DnsRule` (`host`, `type`, `stagingType`)");
            // Created after DnsRule even though DnsRule references it; SQLite checks foreign key
            // targets only when rows are written, not at CREATE time.
            db.execSQL("CREATE TABLE IF NOT EXISTS `HostSource` (`name` TEXT NOT NULL, `source` TEXT NOT NULL, `whitelistSource` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `enabled` INTEGER NOT NULL, `ruleCount` INTEGER, `checksum` TEXT)");
            // Room's bookkeeping table; the hash written next is the same identity string passed
            // to RoomOpenHelper in createOpenHelper, which Room compares on later opens.
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4b8a3541fc27086145381f661dbb9a39')");
        }

        @Override
        public void dropAllTables(SupportSQLiteDatabase db) {
            // Drops only the four entity tables and leaves room_master_table in place.
            db.execSQL("DROP TABLE IF EXISTS `CachedResponse`");
            db.execSQL("DROP TABLE IF EXISTS `DnsQuery`");
            db.execSQL("DROP TABLE IF EXISTS `DnsRule`");
            db.execSQL("DROP TABLE IF EXISTS `HostSource`");
            List<RoomDatabase.Callback> list = AppDatabase_Impl.this.mCallbacks;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Objects.requireNonNull(AppDatabase_Impl.this.mCallbacks.get(i));
                }
            }
        }

        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            List<RoomDatabase.Callback> list = AppDatabase_Impl.this.mCallbacks;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Objects.requireNonNull(AppDatabase_Impl.this.mCallbacks.get(i));
                }
            }
        }

        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            // Stored first so the outer database holds the live connection before the callbacks
            // run.
            AppDatabase_Impl.this.mDatabase = db;
            // SQLite leaves foreign key enforcement off per connection, so without this the
            // DnsRule to HostSource reference would go unchecked.
            db.execSQL("PRAGMA foreign_keys = ON");
            // Initializes change tracking on this connection before the registered callbacks'
            // onOpen runs.
            AppDatabase_Impl.this.internalInitInvalidationTracker(db);
            List<RoomDatabase.Callback> list = AppDatabase_Impl.this.mCallbacks;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    // Callbacks run in registration order, after foreign keys and tracking are
                    // active.
                    AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                }
            }
        }

        @Override
        public void onPostMigrate(SupportSQLiteDatabase db) {
        }

        @Override
        public void onPreMigrate(SupportSQLiteDatabase db) {
            // Runs before migrations against the open database.
            DBUtil.dropFtsSyncTriggers(db);
        }

        @Override
        public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            // Expected columns per table, with the map capacity equal to the column count (3
            // here). TableInfo.Column arguments are name, SQL type, not-null, primary key
            // position, default and origin, so dnsName at position 1 and type at position 2 mirror
            // PRIMARY KEY(dnsName, type).
            HashMap<String, TableInfo.Column> hashMap = new HashMap<>(3);
            hashMap.put("dnsName", new TableInfo.Column("dnsName", "TEXT", true, 1, null, 1));
            hashMap.put("type", new TableInfo.Column("type", "INTEGER", true, 2, null, 1));
            hashMap.put("records", new TableInfo.Column("records", "TEXT", true, 0, null, 1));
            TableInfo cachedResponseExpected = new TableInfo("CachedResponse", hashMap, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
            // Reads the actual layout from the opened database; the equality check covers columns,
            // foreign keys and indices.
            TableInfo cachedResponseFound = TableInfo.read(db, "CachedResponse");
            if (!cachedResponseExpected.equals(cachedResponseFound)) {
                // The first mismatching table ends validation; the message names the entity class
                // and prints both layouts for the failure Room reports.
                return new RoomOpenHelper.ValidationResult(false, "CachedResponse(com.velvanix.smokescreen.database.entities.CachedResponse).\n Expected:\n" + cachedResponseExpected + "\n Found:\n" + cachedResponseFound);
            }
            HashMap<String, TableInfo.Column> hashMap2 = new HashMap<>(9);
            // Only id has primary key position 1; position 0 marks every other column as outside
            // the key.
            hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            hashMap2.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
            hashMap2.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
            hashMap2.put("askedServer", new TableInfo.Column("askedServer", "TEXT", false, 0, null, 1));
            hashMap2.put("responseSource", new TableInfo.Column("responseSource", "TEXT", true, 0, null, 1));
            hashMap2.put("questionTime", new TableInfo.Column("questionTime", "INTEGER", true, 0, null, 1));
            hashMap2.put("responseTime", new TableInfo.Column("responseTime", "INTEGER", true, 0, null, 1));
            hashMap2.put("responses", new TableInfo.Column("responses", "TEXT", true, 0, null, 1));
            hashMap2.put("isHostBlockedByDnsServer", new TableInfo.Column("isHostBlockedByDnsServer", "INTEGER", true, 0, null, 1));
            TableInfo dnsQueryExpected = new TableInfo("DnsQuery", hashMap2, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
            TableInfo dnsQueryFound = TableInfo.read(db, "DnsQuery");
            if (!dnsQueryExpected.equals(dnsQueryFound)) {
                return new RoomOpenHelper.ValidationResult(false, "DnsQuery(com.velvanix.smokescreen.database.entities.DnsQuery).\n Expected:\n" + dnsQueryExpected + "\n Found:\n" + dnsQueryFound);
            }
            HashMap<String, TableInfo.Column> hashMap3 = new HashMap<>(8);
            hashMap3.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
            hashMap3.put("host", new TableInfo.Column("host", "TEXT", true, 0, null, 1));
            hashMap3.put("target", new TableInfo.Column("target", "TEXT", true, 0, null, 1));
            hashMap3.put("ipv6Target", new TableInfo.Column("ipv6Target", "TEXT", false, 0, null, 1));
            hashMap3.put("importedFrom", new TableInfo.Column("importedFrom", "INTEGER", false, 0, null, 1));
            hashMap3.put("isWildcard", new TableInfo.Column("isWildcard", "INTEGER", true, 0, null, 1));
            hashMap3.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            hashMap3.put("stagingType", new TableInfo.Column("stagingType", "INTEGER", true, 0, null, 1));
            // The one foreign key and the two indices must match the CREATE statements exactly,
            // including index names and the unique flag.
            HashSet<TableInfo.ForeignKey> hashSet = new HashSet<>(1);
            // Columns pair by position, so importedFrom maps to HostSource.id, with NO ACTION for
            // both update and delete.
            hashSet.add(new TableInfo.ForeignKey("HostSource", "NO ACTION", "NO ACTION", Arrays.asList("importedFrom"), Arrays.asList("id")));
            HashSet<TableInfo.Index> hashSet2 = new HashSet<>(2);
            hashSet2.add(new TableInfo.Index("index_DnsRule_importedFrom", false, Arrays.asList("importedFrom")));
            hashSet2.add(new TableInfo.Index("index_DnsRule_host_type_stagingType", true, Arrays.asList("host", "type", "stagingType")));
            TableInfo dnsRuleExpected = new TableInfo("DnsRule", hashMap3, hashSet, hashSet2);
            TableInfo dnsRuleFound = TableInfo.read(db, "DnsRule");
            if (!dnsRuleExpected.equals(dnsRuleFound)) {
                return new RoomOpenHelper.ValidationResult(false, "DnsRule(com.velvanix.smokescreen.database.entities.DnsRule).\n Expected:\n" + dnsRuleExpected + "\n Found:\n" + dnsRuleFound);
            }
            HashMap<String, TableInfo.Column> hashMap4 = new HashMap<>(7);
            hashMap4.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
            hashMap4.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
            hashMap4.put("whitelistSource", new TableInfo.Column("whitelistSource", "INTEGER", true, 0, null, 1));
            hashMap4.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            hashMap4.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, 1));
            hashMap4.put("ruleCount", new TableInfo.Column("ruleCount", "INTEGER", false, 0, null, 1));
            hashMap4.put("checksum", new TableInfo.Column("checksum", "TEXT", false, 0, null, 1));
            TableInfo hostSourceExpected = new TableInfo("HostSource", hashMap4, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
            TableInfo hostSourceFound = TableInfo.read(db, "HostSource");
            // HostSource is checked last, so reaching a match here means all four tables matched
            // and validation succeeds.
            if (hostSourceExpected.equals(hostSourceFound)) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
            return new RoomOpenHelper.ValidationResult(false, "HostSource(com.velvanix.smokescreen.database.entities.HostSource).\n Expected:\n" + hostSourceExpected + "\n Found:\n" + hostSourceFound);
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The empty maps mean no shadow tables and no views; the four names are the tables whose
        // changes are tracked.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "CachedResponse", "DnsQuery", "DnsRule", "HostSource");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The first hash must equal the one createAllTables stores in room_master_table; the
        // second is passed to Room as the legacy hash.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new OpenHelperDelegate(12), "4b8a3541fc27086145381f661dbb9a39", "837559081d8cdce5ed26c6814633f95e");
        Context context = config.context;
        String name = config.name;
        // Fails fast before the factory is called, since the open helper configuration is built
        // from this context.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // The configured file name and the Room helper, as callback, go to whatever SQLite helper
        // factory the configuration supplies.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelper).build());
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO maps to an empty list, declaring that none of them needs a type converter.
        HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        map.put(CachedResponseDao.class, Collections.emptyList());
        map.put(HostSourceDao.class, Collections.emptyList());
        map.put(DnsQueryDao.class, Collections.emptyList());
        map.put(DnsRuleDao.class, Collections.emptyList());
        return map;
    }

    @Override
    public CachedResponseDao getCachedResponseDao() {
        CachedResponseDao cachedResponseDao;
        // Fast path: after the first call, the volatile read returns without locking.
        if (this.cachedResponseDaoInstance != null) {
            return this.cachedResponseDaoInstance;
        }
        // Rechecks under the database's monitor so that two racing first calls build only one
        // CachedResponseDao_Impl; the other getters use the same pattern and the same monitor.
        synchronized (this) {
            if (this.cachedResponseDaoInstance == null) {
                this.cachedResponseDaoInstance = new CachedResponseDao_Impl(this);
            }
            cachedResponseDao = this.cachedResponseDaoInstance;
        }
        return cachedResponseDao;
    }

    @Override
    public DnsQueryDao getDnsQueryDao() {
        DnsQueryDao dnsQueryDao;
        if (this.dnsQueryDaoInstance != null) {
            return this.dnsQueryDaoInstance;
        }
        synchronized (this) {
            if (this.dnsQueryDaoInstance == null) {
                this.dnsQueryDaoInstance = new DnsQueryDao_Impl(this);
            }
            dnsQueryDao = this.dnsQueryDaoInstance;
        }
        return dnsQueryDao;
    }

    @Override
    public DnsRuleDao getDnsRuleDao() {
        DnsRuleDao dnsRuleDao;
        if (this.dnsRuleDaoInstance != null) {
            return this.dnsRuleDaoInstance;
        }
        synchronized (this) {
            if (this.dnsRuleDaoInstance == null) {
                this.dnsRuleDaoInstance = new DnsRuleDao_Impl(this);
            }
            dnsRuleDao = this.dnsRuleDaoInstance;
        }
        return dnsRuleDao;
    }

    @Override
    public HostSourceDao getHostSourceDao() {
        HostSourceDao hostSourceDao;
        // HostSourceDao follows the same lazy pattern; once it is built, later calls never take
        // the lock.
        if (this.hostSourceDaoInstance != null) {
            return this.hostSourceDaoInstance;
        }
        synchronized (this) {
            if (this.hostSourceDaoInstance == null) {
                this.hostSourceDaoInstance = new HostSourceDao_Impl(this);
            }
            hostSourceDao = this.hostSourceDaoInstance;
        }
        return hostSourceDao;
    }
}
