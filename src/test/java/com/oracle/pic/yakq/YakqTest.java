/*
 * Runs a Yakq queue named jobs over a Kiev store. Three messages are enqueued in one transaction,
 * and a background consumer takes them; the one whose consumption throws NonRetryableException is
 * kept in the failure bucket. Failure consumers then run on that record, first as a dry run and
 * then with a function that always throws. A second test round-trips a public-field object through
 * JacksonSerializer.
 */
package com.oracle.pic.yakq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oracle.pic.kiev.DirectDbStoreConfig;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.mapping.MappedDataStore;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * On the Kiev store over the database stand-in: published messages reach the consumer; one whose
 * consumption throws a NonRetryableException lands in the failure bucket.
 */
public class YakqTest {
    private static final String URL = "jdbc:oracle:thin:@//localhost:1521/YAKQL3";

    @Test(timeout = 120_000)
    public void publishedMessagesAreConsumedAndAFailureIsKept() throws Exception {
        try (Connection dba = DriverManager.getConnection(URL, "SYSTEM", "manager"); Statement st = dba.createStatement()) {
            st.execute("CREATE ROLE KievOwner");
        }
        DirectDbStoreConfig cfg = new DirectDbStoreConfig("l3store", "l3app", URL, "YAKQ", "pw");
        cfg.initialize();
        MappedDataStore mds = new MappedDataStore(cfg.connect());
        try {
            // The String payloads go through JacksonSerializer, so they are stored as JSON text.
            Yakq<String> yakq = Yakq.forProduction(YakqDependencies.<String>builder()
                    .name("jobs").serializer(new JacksonSerializer<>(String.class)).mappedDataStore(mds).build());
            Publisher<String> publisher = yakq.publisher();
            Transaction tx = mds.beginTransaction("publish");
            // All three enqueues commit together in one transaction.
            publisher.enqueue(tx, "first");
            publisher.enqueue(tx, "second");
            publisher.enqueue(tx, "poison");
            tx.commit();

            List<String> consumed = new CopyOnWriteArrayList<>();
            // The latch counts every call of the consume function, including the call that throws,
            // so it reaches zero once all three messages have been handed over.
            CountDownLatch seen = new CountDownLatch(3);
            Consumer<String> consumer = yakq.consumer(YakqConsumerConfig.builder()
                    .sleepAfterRead(Duration.ofMillis(10)).build())
                    .withConsumeFunction((payload, enqueueTxnId, enqueueTime) -> {
                        seen.countDown();
                        if (payload.equals("poison")) {
                            throw new NonRetryableException("cannot take " + payload);
                        }
                        consumed.add(payload);
                    });
            consumer.startAsync().awaitRunning();
            assertTrue("the consumer did not see all three messages", seen.await(15, TimeUnit.SECONDS));
            List<String> failed = List.of();
            // The failure record can appear after the latch opens, so the index is scanned every
            // 50 ms for up to 15 seconds until it returns something.
            for (long end = System.currentTimeMillis() + 15_000; failed.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                // The stored bytes are the serialized payload, which is why the expected value
                // below is the quoted JSON string.
                failed = yakq.getFailureBucket()
                        .getIndex(FailedYakqRecord.INDEX_BY_TXN_ID, FailedYakqRecord.Key.class).beginScan(10).results()
                        .stream().map(r -> new String(r.getBytes(), StandardCharsets.UTF_8)).collect(Collectors.toList());
            }
            consumer.stopAsync().awaitTerminated(15, TimeUnit.SECONDS);

            // first and second arrive in enqueue order; poison is missing because its consume
            // function threw.
            assertEquals(List.of("first", "second"), consumed);
            assertEquals(List.of("\"poison\""), failed);

            // A dry run of the failure consumer takes the kept record once and ends.
            List<String> dryRun = new CopyOnWriteArrayList<>();
            FailureConsumer<String> failureConsumer = yakq.failureConsumer(YakqConsumerConfig.builder()
                    .sleepAfterRead(Duration.ofMillis(10)).build(), true, false)
                    .withConsumeFunction((payload, enqueueTxnId, enqueueTime) -> dryRun.add(payload));
            // runWithExceptions runs on a daemon thread so that get can bound it to 15 seconds; a
            // run that never ends would not keep the JVM alive.
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }).submit(() -> {
                failureConsumer.runWithExceptions();
                return null;
            }).get(15, TimeUnit.SECONDS);
            assertEquals(List.of("poison"), dryRun);

            // Mend of the endless failure run: a record whose consume function keeps failing stays in
            // place, and the run ends after the page that deleted nothing.
            yakq.failureConsumer(YakqConsumerConfig.builder().sleepAfterRead(Duration.ofMillis(10)).build(), false, false)
                    .withConsumeFunction((payload, enqueueTxnId, enqueueTime) -> {
                        throw new IllegalStateException("still cannot take " + payload);
                    }).runWithExceptions();
            // Exactly one record remains, so neither the dry run nor the always-failing run
            // removed it.
            assertEquals(1, yakq.getFailureBucket().getIndex(FailedYakqRecord.INDEX_BY_TXN_ID, FailedYakqRecord.Key.class)
                    .beginScan(10).results().size());
        } finally {
            mds.close();
        }
    }

    /**
     * Plain class with public fields and the implicit no-argument constructor, used as the record
     * type for JacksonSerializer.
     */
    public static class Job {
        public String name;
        public int attempts;
    }

    @Test
    public void jacksonSerializerReadsBackItsRecordType() {
        JacksonSerializer<Job> serializer = new JacksonSerializer<>(Job.class);
        Job job = new Job();
        job.name = "build";
        job.attempts = 2;
        // The toBytes and fromBytes round trip must restore both fields.
        Job back = serializer.fromBytes(serializer.toBytes(job));
        assertEquals("build", back.name);
        assertEquals(2, back.attempts);
    }
}
