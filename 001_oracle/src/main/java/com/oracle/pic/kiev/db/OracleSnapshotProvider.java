/*
 * Turns a bucket's snapshot metadata into snapshot readers. The metadata supplier is called again
 * on each request, so results follow whatever it returns at that moment, and a null from it means
 * no snapshots. Each SnapshotInfo becomes a reader chosen by useBucketScan: either a bucket scan
 * at the snapshot's transaction id, or an OracleSnapshotReader that queries the named snapshot.
 * Lombok's @Value supplies the constructor over the three fields and their getters.
 */
package com.oracle.pic.kiev.db;

import com.oracle.pic.kiev.cache.BucketScanSnapshotReader;
import com.oracle.pic.kiev.cache.BucketSnapshotProvider;
import com.oracle.pic.kiev.cache.BucketSnapshotReader;
import com.oracle.pic.kiev.snapshot.SnapshotInfo;
import com.oracle.pic.kiev.snapshot.SnapshotMetadata;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Value
public class OracleSnapshotProvider implements BucketSnapshotProvider {

    private static final Logger log = LoggerFactory.getLogger(OracleSnapshotProvider.class);

    private final OracleBucket oracleBucket;
    private final Supplier<SnapshotMetadata> snapshotInfoSupplier;
    private final boolean useBucketScan;

    @Override
    public Optional<BucketSnapshotReader> getSnapshot(long cellingTransactionId) {
        SnapshotMetadata metadata = snapshotInfoSupplier.get();
        if (null == metadata) {
            return Optional.empty();
        }
        // getSnapshotAsOf chooses which snapshot, if any, serves the given transaction id. Only
        // that one is wrapped in a reader.
        return metadata.getSnapshotAsOf(cellingTransactionId).map(this::getSnapshotReader);
    }

    @Override
    public List<BucketSnapshotReader> list() {
        SnapshotMetadata metadata = snapshotInfoSupplier.get();
        if (null == metadata) {
            return Collections.emptyList();
        }
        // Builds one reader per snapshot, in the metadata's order.
        return metadata.getOrderedSnapshots().stream().map(this::getSnapshotReader).collect(Collectors.toList());
    }

    private BucketSnapshotReader getSnapshotReader(SnapshotInfo snapshot) {
        return useBucketScan ? new BucketScanSnapshotReader(oracleBucket, snapshot.getTransactionId()) :
                new OracleSnapshotReader(snapshot, oracleBucket);
    }
}
