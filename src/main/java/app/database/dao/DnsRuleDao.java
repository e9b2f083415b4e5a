package app.database.dao;

/**
 * DAO of the DnsRule table.
 */
public interface DnsRuleDao {
}
