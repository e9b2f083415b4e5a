/*
 * Writes HostSource rows through Room. An insertion adapter and an update adapter share one column
 * binder, and insert and update each run their single statement in a transaction of its own.
 * Parameters 1 to 7 carry the same fields in both statements, so the update adds only parameter 8,
 * the id in its WHERE clause.
 */
package app.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velvanix.smokescreen.database.entities.HostSource;

public final class HostSourceDao_Impl implements HostSourceDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<HostSource> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<HostSource> updateAdapter;

    public HostSourceDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<HostSource>(database) {
            @Override
            public String createQuery() {
                // nullif binds an id of 0 as NULL, so a new source gets an id the database picks,
                // as the interface states. OR ABORT makes a constraint failure throw out of
                // insertAndReturnId.
                return "INSERT OR ABORT INTO `HostSource` (`name`,`source`,`whitelistSource`,`id`,`enabled`,`ruleCount`,`checksum`) VALUES (?,?,?,nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, HostSource value) {
                bindColumns(statement, value);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<HostSource>(database) {
            @Override
            public String createQuery() {
                // The SET list writes the id back to its own value, and parameter 8 selects the
                // row by that same id.
                return "UPDATE OR ABORT `HostSource` SET `name` = ?,`source` = ?,`whitelistSource` = ?,`id` = ?,`enabled` = ?,`ruleCount` = ?,`checksum` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, HostSource value) {
                bindColumns(statement, value);
                statement.bindLong(8, value.id);
            }
        };
    }

    static void bindColumns(SupportSQLiteStatement statement, HostSource value) {
        statement.bindString(1, value.name);
        statement.bindString(2, value.source);
        // Booleans are stored as 1 or 0. The nullable ruleCount and checksum bind SQL NULL when
        // absent.
        statement.bindLong(3, value.whitelistSource ? 1 : 0);
        statement.bindLong(4, value.id);
        statement.bindLong(5, value.enabled ? 1 : 0);
        if (value.ruleCount == null) {
            statement.bindNull(6);
        } else {
            statement.bindLong(6, value.ruleCount);
        }
        if (value.checksum == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, value.checksum);
        }
    }

    @Override
    public long insert(HostSource source) {
        // Room's guard rejects a blocking transaction inside a suspending one. The insert is kept
        // only if setTransactionSuccessful runs before endTransaction, so a throw from the adapter
        // rolls it back.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            long id = insertionAdapter.insertAndReturnId(source);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(HostSource source) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The adapter's count of changed rows is ignored, so an id that matches no row raises
            // no error.
            updateAdapter.handle(source);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
