package app.database.dao;

import com.velvanix.smokescreen.database.entities.HostSource;

/**
 * DAO of the HostSource table.
 */
public interface HostSourceDao {
    /** Inserts the source; an id of 0 lets the database pick one. Returns the row id. */
    long insert(HostSource source);

    /** Writes every column of the row with the source's id. */
    void update(HostSource source);
}
