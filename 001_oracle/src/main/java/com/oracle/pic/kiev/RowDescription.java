/*
 * Describes the layout of a table row and validates ColumnValueSets against it. A row has hash
 * key, range key and value columns, plus optional identity and sequence columns. The constructor
 * checks the key lists, appends the transaction-id column to the values, builds a combined
 * hash-then-range key set, and indexes every column by name without regard to case. Identity and
 * sequence columns are checked against that index, so the index must be built first. Each
 * valid*OrThrow method delegates to checkColumns with its own column set and a flag for whether
 * identity and sequence values are required.
 */
package com.oracle.pic.kiev;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RowDescription {
    private final ColumnSetDescription hashKeys;
    private final ColumnSetDescription rangeKeys;
    private final ColumnSetDescription hashRangeKeys;
    private final ColumnSetDescription valueColumns;
    /**
     * Maps each key and value column by name, including the appended transaction-id column. Names
     * are ordered and looked up case-insensitively, and the map is unmodifiable after
     * construction.
     */
    private final Map<String, ColumnDescription> columns;
    private final IdentityColumnDescription identityColumn;
    private final List<SequenceColumnDescription> sequenceColumns;

    /**
     * Convenience form with no identity column and no sequence columns.
     */
    public RowDescription(List<ColumnDescription> hashKeys, List<ColumnDescription> rangeKeys, List<ColumnDescription> valueColumns) {
        this(hashKeys, rangeKeys, valueColumns, null, null);
    }

    public RowDescription(List<ColumnDescription> hashKeys, List<ColumnDescription> rangeKeys,
                          List<ColumnDescription> valueColumns,
                          IdentityColumnDescription identityColumn,
                          List<SequenceColumnDescription> sequenceColumns) {
        // At least one hash key is required; range keys may be an empty list but not null.
        Preconditions.checkArgument(hashKeys != null && hashKeys.size() > 0, "hashKeys may not be null or empty");
        Preconditions.checkNotNull(rangeKeys, "rangeKeys may not be null");
        // The transaction-id column belongs on the value side, where it is appended below, so it
        // may not serve as a key.
        Preconditions.checkArgument(!hashKeys.contains(ColumnDescription.KIEV_TXN_ID_COLUMN), "hashKey may not contain KievTxnID");
        Preconditions.checkArgument(!rangeKeys.contains(ColumnDescription.KIEV_TXN_ID_COLUMN),
            "rangeKey may not contain KievTxnID");
        Preconditions.checkNotNull(valueColumns, "valueColumns may not be null");
        // disallow nullable key entries
        this.hashKeys = new ColumnSetDescription(rangeKeys.isEmpty(), "HashIndex", validateKeys(hashKeys, identityColumn));
        this.rangeKeys = new ColumnSetDescription(false, "RangeColumns", validateKeys(rangeKeys, identityColumn));

        // combine hash and range keys here for indexing
        final LinkedList<ColumnDescription> hrkList = new LinkedList<>();
        hrkList.addAll(this.hashKeys);
        hrkList.addAll(this.rangeKeys);
        // Hash keys come first, then range keys. This combined set is always built with true and
        // backs isKeyColumn.
        hashRangeKeys = new ColumnSetDescription(true, "HashRangeIndex", ImmutableList.copyOf(hrkList));

        // we tack on a txn id column;
        // don't add kievTxnId if user has already done so.
        if (!valueColumns.contains(ColumnDescription.KIEV_TXN_ID_COLUMN)) {
            valueColumns = ImmutableList.<ColumnDescription>builder().addAll(valueColumns).add(ColumnDescription.KIEV_TXN_ID_COLUMN).build();
        }
        this.valueColumns = new ColumnSetDescription(false, "ValueColumns", valueColumns);

        // Ensure there is no double mapping of column names
        {
            // Case-insensitive ordering makes "Id" and "ID" the same name, so such a pair throws
            // here as a duplicate.
            final Map<String, ColumnDescription> checkedColumns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            // Iterates the parameters, where valueColumns now includes the transaction-id column.
            // That column is therefore indexed too and clashes with any key of the same name.
            for (ColumnDescription c : Iterables.concat(hashKeys, rangeKeys, valueColumns)) {
                if (checkedColumns.put(c.getName(), c) != null) {
                    throw new IllegalArgumentException("Duplicate column name: " + c.getName());
                }
            }
            this.columns = Collections.unmodifiableMap(checkedColumns);
        }

        this.identityColumn = identityColumn;
        // This check and the sequence check below call getDescription, so they must run after
        // columns is assigned. The identity column must name an existing INT8 column.
        if (null != this.identityColumn) {
            ColumnDescription cd = getDescription(identityColumn.getName());
            Preconditions.checkArgument(cd != null, "No column named '" + identityColumn.getName() + "' in this bucket");
            Preconditions.checkArgument(cd.getDataType() == DataType.INT8, "Identity column must have type INT8");
        }

        // A null sequence list becomes an empty one, so later lookups need no null check. Like the
        // identity column, each sequence column must name an existing INT8 column.
        this.sequenceColumns = sequenceColumns != null ? Collections.unmodifiableList(sequenceColumns) : Collections.emptyList();
        this.sequenceColumns.forEach(seqColDesc -> {
            ColumnDescription cd = getDescription(seqColDesc.getName());
            Preconditions.checkArgument(cd != null, "No column named '" + seqColDesc.getName() + "' in this bucket");
            Preconditions.checkArgument(cd.getDataType() == DataType.INT8, "Sequence column must have type INT8");
        });
    }

    /**
     * Create a Row with a hash key and a set of Value fields.
     */
    public RowDescription(ColumnDescription hashKey, List<ColumnDescription> valueColumns) {
        this(Collections.singletonList(hashKey), Collections.emptyList(), valueColumns);
    }

    /**
     * Create a Row with a hash and range key and a set of value fields.
     */
    public RowDescription(ColumnDescription hashKey, ColumnDescription rangeKey, List<ColumnDescription> valueColumns) {
        this(Collections.singletonList(hashKey), Collections.singletonList(rangeKey), valueColumns);
    }

    public ColumnSetDescription getHashKeyDescriptions() {
        return hashKeys;
    }

    public ColumnSetDescription getRangeKeyDescriptions() {
        return rangeKeys;
    }

    public ColumnSetDescription getHashRangeKeyDescriptions() {
        return hashRangeKeys;
    }

    public ColumnSetDescription getValueDescriptions() {
        return valueColumns;
    }

    /**
     * The lookup ignores case because of the map's ordering, and returns null for an unknown name.
     */
    public ColumnDescription getDescription(String name) {
        return columns.get(name);
    }

    public Collection<ColumnDescription> getAllColumnDescriptions() {
        return columns.values();
    }

    /**
     * True when the name is in the combined hash-and-range set; value columns, the transaction-id
     * column among them, give false.
     */
    public boolean isKeyColumn(ColumnDescription column) {
        return hashRangeKeys.get(column.getName()) != null;
    }

    public boolean isKeyColumn(String columnName) {
        return hashRangeKeys.get(columnName) != null;
    }

    /**
     * Check the validity of a row set. This ensures that we're not provided keys or values columns that
     * are invalid along with ensuring that any provided columns have the right values as well.
     *
     * @param cvs The ColumnValueSet to check validity of
     * @throws IllegalArgumentException when the provided cvs is invalid
     */
    public void validRowOrThrow(ColumnValueSet cvs) {
        // Checks every column, including the value columns and the transaction-id column, and
        // requires identity and sequence values.
        checkColumns(cvs, columns.values(), true);
    }

    /**
     * Check the validity of a row set when looking up a particular hash/range key value. This takes a little
     * less strict set of criteria then {@see validRowOrThrow}.
     *
     * @param cvs The ColumnValueSet to check validity of
     * @throws IllegalArgumentException when the provided cvs is invalid
     */
    public void validHashRangeKeyOrThrow(ColumnValueSet cvs) {
        // Checks keys only, so a value column present in cvs is reported as unrecognized; missing
        // identity or sequence values are accepted.
        checkColumns(cvs, Iterables.concat(hashKeys, rangeKeys), false);
    }

    /**
     * Check the validity of a given hashkey in case we're providing a lookup by just the hashkey
     *
     * @param cvs The ColumnValueSet to check validity of
     * @throws IllegalArgumentException when the provided cvs is invalid
     */
    public void validHashKeyOrThrow(ColumnValueSet cvs) {
        // Range key columns present in cvs count as unrecognized here.
        checkColumns(cvs, hashKeys, false);
    }

    /**
     * Check the validity of a given index key if possible.
     *
     * @param index The index to use to validate
     * @param cvs   The column value set to validate
     * @throws IllegalArgumentException when the provided cvs is invalid
     */
    public void validKeyOrThrow(ColumnSetDescription index, ColumnValueSet cvs) {
        // Unlike the hash and range checks, this one requires identity and sequence values for the
        // given index.
        checkColumns(cvs, index, true);
    }

    /**
     * Check the validity of a given set of values.
     *
     * @param cvs The ColumnValueSet to check validity of
     * @throws IllegalArgumentException when the provided cvs is invalid
     */
    public void validValuesOrThrow(ColumnValueSet cvs) {
        // Checks value columns only, so key columns present in cvs are rejected as unrecognized.
        checkColumns(cvs, valueColumns, false);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
            .append("hashKeys", hashKeys)
            .append("rangeKeys", rangeKeys)
            .append("values", valueColumns)
            .append("identity", identityColumn)
            .toString();
    }

    // Run through a ColumnValueSet and ensure that anything in the CVS
    // is included in the set of key or value columns. Identity and sequence
    // columns must have values only when requireAutoGeneratedValues is true
    private void checkColumns(ColumnValueSet cvs, Iterable<ColumnDescription> indexColumns, boolean requireAutoGeneratedValues) {
        // Holds the names supplied in cvs. Each column checked below removes its own name, and
        // whatever remains at the end is unrecognized.
        TreeSet<String> cvsKeys = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        if (null != cvs) {
            cvsKeys.addAll(cvs.getValueMap().keySet());
        }

        // A null cvs acts as an empty map. It passes this loop only if every column is nullable,
        // or is an identity or sequence column whose value is not required.
        Map<String, Object> cvsMap = cvs == null ? Collections.emptyMap() : cvs.getValueMap();
        for (ColumnDescription col : indexColumns) {
            String colName = col.getName().toLowerCase();
            // The lookup uses the lowercased name; an absent entry and a stored null both take the
            // null branch.
            Object val = cvsMap.get(colName);

            if (val == null) {
                final IdentityColumnDescription idc = getIdentityColumn();
                final SequenceColumnDescription scd = getSequenceColumn(colName).orElse(null);
                // Identity and sequence columns are tested before nullability. When
                // requireAutoGeneratedValues is false, they may be absent even if they are not
                // nullable.
                if (idc != null && colName.equalsIgnoreCase(idc.getName())) {
                    if (requireAutoGeneratedValues) {
                        throw new IllegalArgumentException(String.format(
                            "Required value for identity column (%s) when none was supplied (%s)", colName, cvs));
                    }
                } else if (scd != null && colName.equalsIgnoreCase(scd.getName())) {
                    if (requireAutoGeneratedValues) {
                        throw new IllegalArgumentException(String.format(
                            "Required value for sequence column (%s) when none was supplied (%s)", colName, cvs));
                    }
                } else if (!col.isNullable()) {
                    throw new IllegalArgumentException(String.format(
                        "Required value for non-nullable column (%s) when none was supplied (%s)", colName, cvs));
                }
            } else {
                Class<?> valueClass = val.getClass();
                DataType<?> columnType = col.getDataType();
                // The value's class must be the column's Java type or a subtype of it; a value of
                // any other class is rejected.
                if (!columnType.javaType().isAssignableFrom(valueClass)) {
                    throw new IllegalArgumentException(String.format(
                        "Provided object type for column (%s) does not match column type (%s vs %s) (%s)", colName,
                        valueClass.getName(), columnType.name(), cvs));
                }
            }

            // remove the element
            cvsKeys.remove(colName);
        }

        // Example: validHashKeyOrThrow with hash key "id" and cvs {id, name} leaves "name" over,
        // so this throws.
        if (!cvsKeys.isEmpty()) {
            throw new IllegalArgumentException(String.format("Unrecognized columns (%s) provided for row (%s)",
                cvsKeys.stream().collect(Collectors.joining(",")), cvs));
        }

        // Returns early because the length checks below read values out of cvs.
        if (cvs == null) {
            return;
        }

        for (ColumnDescription col : indexColumns) {
            String name = col.getName();
            int length = 0;
            // Strings are measured in UTF-8 bytes, not characters, so "é" counts as 2 toward the
            // limit. Raw values use the array length, and other types keep length 0.
            if (col.getDataType() == DataType.STRING && !cvs.isColumnValueNull(name)) {
                length = cvs.getString(name).getBytes(StandardCharsets.UTF_8).length;
            }
            if (col.getDataType() == DataType.RAW && !cvs.isColumnValueNull(name)) {
                length = cvs.getRaw(name).length;
            }

            // Only types that require a length are limited, and a value exactly at the max length
            // passes.
            if (col.getDataType().requiresLength() && col.getMaxLength() < length) {
                throw new IllegalArgumentException(
                    String.format("Length of object (%d) for column (%s) exceeds max length (%s)", length, name, cvs));
            }
        }
    }

    /**
     * Returns an immutable copy in the same order. It fails on the first key that is
     * non-indexable, or that is nullable without matching the identity column's name (ignoring
     * case).
     */
    private List<ColumnDescription> validateKeys(List<ColumnDescription> keys, IdentityColumnDescription idColumn) {
        final ImmutableList.Builder<ColumnDescription> copy = new ImmutableList.Builder<>();
        keys.forEach(key -> {
            Preconditions.checkArgument(key.getDataType().isIndexable(), "Cannot use non-indexable type %s for key field %s", key.getDataType(), key.getName());
            Preconditions.checkArgument(!key.isNullable() || (idColumn != null && key.getName().equalsIgnoreCase(idColumn.getName())),
                "Cannot use nullable value for key field %s", key.getName());

            copy.add(key);
        });

        return copy.build();
    }

    /**
     * Two descriptions are equal when their hash and range key sets are equal and their value
     * columns match in any order with the same count. Identity and sequence columns are not
     * compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof RowDescription)) {
            return false;
        }

        final RowDescription that = (RowDescription) obj;

        if (!hashKeys.equals(that.hashKeys)) {
            return false;
        }
        if (!rangeKeys.equals(that.rangeKeys)) {
            return false;
        }
        if (!valueColumns.containsAll(that.valueColumns) || (valueColumns.size() != that.valueColumns.size())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash comes from the name-to-column map, which covers keys and values together.
        return columns.hashCode();
    }

    // identity column support
    public static final class IdentityColumnDescription extends ColumnDescription<Long> {
        /**
         * These two settings are stored for the identity column and take part in equals and
         * hashCode.
         */
        private final long startsWith;
        private final long incrementBy;

        /**
         * Always INT8, which matches the constructor's check on the identity column; passes true
         * as the third argument to ColumnDescription.
         */
        public IdentityColumnDescription(String columnName, long startsWith, long incrementBy) {
            super(columnName, DataType.INT8, true);
            this.startsWith = startsWith;
            this.incrementBy = incrementBy;
        }

        public long getStartsWith() {
            return startsWith;
        }

        public long getIncrementBy() {
            return incrementBy;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Compares the exact class first, then the two numbers, then the inherited fields
            // through super.equals.
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            final IdentityColumnDescription that = (IdentityColumnDescription) obj;

            if (startsWith != that.startsWith) {
                return false;
            }
            if (incrementBy != that.incrementBy) {
                return false;
            }

            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Each long is folded to an int by XORing its high and low 32 bits, as Long.hashCode
            // does; startsWith 1, for example, contributes 1.
            result = 31 * result + (int) (startsWith ^ (startsWith >>> 32));
            result = 31 * result + (int) (incrementBy ^ (incrementBy >>> 32));
            return result;
        }
    }

    //
    // Sequence support
    //
    public static final class SequenceColumnDescription extends ColumnDescription<Long> {
        private final String sequenceName;
        private final long startsWith;
        private final long incrementBy;

        /**
         * Copies the sequence's name, start and step at construction, and the column keeps its own
         * copies.
         */
        public SequenceColumnDescription(String columnName, SequenceDescription sequenceDescription) {
            super(columnName, DataType.INT8, true);
            this.sequenceName = sequenceDescription.getName();
            this.startsWith = sequenceDescription.getStartsWith();
            this.incrementBy = sequenceDescription.getIncrementBy();
        }

        public SequenceColumnDescription(String columnName, String sequenceName, long startsWith, long incrementBy) {
            super(columnName, DataType.INT8, true);
            this.sequenceName = sequenceName;
            this.startsWith = startsWith;
            this.incrementBy = incrementBy;
        }

        public String getSequenceName() {
            return sequenceName;
        }

        public long getStartsWith() {
            return startsWith;
        }

        public long getIncrementBy() {
            return incrementBy;
        }

        @Override
        public boolean equals(Object obj) {
            // Compares by reflection over the object's fields, so sequenceName, startsWith and
            // incrementBy all affect equality and the hash.
            return EqualsBuilder.reflectionEquals(this, obj);
        }

        @Override
        public int hashCode() {
            return HashCodeBuilder.reflectionHashCode(this);
        }
    }

    // identity column support
    public IdentityColumnDescription getIdentityColumn() {
        return identityColumn;
    }

    // sequence column support
    public List<SequenceColumnDescription> getSequenceColumns() {
        return sequenceColumns;
    }

    /**
     * Returns the first sequence column whose name matches ignoring case, or empty.
     */
    public Optional<SequenceColumnDescription> getSequenceColumn(String colName) {
        return sequenceColumns.stream().filter(scd -> scd.getName().equalsIgnoreCase(colName)).findFirst();
    }
}
