package com.oracle.pic.kiev.cache;

import java.util.List;
import java.util.Optional;

/**
 * Lookups return Optional, so callers must handle a transaction id with no matching snapshot.
 */
public interface BucketSnapshotProvider {

  /**
   * Returns a customized snapshot of kiev objects given snapshot timestamp
   * @param snapshotTransactionId the transaction id at/before which snapshot reader will read data
   * @return a snapshot reader at/before given transaction id
   */
  Optional<BucketSnapshotReader> getSnapshot(long snapshotTransactionId);

  /**
   * Gets a finite list of all snapshots.
   *
   * @return all snapshots
   */
  List<BucketSnapshotReader> list();
}
