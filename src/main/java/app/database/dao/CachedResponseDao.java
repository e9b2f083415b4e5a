package app.database.dao;

/**
 * DAO of the CachedResponse table.
 */
public interface CachedResponseDao {
}
