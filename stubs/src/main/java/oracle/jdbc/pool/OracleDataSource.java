// Stand-in for the database driver's oracle.jdbc.pool.OracleDataSource: the older name of the
// driver's data source (see oracle.jdbc.datasource.impl.OracleDataSource).
package oracle.jdbc.pool;

public class OracleDataSource extends oracle.jdbc.datasource.impl.OracleDataSource {
}
