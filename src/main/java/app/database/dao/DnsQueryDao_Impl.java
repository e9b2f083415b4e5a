/*
 * Holds the Room database for a DAO interface that declares no methods.
 */
package app.database.dao;

import androidx.room.RoomDatabase;

public final class DnsQueryDao_Impl implements DnsQueryDao {
    public final RoomDatabase database;

    public DnsQueryDao_Impl(RoomDatabase database) {
        this.database = database;
    }
}
