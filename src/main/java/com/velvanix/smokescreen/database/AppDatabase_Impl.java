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

import o.t.k;
import o.t.m;
import o.t.n;

/**
 * Room-style database implementation: creates the four tables, checks their schema on open and
 * lazily builds one DAO per type.
 */
public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Volatile so the unlocked first check in each getter sees a fully published DAO.
     */
    public volatile CachedResponseDao cachedResponseDaoInstance;

    public volatile HostSourceDao hostSourceDaoInstance;

    public volatile DnsQueryDao dnsQueryDaoInstance;

    public volatile DnsRuleDao dnsRuleDaoInstance;

    private final class OpenHelperDelegate extends n.a {
        /**
         * The version passed in is compared against the stored schema version to decide whether to
         * create or migrate.
         */
        OpenHelperDelegate(int version) {
            super(version);
        }

        @Override
        public void a(o.v.a.b_2 db) {
            // CachedResponse is keyed by name and type together, so one row per record type per
            // name.
            db.l("CREATE TABLE IF NOT EXISTS `CachedResponse` (`dnsName` TEXT NOT NULL, `type` INTEGER NOT NULL, `records` TEXT NOT NULL, PRIMARY KEY(`dnsName`, `type`))");
            db.l("CREATE TABLE IF NOT EXISTS `DnsQuery` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `askedServer` TEXT, `responseSource` TEXT NOT NULL, `questionTime` INTEGER NOT NULL, `responseTime` INTEGER NOT NULL, `responses` TEXT NOT NULL, `isHostBlockedByDnsServer` INTEGER NOT NULL)");
            db.l("CREATE TABLE IF NOT EXISTS `DnsRule` (`type` INTEGER NOT NULL, `host` TEXT NOT NULL, `target` TEXT NOT NULL, `ipv6Target` TEXT, `importedFrom` INTEGER, `isWildcard` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stagingType` INTEGER NOT NULL, FOREIGN KEY(`importedFrom`) REFERENCES `HostSource`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
            db.l("CREATE INDEX IF NOT EXISTS `index_DnsRule_importedFrom` ON `DnsRule` (`importedFrom`)");
            // Unique over host, type and stagingType, so a host may hold one rule per type in each
            // staging state.
            db.l("CREATE UNIQUE INDEX IF NOT EXISTS `index_DnsRule_host_type_stagingType` ON `DnsRule` (`host`, `type`, `stagingType`)");
            db.l("CREATE TABLE IF NOT EXISTS `HostSource` (`name` TEXT NOT NULL, `source` TEXT NOT NULL, `whitelistSource` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `enabled` INTEGER NOT NULL, `ruleCount` INTEGER, `checksum` TEXT)");
            db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // The identity hash stored here must equal the one passed to the open helper in f, or
            // opening rejects the file as a different schema.
            db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4b8a3541fc27086145381f661dbb9a39')");
        }

        @Override
        public void b(o.v.a.b_2 db) {
            // Drops every table before recreation; all stored rows are lost.
            db.l("DROP TABLE IF EXISTS `CachedResponse`");
            db.l("DROP TABLE IF EXISTS `DnsQuery`");
            db.l("DROP TABLE IF EXISTS `DnsRule`");
            db.l("DROP TABLE IF EXISTS `HostSource`");
            List<m.b_2> list = AppDatabase_Impl.this.h;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    // Only null-checks each registered callback; it calls nothing on them.
                    Objects.requireNonNull(AppDatabase_Impl.this.h.get(i));
                }
            }
        }

        @Override
        public void c(o.v.a.b_2 db) {
            List<m.b_2> list = AppDatabase_Impl.this.h;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Objects.requireNonNull(AppDatabase_Impl.this.h.get(i));
                }
            }
        }

        @Override
        public void d(o.v.a.b_2 db) {
            AppDatabase_Impl.this.a_4 = db;
            // SQLite leaves foreign keys off per connection, so this is issued on every open for
            // the DnsRule to HostSource reference to be enforced.
            db.l("PRAGMA foreign_keys = ON");
            AppDatabase_Impl.this.l(db);
            List<m.b_2> list = AppDatabase_Impl.this.h;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    AppDatabase_Impl.this.h.get(i).a(db);
                }
            }
        }

        @Override
        public void e(o.v.a.b_2 db) {
        }

        @Override
        public void f(o.v.a.b_2 db) {
            // Runs after migrations against the open database.
            o.t.u.b_2.a(db);
        }

        @Override
        public n.b_2 g(o.v.a.b_2 db) {
            // Each column entry holds its name, type, not-null flag and position in the primary
            // key, 0 meaning not part of it. CachedResponse's key is dnsName at 1 and type at 2.
            HashMap<String, o.t.u.d.a> hashMap = new HashMap<>(3);
            hashMap.put("dnsName", new o.t.u.d.a("dnsName", "TEXT", true, 1, null, 1));
            hashMap.put("type", new o.t.u.d.a("type", "INTEGER", true, 2, null, 1));
            hashMap.put("records", new o.t.u.d.a("records", "TEXT", true, 0, null, 1));
            o.t.u.d cachedResponseExpected = new o.t.u.d("CachedResponse", hashMap, new HashSet<o.t.u.d.b_2>(0), new HashSet<o.t.u.d.d_2>(0));
            o.t.u.d cachedResponseFound = o.t.u.d.a(db, "CachedResponse");
            // Checks stop at the first table that differs from its expected schema, and the
            // message names only that table.
            if (!cachedResponseExpected.equals(cachedResponseFound)) {
                return new n.b_2(false, "CachedResponse(com.velvanix.smokescreen.database.entities.CachedResponse).\n Expected:\n" + cachedResponseExpected + "\n Found:\n" + cachedResponseFound);
            }
            HashMap<String, o.t.u.d.a> hashMap2 = new HashMap<>(9);
            hashMap2.put("id", new o.t.u.d.a("id", "INTEGER", true, 1, null, 1));
            hashMap2.put("type", new o.t.u.d.a("type", "INTEGER", true, 0, null, 1));
            hashMap2.put("name", new o.t.u.d.a("name", "TEXT", true, 0, null, 1));
            hashMap2.put("askedServer", new o.t.u.d.a("askedServer", "TEXT", false, 0, null, 1));
            hashMap2.put("responseSource", new o.t.u.d.a("responseSource", "TEXT", true, 0, null, 1));
            hashMap2.put("questionTime", new o.t.u.d.a("questionTime", "INTEGER", true, 0, null, 1));
            hashMap2.put("responseTime", new o.t.u.d.a("responseTime", "INTEGER", true, 0, null, 1));
            hashMap2.put("responses", new o.t.u.d.a("responses", "TEXT", true, 0, null, 1));
            hashMap2.put("isHostBlockedByDnsServer", new o.t.u.d.a("isHostBlockedByDnsServer", "INTEGER", true, 0, null, 1));
            o.t.u.d dnsQueryExpected = new o.t.u.d("DnsQuery", hashMap2, new HashSet<o.t.u.d.b_2>(0), new HashSet<o.t.u.d.d_2>(0));
            o.t.u.d dnsQueryFound = o.t.u.d.a(db, "DnsQuery");
            if (!dnsQueryExpected.equals(dnsQueryFound)) {
                return new n.b_2(false, "DnsQuery(com.velvanix.smokescreen.database.entities.DnsQuery).\n Expected:\n" + dnsQueryExpected + "\n Found:\n" + dnsQueryFound);
            }
            HashMap<String, o.t.u.d.a> hashMap3 = new HashMap<>(8);
            hashMap3.put("type", new o.t.u.d.a("type", "INTEGER", true, 0, null, 1));
            hashMap3.put("host", new o.t.u.d.a("host", "TEXT", true, 0, null, 1));
            hashMap3.put("target", new o.t.u.d.a("target", "TEXT", true, 0, null, 1));
            hashMap3.put("ipv6Target", new o.t.u.d.a("ipv6Target", "TEXT", false, 0, null, 1));
            hashMap3.put("importedFrom", new o.t.u.d.a("importedFrom", "INTEGER", false, 0, null, 1));
            hashMap3.put("isWildcard", new o.t.u.d.a("isWildcard", "INTEGER", true, 0, null, 1));
            hashMap3.put("id", new o.t.u.d.a("id", "INTEGER", true, 1, null, 1));
            hashMap3.put("stagingType", new o.t.u.d.a("stagingType", "INTEGER", true, 0, null, 1));
            HashSet<o.t.u.d.b_2> hashSet = new HashSet<>(1);
            // Must match the FOREIGN KEY clause in the create statement exactly, including both NO
            // ACTION rules, or validation fails.
            hashSet.add(new o.t.u.d.b_2("HostSource", "NO ACTION", "NO ACTION", Arrays.asList("importedFrom"), Arrays.asList("id")));
            HashSet<o.t.u.d.d_2> hashSet2 = new HashSet<>(2);
            hashSet2.add(new o.t.u.d.d_2("index_DnsRule_importedFrom", false, Arrays.asList("importedFrom")));
            // The true flag marks this index unique, matching its CREATE UNIQUE INDEX statement.
            hashSet2.add(new o.t.u.d.d_2("index_DnsRule_host_type_stagingType", true, Arrays.asList("host", "type", "stagingType")));
            o.t.u.d dnsRuleExpected = new o.t.u.d("DnsRule", hashMap3, hashSet, hashSet2);
            o.t.u.d dnsRuleFound = o.t.u.d.a(db, "DnsRule");
            if (!dnsRuleExpected.equals(dnsRuleFound)) {
                return new n.b_2(false, "DnsRule(com.velvanix.smokescreen.database.entities.DnsRule).\n Expected:\n" + dnsRuleExpected + "\n Found:\n" + dnsRuleFound);
            }
            HashMap<String, o.t.u.d.a> hashMap4 = new HashMap<>(7);
            hashMap4.put("name", new o.t.u.d.a("name", "TEXT", true, 0, null, 1));
            hashMap4.put("source", new o.t.u.d.a("source", "TEXT", true, 0, null, 1));
            hashMap4.put("whitelistSource", new o.t.u.d.a("whitelistSource", "INTEGER", true, 0, null, 1));
            hashMap4.put("id", new o.t.u.d.a("id", "INTEGER", true, 1, null, 1));
            hashMap4.put("enabled", new o.t.u.d.a("enabled", "INTEGER", true, 0, null, 1));
            hashMap4.put("ruleCount", new o.t.u.d.a("ruleCount", "INTEGER", false, 0, null, 1));
            hashMap4.put("checksum", new o.t.u.d.a("checksum", "TEXT", false, 0, null, 1));
            o.t.u.d hostSourceExpected = new o.t.u.d("HostSource", hashMap4, new HashSet<o.t.u.d.b_2>(0), new HashSet<o.t.u.d.d_2>(0));
            o.t.u.d hostSourceFound = o.t.u.d.a(db, "HostSource");
            // Success is reported only when this last table matches as well, since each earlier
            // mismatch returned already.
            if (hostSourceExpected.equals(hostSourceFound)) {
                return new n.b_2(true, null);
            }
            return new n.b_2(false, "HostSource(com.velvanix.smokescreen.database.entities.HostSource).\n Expected:\n" + hostSourceExpected + "\n Found:\n" + hostSourceFound);
        }
    }

    @Override
    public k e() {
        // Lists every table for change tracking; a new table must be added here too or its changes
        // are not observed.
        return new k(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "CachedResponse", "DnsQuery", "DnsRule", "HostSource");
    }

    @Override
    public o.v.a.c f(o.t.d config) {
        // The version 12 passed here and both hashes must change together whenever the schema
        // changes.
        n openHelper = new n(config, new OpenHelperDelegate(12), "4b8a3541fc27086145381f661dbb9a39", "837559081d8cdce5ed26c6814633f95e");
        Context context = config.b;
        String name = config.c;
        // Fails fast without a context, because the helper cannot locate the database file.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        return config.a.a(new o.v.a.c.b_2(context, name, openHelper, false));
    }

    @Override
    public Map<Class<?>, List<Class<?>>> h() {
        HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        // No DAO declares type converters, so every list is empty.
        map.put(CachedResponseDao.class, Collections.emptyList());
        map.put(HostSourceDao.class, Collections.emptyList());
        map.put(DnsQueryDao.class, Collections.emptyList());
        map.put(DnsRuleDao.class, Collections.emptyList());
        return map;
    }

    @Override
    public CachedResponseDao getCachedResponseDao() {
        CachedResponseDao cachedResponseDao;
        // Double-checked locking: fast path without the lock, then re-checked under it so only one
        // instance is ever built.
        if (this.cachedResponseDaoInstance != null) {
            return this.cachedResponseDaoInstance;
        }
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
