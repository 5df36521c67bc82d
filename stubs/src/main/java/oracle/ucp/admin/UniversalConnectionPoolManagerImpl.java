// Stand-in for the connection pool's oracle.ucp.admin.UniversalConnectionPoolManagerImpl: the one
// pool manager of the JVM, holding the pools by name.
package oracle.ucp.admin;

import java.util.HashMap;
import java.util.Map;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;

public final class UniversalConnectionPoolManagerImpl implements UniversalConnectionPoolManager {
    private static final UniversalConnectionPoolManagerImpl INSTANCE = new UniversalConnectionPoolManagerImpl();
    private final Map<String, UniversalConnectionPool> pools = new HashMap<>();

    private UniversalConnectionPoolManagerImpl() {
    }

    public static UniversalConnectionPoolManager getUniversalConnectionPoolManager()
            throws UniversalConnectionPoolException {
        return INSTANCE;
    }

    @Override
    public synchronized void createConnectionPool(UniversalConnectionPoolAdapter adapter)
            throws UniversalConnectionPoolException {
        UniversalConnectionPool pool = adapter.createUniversalConnectionPool();
        if (pools.containsKey(pool.getName())) {
            throw new UniversalConnectionPoolException("Connection pool " + pool.getName() + " already exists",
                    UniversalConnectionPoolException.POOL_EXISTS);
        }
        pools.put(pool.getName(), pool);
    }

    @Override
    public void startConnectionPool(String poolName) throws UniversalConnectionPoolException {
        getConnectionPool(poolName).start();
    }

    @Override
    public void stopConnectionPool(String poolName) throws UniversalConnectionPoolException {
        getConnectionPool(poolName).stop();
    }

    @Override
    public void purgeConnectionPool(String poolName) throws UniversalConnectionPoolException {
        getConnectionPool(poolName).purge();
    }

    @Override
    public void destroyConnectionPool(String poolName) throws UniversalConnectionPoolException {
        UniversalConnectionPool pool = getConnectionPool(poolName);
        pool.stop();
        synchronized (this) {
            pools.remove(poolName);
        }
    }

    @Override
    public synchronized UniversalConnectionPool getConnectionPool(String poolName)
            throws UniversalConnectionPoolException {
        UniversalConnectionPool pool = pools.get(poolName);
        if (pool == null) {
            throw new UniversalConnectionPoolException("No connection pool named " + poolName, 0);
        }
        return pool;
    }
}
