/*
 * Holds the Room database for a DAO interface that declares no methods.
 */
package app.database.dao;

import androidx.room.RoomDatabase;

public final class DnsRuleDao_Impl implements DnsRuleDao {
    public final RoomDatabase database;

    public DnsRuleDao_Impl(RoomDatabase database) {
        this.database = database;
    }
}
