// Stand-in for the connection pool's oracle.ucp.admin.UniversalConnectionPoolManager: creates and
// drives pools by name.
package oracle.ucp.admin;

import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;

public interface UniversalConnectionPoolManager {
    void createConnectionPool(UniversalConnectionPoolAdapter adapter) throws UniversalConnectionPoolException;

    void startConnectionPool(String poolName) throws UniversalConnectionPoolException;

    void stopConnectionPool(String poolName) throws UniversalConnectionPoolException;

    void purgeConnectionPool(String poolName) throws UniversalConnectionPoolException;

    void destroyConnectionPool(String poolName) throws UniversalConnectionPoolException;

    UniversalConnectionPool getConnectionPool(String poolName) throws UniversalConnectionPoolException;
}
