package com.oracle.pic.kiev.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.oracle.pic.kiev.DataStoreConfigBase;
import com.oracle.pic.kiev.db.configuration.dynamic.ConfigurationDO;
import com.oracle.pic.kiev.db.configuration.dynamic.ConfigurationDao;
import com.oracle.pic.kiev.db.configuration.dynamic.TransactorProviderConfiguration;

import org.junit.Test;

/**
 * The data store's dynamic transactor configuration, kept in its table on the database stand-in:
 * created with the defaults on first load, read back later, and guarded by its version.
 */
public class DynamicConfigurationTest {
    @Test
    public void createLoadAndVersionedUpdate() throws Exception {
        OracleDbConfig dbConfig = OracleDbConfig.builder().jdbcURL("jdbc:oracle:thin:@//localhost:1521/DYNCFG")
                .userName("KIEVCFG").password("pw").build();
        OracleDataStore ods = new OracleDataStore(new DataStoreConfigBase("store", "app"), dbConfig);
        try {
            ods.withDDL(session -> {
                RecordDao.getBackingTableDdl(SchemaUpdate_0_9_2.KIEV_DYNAMIC_CONFIGURATION_TABLE).execute(session);
                return null;
            });
            assertFalse(OracleTransactorUtils.getDynamicConfig(ods).isPresent());

            OracleTransactorConfiguration created = OracleTransactorUtils.loadOrCreateDynamicConfig(ods);
            assertEquals(created, OracleTransactorUtils.getDynamicConfig(ods).get());

            ConfigurationDao<TransactorProviderConfiguration> dao = new ConfigurationDao<>(
                    "TransactorProviderConfiguration", new RecordDao("KievDynamicConfiguration", ods),
                    TransactorProviderConfiguration.class);
            ConfigurationDO<TransactorProviderConfiguration> stored = dao.load().get();
            ConfigurationDO<TransactorProviderConfiguration> updated =
                    dao.update(stored.getConfiguration(), stored.getVersion());
            assertEquals(stored.getVersion() + 1, updated.getVersion());
            try {
                dao.update(stored.getConfiguration(), stored.getVersion());
                fail("an update at a stale version must conflict");
            } catch (ConflictException expected) {
                assertTrue(expected.getMessage().contains(Long.toString(stored.getVersion())));
            }
        } finally {
            ods.close();
        }
    }
}
