// Stand-in for the connection pool's oracle.ucp.UniversalConnectionPoolAdapter: what the pool
// manager takes to create a pool (a PoolDataSource).
package oracle.ucp;

public interface UniversalConnectionPoolAdapter {
    UniversalConnectionPool createUniversalConnectionPool() throws UniversalConnectionPoolException;
}
