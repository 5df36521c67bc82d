/*
 * Describes one bucket for the store and checks names that end up spliced into DDL. The
 * constructor validates and trims the bucket name and requires a row layout. Secondary indexes are
 * then added one at a time through addIndex, which asks getIndex over the combined list, so no two
 * indexes (the HashRangeIndex included) share a name ignoring case. The nested Builder gathers a
 * bucket read back from the catalog, builds the RowDescription first, and only then resolves each
 * index's column names against it. The bucket ID is the one mutable field.
 */
package com.oracle.pic.kiev;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A bucket: its name, comment, row layout and the secondary indexes defined on it. The bucket ID
 * is set once the bucket exists in the store. Besides the secondary indexes every bucket has the
 * unique "HashRangeIndex" over its hash and range keys; the "all" lists include it.
 */
public class BucketDescription {
    /**
     * Names of new objects: a letter, then letters, digits or underscores. They are spliced into
     * DDL unquoted, so nothing else may pass.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");
    /**
     * Names of objects that already exist in the database may also hold '$' and '#'.
     */
    private static final Pattern EXISTING_IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*");
    /**
     * The GC age given to buckets described without one: the data store's global default
     * (3600 s oldest readable transaction + 1800 s padding).
     */
    public static final long DEFAULT_MIN_AGE_ALLOWED_GC_IN_SECONDS = 5400;

    /**
     * Zero until set: the three-argument constructor passes 0, and setBucketID may change it
     * later, unlike the final fields.
     */
    private long bucketID;
    private final String name;
    private final String comment;
    private final RowDescription rowDescription;
    private final long minAgeAllowedGcInSeconds;
    /**
     * Holds secondary indexes only, in insertion order; the HashRangeIndex is not stored here but
     * taken from the row description whenever a combined list is built.
     */
    private final List<ColumnSetDescription> indexes = new ArrayList<>();

    public BucketDescription(String name, String comment, RowDescription rowDescription) {
        // A bucket built this way carries ID 0 until setBucketID is called, and gets the global GC
        // age.
        this(0, name, comment, rowDescription, DEFAULT_MIN_AGE_ALLOWED_GC_IN_SECONDS);
    }

    public BucketDescription(long bucketID, String name, String comment, RowDescription rowDescription,
                             long minAgeAllowedGcInSeconds) {
        // Checked here first so a null name fails with this message rather than the generic one
        // from validateIdentifier.
        Preconditions.checkArgument(name != null, "Must supply a bucket name");
        // The check trims before matching, so "  orders " passes and is stored as "orders" below;
        // "2orders" or "orders-x" throw IllegalArgumentException.
        validateIdentifier("bucket", name);
        this.bucketID = bucketID;
        this.name = name.trim();
        this.comment = comment;
        // Unlike the name, a missing row description throws NullPointerException, not
        // IllegalArgumentException.
        this.rowDescription = Preconditions.checkNotNull(rowDescription, "Must supply a row description");
        // Taken as given; no range is enforced, so zero or a negative age is stored unchanged.
        this.minAgeAllowedGcInSeconds = minAgeAllowedGcInSeconds;
    }

    /**
     * Throws IllegalArgumentException unless the trimmed name is a plain identifier (see
     * IDENTIFIER). kind names the object in the message.
     */
    public static void validateIdentifier(String kind, String identifier) {
        check(IDENTIFIER, kind, identifier);
    }

    /**
     * As validateIdentifier, for names of objects that already exist, which may also hold '$' and
     * '#'.
     */
    public static void validateExistingIdentifier(String kind, String identifier) {
        check(EXISTING_IDENTIFIER, kind, identifier);
    }

    private static void check(Pattern pattern, String kind, String identifier) {
        // The message is formatted with kind, for example "index name must not be null".
        Preconditions.checkArgument(identifier != null, "%s name must not be null", kind);
        // The message quotes the untrimmed input, so surrounding spaces show in it. Example: "a$b"
        // fails against IDENTIFIER but passes EXISTING_IDENTIFIER; "_a" fails both, because the
        // first character must be a letter.
        Preconditions.checkArgument(pattern.matcher(identifier.trim()).matches(), "Invalid %s name: '%s'", kind,
                identifier);
    }

    public static Builder builder() {
        return new Builder();
    }

    public long getBucketID() {
        return bucketID;
    }

    /**
     * No check on the value or on how often it is called.
     */
    public void setBucketID(long bucketID) {
        this.bucketID = bucketID;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public RowDescription getRowDescription() {
        return rowDescription;
    }

    public long getMinAgeAllowedGcInSeconds() {
        return minAgeAllowedGcInSeconds;
    }

    /**
     * Adds a secondary index. Its name must differ, ignoring case, from every index of the bucket.
     */
    public void addIndex(ColumnSetDescription index) {
        // Because getIndex searches the combined list, a secondary index may not reuse the
        // HashRangeIndex name either; adding "IDX_A" after "idx_a" throws
        // IllegalArgumentException. A null index throws NullPointerException at getName.
        Preconditions.checkArgument(getIndex(index.getName()) == null, "Duplicate index name: %s", index.getName());
        indexes.add(index);
    }

    /**
     * The index of that name, ignoring case, among all indexes; null if there is none.
     */
    public ColumnSetDescription getIndex(String indexName) {
        // Builds the combined list afresh and scans it in order. A null indexName matches nothing,
        // since equalsIgnoreCase(null) is false, so null comes back.
        return getAllIndexes().stream().filter(i -> i.getName().equalsIgnoreCase(indexName)).findFirst().orElse(null);
    }

    /**
     * The secondary indexes, in the order they were added.
     */
    public List<ColumnSetDescription> getIndexes() {
        // A read-only view, not a copy: indexes added later show through it, and attempts to
        // modify it throw UnsupportedOperationException.
        return Collections.unmodifiableList(indexes);
    }

    public List<ColumnSetDescription> getUniqueIndexes() {
        // A new list on every call, so changing the result leaves the bucket untouched; the
        // HashRangeIndex is not in it.
        return indexes.stream().filter(ColumnSetDescription::isUnique).collect(Collectors.toList());
    }

    public List<ColumnSetDescription> getNonUniqueIndexes() {
        return indexes.stream().filter(i -> !i.isUnique()).collect(Collectors.toList());
    }

    /**
     * The HashRangeIndex, then the secondary indexes.
     */
    public List<ColumnSetDescription> getAllIndexes() {
        // A new immutable list per call; with two secondary indexes it holds three entries, the
        // HashRangeIndex at position 0.
        return ImmutableList.<ColumnSetDescription>builder()
                .add(rowDescription.getHashRangeKeyDescriptions()).addAll(indexes).build();
    }

    /**
     * The HashRangeIndex, then the unique secondary indexes.
     */
    public List<ColumnSetDescription> getAllUniqueIndexes() {
        // Unlike getUniqueIndexes, this puts the HashRangeIndex first, since that index is unique
        // as well.
        return ImmutableList.<ColumnSetDescription>builder()
                .add(rowDescription.getHashRangeKeyDescriptions()).addAll(getUniqueIndexes()).build();
    }

    @Override
    public String toString() {
        // Multi-line style prints each field on its own line; the row and the index list render
        // through their own toString.
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("bucketID", bucketID)
                .append("name", name)
                .append("comment", comment)
                .append("minAgeAllowedGcInSeconds", minAgeAllowedGcInSeconds)
                .append("row", rowDescription)
                .append("indexes", indexes)
                .toString();
    }

    /**
     * Collects a bucket read back from the catalog piece by piece; indexes name their columns and
     * are resolved against the row when built.
     */
    public static class Builder {
        /**
         * Handed to the constructor as the bucket ID; 0 when setId was never called.
         */
        private long id;
        private String name;
        private String comment;
        /**
         * Starts at the global default, so a catalog entry with no explicit GC age still gets one.
         */
        private long minAgeAllowedGcInSeconds = DEFAULT_MIN_AGE_ALLOWED_GC_IN_SECONDS;
        /**
         * Key and value lists keep the order in which columns are added, and that order is handed
         * to RowDescription as is.
         */
        private final List<ColumnDescription> hashKeys = new LinkedList<>();
        private final List<ColumnDescription> rangeKeys = new LinkedList<>();
        private final List<ColumnDescription> values = new LinkedList<>();
        /**
         * Null unless setIdentityColumn is called; a second call replaces the first.
         */
        private RowDescription.IdentityColumnDescription identityColumn;
        private final List<RowDescription.SequenceColumnDescription> sequenceColumns = new LinkedList<>();
        /**
         * Indexes are held by column name because their columns may be added after them; names are
         * resolved only in build.
         */
        private final List<PendingIndex> pendingIndexes = new LinkedList<>();

        /**
         * An index as recorded before build: its name, its column names, its catalog ID and
         * whether it is unique.
         */
        private static final class PendingIndex {
            private final String name;
            private final List<String> columns;
            private final long id;
            private final boolean unique;

            private PendingIndex(String name, List<String> columns, long id, boolean unique) {
                this.name = name;
                this.columns = columns;
                this.id = id;
                this.unique = unique;
            }
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setComment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder setMinAgeAllowedGcInSeconds(long seconds) {
            this.minAgeAllowedGcInSeconds = seconds;
            return this;
        }

        public Builder addHashKeyDescription(ColumnDescription<?> column) {
            hashKeys.add(column);
            return this;
        }

        public Builder addRangeKeyDescription(ColumnDescription<?> column) {
            rangeKeys.add(column);
            return this;
        }

        /**
         * Adds a value column.
         */
        public Builder addColumnDescription(ColumnDescription<?> column) {
            values.add(column);
            return this;
        }

        public Builder setIdentityColumn(String columnName, long startsWith, long incrementBy) {
            identityColumn = new RowDescription.IdentityColumnDescription(columnName, startsWith, incrementBy);
            return this;
        }

        public Builder addSequenceColumn(RowDescription.SequenceColumnDescription column) {
            sequenceColumns.add(column);
            return this;
        }

        /**
         * Column names are kept as given and checked only in build, so addIndex may come before
         * the columns it names.
         */
        public Builder addIndex(String indexName, List<String> columnNames, long indexID) {
            pendingIndexes.add(new PendingIndex(indexName, columnNames, indexID, false));
            return this;
        }

        public Builder addUniqueIndex(String indexName, List<String> columnNames, long indexID) {
            pendingIndexes.add(new PendingIndex(indexName, columnNames, indexID, true));
            return this;
        }

        /**
         * Throws IllegalArgumentException when an index names a column the row lacks.
         */
        public BucketDescription build() {
            // The row is assembled first because index columns are looked up in it below.
            RowDescription rd = new RowDescription(hashKeys, rangeKeys, values, identityColumn, sequenceColumns);
            // A null name, or one the identifier pattern rejects, throws IllegalArgumentException
            // here, before any index is resolved.
            BucketDescription bd = new BucketDescription(id, name, comment, rd, minAgeAllowedGcInSeconds);
            for (PendingIndex p : pendingIndexes) {
                List<ColumnDescription> columns = new LinkedList<>();
                for (String column : p.columns) {
                    // Looked up by name in the row just built; an index on column "b" fails below
                    // if the row has no column "b".
                    ColumnDescription cd = rd.getDescription(column);
                    Preconditions.checkArgument(cd != null, "Index %s names unknown column %s", p.name, column);
                    columns.add(cd);
                }
                ColumnSetDescription index = new ColumnSetDescription(p.unique, p.name, columns);
                // The catalog's index ID is set after construction because the
                // ColumnSetDescription constructor takes none.
                index.setIndexID(p.id);
                // Goes through addIndex, so two pending indexes whose names differ only in case
                // make build throw IllegalArgumentException.
                bd.addIndex(index);
            }
            return bd;
        }
    }
}
