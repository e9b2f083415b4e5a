package app.database.dao;

/**
 * DAO of the DnsQuery table.
 */
public interface DnsQueryDao {
}
