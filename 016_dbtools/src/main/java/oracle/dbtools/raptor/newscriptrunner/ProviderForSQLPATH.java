package oracle.dbtools.raptor.newscriptrunner;

/**
 * Set by a client of the script runner (SQLPLUSUtil.setSqlpathProvider) that supplies its own
 * SQLPATH lookup.
 */
public interface ProviderForSQLPATH {
}
