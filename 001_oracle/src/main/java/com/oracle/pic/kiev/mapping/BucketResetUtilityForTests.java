package com.oracle.pic.kiev.mapping;

import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.DataStore;
import com.oracle.pic.kiev.exceptions.BucketAlreadyExists;
import com.oracle.pic.kiev.exceptions.BucketNotFound;
import com.oracle.pic.kiev.exceptions.IndexAlreadyExists;
import com.oracle.pic.kiev.exceptions.KievInternalException;

/**
 * Resets a bucket by dropping and recreating it
 *
 * This is used in tests to reload a bucket to a clean state.
 *
 * <b>Note that the reset has a highly non-atomic impact on concurrent readers!</b>
 * Readers may fail should they run concurrently to a reset, or see an empty bucket for the duration of the reset.
 * This will make retrying operations much more complicated!
 */
@Deprecated
public class BucketResetUtilityForTests {
    public static void reset(MappedValueBucket<?, ?, ?, ?> mappedBucket) {
        // The description and data store are captured before the drop because the same description
        // is reused to recreate the bucket.
        Bucket rawBucket = mappedBucket.bucket();
        BucketDescription desc = rawBucket.getDescription();
        DataStore datastore = rawBucket.getDataStore();

        try {
            // The drop and create are not atomic. If the create fails after the drop, the bucket
            // stays missing and the error is rethrown as KievInternalException.
            datastore.dropBucket(desc.getName());
            rawBucket = datastore.createBucket(desc);
        } catch (IndexAlreadyExists | BucketNotFound | BucketAlreadyExists e) {
            throw new KievInternalException("Couldn't reset bucket " + desc, e);
        }

        // The old Bucket handle refers to the dropped bucket, so the mapped bucket is repointed to
        // the new one.
        mappedBucket.setBucket(rawBucket);
    }
}
