/*
 * Exercises DirectDbStoreConfig in three tests. Each test uses its own service name in the JDBC
 * URL and its own store name. Each creates the KievOwner role as the database administrator before
 * initialize(), then connects and closes the DataStore in a finally block. The first test drives a
 * write transaction, a snapshot read, a schema update and the mapped-entity layer. The second
 * commits rows with the transactor cache size set to zero. The third captures the uniqueness
 * trigger text from the store's debug log and runs its count query directly as the schema user.
 */
package com.oracle.pic.kiev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.oracle.pic.kiev.db.OracleDataStore;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.mapping.MappedDataStore;
import com.oracle.pic.kiev.mapping.MappedHashBucket;
import com.oracle.pic.kiev.mapping.annotations.Column;
import com.oracle.pic.kiev.mapping.annotations.ColumnType;
import com.oracle.pic.kiev.mapping.annotations.HashKey;
import com.oracle.pic.kiev.mapping.annotations.KievEntity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * On the database stand-in: initialize() builds the Kiev schema, then a data store puts, gets,
 * scans and deletes rows in one transaction, the schema update runs, and a mapped entity is stored
 * once and refused as a duplicate.
 */
public class DirectDbStoreConfigTest {
    /**
     * Service KIEVL1 serves only the first test; the other two tests build their own URLs with
     * different service names.
     */
    private static final String URL = "jdbc:oracle:thin:@//localhost:1521/KIEVL1";

    /**
     * Mapped entity whose name field is the hash key, stored as a string of up to 40 characters,
     * with an INT column held in a boxed Integer.
     */
    @KievEntity
    public static class Thing {
        @HashKey
        @Column(type = ColumnType.STRING, length = 40)
        public String name;

        @Column(type = ColumnType.INT)
        public Integer count;
    }

    /**
     * Builds a Thing for the mapped bucket; the int count is boxed into the Integer field.
     */
    private static Thing thing(String name, int count) {
        Thing t = new Thing();
        t.name = name;
        t.count = count;
        return t;
    }

    /**
     * Drains the ReadResult and keeps each row's id in the order the result yields them, so the
     * list assertions check scan order as well as contents.
     */
    private static List<String> ids(ReadResult rows) {
        List<String> ids = new ArrayList<>();
        while (rows.hasNext()) {
            ids.add(rows.next().getString("id"));
        }
        return ids;
    }

    @Test
    public void initializeThenPutGetScanDeleteAndMappedEntities() throws Exception {
        // the role every bucket is granted to, made by the DBA
        try (Connection dba = DriverManager.getConnection(URL, "SYSTEM", "manager"); Statement st = dba.createStatement()) {
            st.execute("CREATE ROLE KievOwner");
        }
        // The same schema user and password are used later to open a plain JDBC connection in the
        // third test.
        DirectDbStoreConfig cfg = new DirectDbStoreConfig("l1store", "l1app", URL, "KIEV", "pw");
        cfg.initialize();
        DataStore ds = cfg.connect();
        try {
            // Bucket keyed by a 40-character string id with a 100-character val column; the third
            // test builds the same layout.
            Bucket things = ds.createBucket(BucketDescription.builder().setName("Things")
                    .addHashKeyDescription(new ColumnDescription<>("id", DataType.STRING, 40, false))
                    .addColumnDescription(new ColumnDescription<>("val", DataType.STRING, 100, true)).build());
            // The puts, the get, the scan and the delete all run in this one transaction, so the
            // get and the scan see rows that are not yet committed.
            Transaction tx = ds.beginTransaction("fill");
            for (String id : new String[] {"a", "b", "c"}) {
                things.putValue(tx, ColumnValueSet.newWithString("id", id), ColumnValueSet.newWithString("val", "v" + id));
            }
            ReadResult b = things.getValue(tx, ColumnValueSet.newWithString("id", "b"));
            assertEquals("vb", b.next().getString("val"));
            // A null start key with INCLUSIVE bounding starts the scan at the first key. With a
            // limit of 10 and three rows, the scan returns a, b, c in ascending order.
            assertEquals(List.of("a", "b", "c"),
                    ids(things.rangeGetValues(tx, 10, Bucket.Direction.ASCENDING, null, Bucket.Bounding.INCLUSIVE)));
            // c is deleted after the scan but before the commit, so the committed state holds only
            // a and b.
            things.deleteValue(tx, ColumnValueSet.newWithString("id", "c"));
            tx.commit();

            // The read-only transaction is pinned at the transaction ID current after the commit,
            // so it sees the deletion of c.
            Transaction read = ds.beginReadOnlyTransaction("read", ds.getCurrentTransactionID());
            assertEquals(List.of("a", "b"),
                    ids(things.rangeGetValues(read, 10, Bucket.Direction.ASCENDING, null, Bucket.Bounding.INCLUSIVE)));
            read.abort();

            // updateSchema runs while a connected DataStore is still open; the mapped-entity steps
            // that follow show the store still works afterwards.
            cfg.updateSchema();

            MappedDataStore mds = new MappedDataStore(ds);
            // MThings maps String keys to Thing values; the key is taken from the field marked
            // @HashKey.
            MappedHashBucket<String, Thing> mapped = mds.createBucket("MThings", "mapped", String.class, Thing.class);
            Transaction t1 = mds.beginTransaction("insert");
            mapped.insert(t1, thing("x", 3));
            t1.commit();
            // get is called without a transaction; a count of 3 shows that t1's insert was
            // committed.
            assertEquals(Integer.valueOf(3), mapped.get("x").get().count);
            // The duplicate insert of key x must throw DuplicateKeyException, either at insert or
            // at commit; reaching fail() means it was accepted. try-with-resources closes t2 in
            // either case.
            try (Transaction t2 = mds.beginTransaction("duplicate")) {
                mapped.insert(t2, thing("x", 4));
                t2.commit();
                fail("a second entity with the same key was taken");
            } catch (DuplicateKeyException expected) {
                // The count is still 3, so the refused insert changed nothing.
                assertEquals(Integer.valueOf(3), mapped.get("x").get().count);
            }
        } finally {
            ds.close();
        }
    }

    /**
     * The 30-second timeout turns a commit that hangs on the cache-less path into a test failure
     * instead of a stall.
     */
    @Test(timeout = 30_000)
    public void storeWithoutTransactionCacheCommits() throws Exception {
        String url = "jdbc:oracle:thin:@//localhost:1521/KIEVL1NOCACHE";
        try (Connection dba = DriverManager.getConnection(url, "SYSTEM", "manager"); Statement st = dba.createStatement()) {
            st.execute("CREATE ROLE KievOwner");
        }
        DirectDbStoreConfig cfg = new DirectDbStoreConfig("l1nocache", "l1app", url, "KIEV", "pw");
        // Set before initialize() and connect(), so both of them run with a cache size of zero.
        cfg.setTransactorCacheSize(0);
        cfg.initialize();
        DataStore ds = cfg.connect();
        try {
            Bucket things = ds.createBucket(BucketDescription.builder().setName("Uncached")
                    .addHashKeyDescription(new ColumnDescription<>("id", DataType.STRING, 40, false))
                    .addColumnDescription(new ColumnDescription<>("val", DataType.STRING, 100, true)).build());
            // Each row gets its own transaction, so two separate commits go through the cache-less
            // path.
            for (String id : new String[] {"a", "b"}) {
                Transaction tx = ds.beginTransaction("fill");
                things.putValue(tx, ColumnValueSet.newWithString("id", id), ColumnValueSet.newWithString("val", "v" + id));
                tx.commit();
            }
            Transaction read = ds.beginReadOnlyTransaction("read", ds.getCurrentTransactionID());
            assertEquals(List.of("a", "b"),
                    ids(things.rangeGetValues(read, 10, Bucket.Direction.ASCENDING, null, Bucket.Bounding.INCLUSIVE)));
            read.abort();
        } finally {
            ds.close();
        }
    }

    @Test
    public void uniquenessTriggerQueryCountsALiveDuplicate() throws Exception {
        String url = "jdbc:oracle:thin:@//localhost:1521/KIEVL1UNIQUE";
        try (Connection dba = DriverManager.getConnection(url, "SYSTEM", "manager"); Statement st = dba.createStatement()) {
            st.execute("CREATE ROLE KievOwner");
        }
        DirectDbStoreConfig cfg = new DirectDbStoreConfig("l1unique", "l1app", url, "KIEV", "pw");
        cfg.initialize();
        DataStore ds = cfg.connect();
        // The trigger text is logged at debug level; the stand-in has no PL/SQL, so its query is run alone.
        Logger storeLog = (Logger) LoggerFactory.getLogger(OracleDataStore.class);
        ListAppender<ILoggingEvent> logged = new ListAppender<>();
        logged.start();
        storeLog.addAppender(logged);
        // DEBUG level lets the ListAppender receive the CREATE TRIGGER text. The finally block
        // detaches the appender and sets the level back to null, so the logger inherits its level
        // again.
        storeLog.setLevel(Level.DEBUG);
        try {
            Bucket things = ds.createBucket(BucketDescription.builder().setName("Uniques")
                    .addHashKeyDescription(new ColumnDescription<>("id", DataType.STRING, 40, false))
                    .addColumnDescription(new ColumnDescription<>("val", DataType.STRING, 100, true)).build());
            Transaction tx = ds.beginTransaction("fill");
            things.putValue(tx, ColumnValueSet.newWithString("id", "a"), ColumnValueSet.newWithString("val", "va"));
            tx.commit();
            try {
                // Adding the byVal index over val logs the trigger text. The KievInternalException
                // that can follow is swallowed, because only the logged text is used.
                ds.addIndexToBucket("Uniques", new ColumnSetDescription(true, "byVal",
                        List.of(new ColumnDescription<>("val", DataType.STRING, 100, true))));
            } catch (KievInternalException serverOnly) {
                // the stand-in cannot create the trigger itself
            }
        } finally {
            storeLog.detachAppender(logged);
            storeLog.setLevel(null);
            ds.close();
        }
        // get() throws if no logged message starts with CREATE TRIGGER, which fails the test.
        String trigger = logged.list.stream().map(ILoggingEvent::getFormattedMessage)
                .filter(m -> m.startsWith("CREATE TRIGGER")).findFirst().get();
        // The query is cut from SELECT COUNT(1) to the next semicolon. Removing INTO v_foundCount
        // turns the SELECT INTO into a plain query, and the two bind references become literals.
        int start = trigger.indexOf("SELECT COUNT(1)");
        // a new row b with the value of the live row a
        String query = trigger.substring(start, trigger.indexOf(';', start)).replace(" INTO v_foundCount", "")
                .replace(":KievNewRows.id", "'b'").replace(":KievNewRows.val", "'va'");
        // The query runs as the schema user. A count of 1 shows that it finds the committed row a,
        // whose val matches the new row's value.
        try (Connection c = DriverManager.getConnection(url, "KIEV", "pw"); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery(query)) {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
    }
}
