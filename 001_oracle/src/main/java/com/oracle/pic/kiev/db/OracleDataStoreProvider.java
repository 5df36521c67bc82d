package com.oracle.pic.kiev.db;

import com.oracle.pic.kiev.core.KievId;

/**
 * Looks up the OracleDataStore for a KievId.
 */
public interface OracleDataStoreProvider {

    /**
     * Get a data store instance based on the ID.
     */
    OracleDataStore get(KievId id);
}
