package com.oracle.pic.kiev;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;

import org.junit.Test;

/**
 * L1 on the database stand-in: initialize() gets a pooled session and runs the schema check, which reads the
 * dictionary view SYS.User_Tables; the schema setup that follows stops at the first Oracle DDL form the stand-in
 * doesn't take (CREATE SEQUENCE ... NOORDER) with the server's error.
 */
public class DirectDbStoreConfigTest {

    @Test
    public void initializeGetsPastTheDictionaryViewCheck() {
        DirectDbStoreConfig cfg = new DirectDbStoreConfig("l1store", "l1app",
                "jdbc:oracle:thin:@//localhost:1521/KIEVL1", "KIEV", "pw");
        try {
            cfg.initialize();
            fail("the stand-in doesn't take NOORDER");
        } catch (RuntimeException e) {
            Throwable t = e;
            while (t != null && !(t instanceof SQLException)) {
                t = t.getCause();
            }
            assertTrue(String.valueOf(t), t != null && t.getMessage().startsWith("ORA-")
                    && t.getMessage().contains("CREATE SEQUENCE KievBucketID"));
        }
    }
}
