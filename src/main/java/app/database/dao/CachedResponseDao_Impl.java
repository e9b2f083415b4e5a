/*
 * Holds the Room database for a DAO interface that declares no methods.
 */
package app.database.dao;

import androidx.room.RoomDatabase;

public final class CachedResponseDao_Impl implements CachedResponseDao {
    public final RoomDatabase database;

    public CachedResponseDao_Impl(RoomDatabase database) {
        this.database = database;
    }
}
