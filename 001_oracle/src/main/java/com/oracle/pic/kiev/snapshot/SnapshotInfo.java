/*
 * An immutable record of one snapshot of a bucket, holding its transaction id, times, optional
 * bucket version and numeric id. Lombok generates the getters and builder, and Jackson builds
 * instances through that builder, so lists of records go to and from JSON with the shared mapper.
 * Records order by transaction id, then by refresh time, which gives SnapshotMetadata its sorted
 * set. Placeholder records get a negative transaction id so that they sort first and count as not
 * bootstrapped.
 */
package com.oracle.pic.kiev.snapshot;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.Value;

import org.joda.time.DateTime;

@JsonDeserialize(builder = SnapshotInfo.Builder.class)
@Value
@lombok.Builder(builderClassName = "Builder", toBuilder = true)
public class SnapshotInfo implements Comparable<SnapshotInfo> {

    /**
     * The list type is built once, so fromJson always reads a JSON array of records.
     */
    private static final JavaType JSON_LIST_TYPE =
            Constants.DEFAULT_MAPPER.getTypeFactory().constructCollectionType(List.class, SnapshotInfo.class);

    long bucketId;

    long transactionId;

    @NonNull
    private DateTime refreshTimeUtc;

    @NonNull
    private DateTime snapshotTimeUtc;

    @NonNull
    @lombok.Builder.Default
    Optional<Long> bucketVersion = Optional.empty();

    @NonNull
    private int id;

    @Override
    public int compareTo(SnapshotInfo o) {
        // Records from different buckets cannot be compared; this throws IllegalStateException. If
        // both the transaction id and the refresh time are equal, the result is 0, and a TreeSet
        // keeps only one of the two.
        Preconditions.checkState(bucketId == o.bucketId);
        int comp = Long.compare(transactionId, o.transactionId);
        if (comp != 0) {
            return comp;
        }
        // if txn ids are the same, use refresh time to break the tie.
        return getRefreshTimeUtc().compareTo(o.refreshTimeUtc);
    }

    @JsonIgnore
    public String getSnapshotName() {
        return getSnapshotName(bucketId, id);
    }

    /**
     * Placeholders have a negative transaction id, and zero also counts as not bootstrapped.
     */
    @JsonIgnore
    public boolean bootstrapped() {
        return transactionId > 0;
    }

    /**
     * For example, bucket 7 and snapshot 2 give "Kiev_S_7_2". A negative id throws
     * IllegalStateException.
     */
    public static String getSnapshotName(long bucketId, int snapshotId) {
        Preconditions.checkState(snapshotId >= 0, "Invalid snapshotId. ");
        return "Kiev_S_" + bucketId + "_" + snapshotId;
    }

    /**
     * IOException from parsing is wrapped in an unchecked RuntimeException.
     */
    public static List<SnapshotInfo> fromJson(String jsonString) {
        Preconditions.checkNotNull(jsonString, "Input json is null.");
        try {
            return Constants.DEFAULT_MAPPER.readValue(jsonString, JSON_LIST_TYPE);
        } catch (IOException e) {
            throw new RuntimeException("Fail to parse snapshot info json.", e);
        }
    }

    public static String toJson(Collection<SnapshotInfo> snapshots) {
        try {
            return Constants
                    .DEFAULT_MAPPER
                    .writer()
                    .writeValueAsString(snapshots);
        } catch (JsonProcessingException e) {
            throw new RuntimeException("Fail to write snapshots to json.", e);
        }
    }

    /**
     * The transaction id is -1 - id, so id 0 gives -1 and id 3 gives -4. All placeholders share
     * the same refresh time, so these distinct negative ids keep them from comparing equal, and
     * they sort below every bootstrapped record.
     */
    public static SnapshotInfo newUninitialized(long bucketId, int id) {
        return builder()
                .bucketId(bucketId)
                .transactionId(-1 - id)
                .snapshotTimeUtc(Constants.LOWEST_DATE)
                .id(id)
                .refreshTimeUtc(Constants.LOWEST_DATE)
                .build();
    }

    /**
     * An empty prefix makes Jackson call the builder methods by their bare field names, such as
     * bucketId(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
