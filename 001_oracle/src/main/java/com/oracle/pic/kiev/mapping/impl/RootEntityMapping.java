/*
 * Maps an annotated entity class onto a row split into hash-key, range-key and value columns, and
 * converts entity objects and their keys into ColumnValueSets and back into intermediate maps. The
 * constructor does all validation once: it picks the hash and range key writers, flattens value
 * columns including nested entities, rejects a duplicate column name (compared case-insensitively)
 * or a second auto-increment column, builds the RowDescription and reads @KievIndex annotations
 * into index descriptions. Key conversion goes through ColumnValueSetWriter variants: a single
 * column, a nested key entity, or no columns for a Void key, and HashRangeKeyMapping joins the
 * hash and range writers when a range key exists. The inner writers read the outer instance's
 * hashKey, rangeKey and rowDescription, so they depend on the order of assignments in the
 * constructor.
 */
package com.oracle.pic.kiev.mapping.impl;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.RowDescription;
import com.oracle.pic.kiev.SequenceDescription;
import com.oracle.pic.kiev.mapping.HashRangeKey;
import com.oracle.pic.kiev.mapping.NullableValue;
import com.oracle.pic.kiev.mapping.annotations.ColumnType;
import com.oracle.pic.kiev.mapping.annotations.KievEntity;
import com.oracle.pic.kiev.mapping.annotations.KievIndex;
import com.oracle.pic.kiev.mapping.annotations.SequenceColumn;
import com.oracle.pic.kiev.mapping.type.TypeId;
import com.oracle.pic.kiev.mapping.type.TypeReference;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

/**
 * H is the hash key type, R the range key type (Void when the entity has no range key field) and V
 * the mapped entity type.
 */
public class RootEntityMapping<H, R, V> extends EntityMapping<V> {
    /**
     * Used by HashRangeKeyMapping to require the exact runtime class of a hash key, so an instance
     * of a subclass is rejected.
     */
    private final Class<H> hashKeyClass;
    private final Class<R> rangeKeyClass;

    // Lists of mappings are immutable, never containing any nulls
    private final ColumnValueSetWriter<H> hashKey;
    /**
     * NullKeyMapping.INSTANCE when R is Void and no field is marked as the range key.
     */
    private final ColumnValueSetWriter<R> rangeKey;
    /**
     * Either the hash key writer itself (no range key) or a HashRangeKeyMapping over both keys, so
     * its element type differs between the two cases.
     */
    private final ColumnValueSetWriter<?> keyMapping;
    /**
     * Value columns in row order: top-level value columns first, then the flattened columns of
     * each nested value entity.
     */
    private final List<ColumnMapping> values;
    /**
     * Keyed by index name; the ImmutableMap builder rejects two indexes with the same name, even
     * when one is declared on a superclass.
     */
    private final Map<String, ColumnSetDescription> indexes;
    private final RowDescription rowDescription;

    public RootEntityMapping(Class<H> hashKeyClass, Class<R> rangeKeyClass, Class<V> valueClass,
                             Map<TypeId, TypeReference> genericBindings) {
        super(valueClass, genericBindings, false);
        this.hashKeyClass = checkNotNull(hashKeyClass, "hashKeyClass must not be null");
        this.rangeKeyClass = checkNotNull(rangeKeyClass, "rangeKeyClass must not be null");

        this.hashKey = findKeyMapping(hashKeyClass, FieldMapping::isHashKeyField);
        this.rangeKey = findKeyMapping(rangeKeyClass, FieldMapping::isRangeKeyField);
        // An identity check against the singleton, which findKeyMapping returns only for a Void
        // key class with no annotated key field.
        if (rangeKey == NullKeyMapping.INSTANCE) {
            // without a range key, the hash key alone is the key
            keyMapping = hashKey;
        } else {
            keyMapping = new HashRangeKeyMapping();
        }

        ImmutableList.Builder<ColumnMapping> builder = new ImmutableList.Builder<>();
        // Only the top-level value columns here; nested value entities are expanded in the loop
        // below.
        builder.addAll(filter(columns(), FieldMapping::isValueField));
        for (NestedEntityMapping<?> nested : filter(nestedEntities(), FieldMapping::isValueField)) {
            // flatten nested columns
            builder.addAll(nested.flattenedMappings());
        }
        values = builder.build();

        List<RowDescription.SequenceColumnDescription> sequenceColumns = Lists.newArrayList();
        // Case-insensitive, so "Id" and "ID" are treated as the same column and the second one is
        // rejected.
        TreeSet<String> columnNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        RowDescription.IdentityColumnDescription autoIncrementColumn = null;
        // Key columns are scanned as well as values, so an auto-increment or sequence column may
        // sit on a key, and a name shared by a key column and a value column is caught as a
        // duplicate.
        for (ColumnMapping c : Iterables.concat(hashKey.columns(), rangeKey.columns(), values)) {
            if (FieldMapping.isAutoIncrementColumn(c)) {
                // A second auto-increment column anywhere in the row fails construction instead of
                // replacing the first.
                if (autoIncrementColumn != null) {
                    throw new IllegalArgumentException("Can't have more than one AutoIncrementColumn per bucket");
                }
                autoIncrementColumn =
                    new RowDescription.IdentityColumnDescription(c.description().getName(), 1L, 1L);
            }
            if (FieldMapping.isSequenceColumnField(c)) {
                // Each sequence column gets its own SequenceDescription, copied from the name,
                // start and increment given on its annotation.
                SequenceColumn annotation = c.field().getAnnotation(SequenceColumn.class);
                sequenceColumns.add(new RowDescription.SequenceColumnDescription(c.description().getName(),
                    SequenceDescription.builder().setName(annotation.sequence())
                        .setStartsWith(annotation.startWith())
                        .setIncrementBy(annotation.incrementBy()).build()));
            }
            String columnName = c.description().getName();
            if (columnNames.contains(columnName)) {
                throw new IllegalArgumentException("Duplicate column name: " + columnName +
                    " in class " + valueClass);
            }
            columnNames.add(columnName);
        }
        // The three column lists follow the same order as hashKey.columns(), rangeKey.columns()
        // and values, which later code relies on when it copies key columns by description.
        rowDescription = new RowDescription(
            hashKey.columns().stream().map(ColumnMapping::description).collect(Collectors.toList()),
            rangeKey.columns().stream().map(ColumnMapping::description).collect(Collectors.toList()),
            values.stream().map(ColumnMapping::description).collect(Collectors.toList()),
            autoIncrementColumn,
            sequenceColumns
        );
        // Assigned last, after all column checks, so a bad column name is reported before any
        // index error.
        this.indexes = findIndexes();
    }

    /**
     * Linear, case-insensitive search over the flattened mappings; the first match is returned and
     * no match throws IllegalArgumentException.
     */
    private ColumnMapping getColumnMapping(ColumnDescription indexColumn) {
        for (ColumnMapping columnMapping : flattenedMappings()) {
            if (columnMapping.description().getName().equalsIgnoreCase(indexColumn.getName())) {
                return columnMapping;
            }
        }
        throw new IllegalArgumentException("ColumnMapping for column " + indexColumn.getName() + " not found");
    }

    public <I> ColumnValueSetWriter<I> getIndexKeyMapping(String indexName, Class<I> indexKeyClass) {
        ColumnSetDescription indexDescription = indexes.get(indexName);
        if (indexDescription == null) {
            throw new IllegalArgumentException("Unknown index " + indexName);
        }

        if (isEntityKey(indexKeyClass)) {
            return getIndexMappingForClass(indexKeyClass, indexDescription);
        } else {
            // For example an index over columns "a" and "b" asked for with a String key class
            // fails here, since one value cannot fill two columns.
            if (indexDescription.size() != 1) {
                throw new IllegalArgumentException("Can't use " + indexKeyClass + " as key type for index " + indexName);
            }

            ColumnDescription indexColumn = indexDescription.get(0);

            final ColumnMapping columnMapping;
            // KievTxnID is a virtual column that the entity's flattened mappings do not contain,
            // so the entity's version field stands in for it and must be present.
            if (indexColumn.equals(ColumnDescription.KIEV_TXN_ID_COLUMN)) {
                checkState(version().isPresent(),
                    "Index %s includes KievTxnID column, but Entity %s does not include a @KievTxnTimestamp field",
                    indexName, mappedClass());
                columnMapping = version().get();
            } else {
                columnMapping = getColumnMapping(indexColumn);
            }

            // The ColumnKeyMapping constructor checks that the key class fits the column and that
            // the column is not JSON_STRING.
            return new ColumnKeyMapping<>(indexKeyClass, columnMapping);
        }
    }

    private boolean isEntityKey(Class<?> clazz) {
        // Looks only at the @KievEntity annotation that getAnnotation reports for this class.
        return clazz.getAnnotation(KievEntity.class) != null;
    }


    /**
     * Converts the entity through kievMapper into a map, flattens nested maps using
     * NullableValue.NULL handling, then writes two ColumnValueSets from that one map: the left
     * holds the hash and range key columns in that order, the right the value columns.
     */
    public Pair<ColumnValueSet, ColumnValueSet> writeKeysValues(V v) {
        // convert the object to our intermediate structure
        Map<String, Object> columnValues = kievMapper().convertValue(v, Map.class);
        // flatten nested values
        columnValues = flatten(columnValues, NullableValue.NULL);

        // convert the intermediate into CVS for the keys individually
        ColumnValueSet keysCVS =
            writeIntermediateToCVS(Iterables.concat(hashKey.columns(), rangeKey.columns()), columnValues);
        // convert the intermediate into CVS for the values
        ColumnValueSet valuesCVS = writeIntermediateToCVS(values, columnValues);
        return Pair.of(keysCVS, valuesCVS);
    }

    /**
     * Raw type because the element type is H without a range key and HashRangeKey<H, R> with one,
     * so callers must know which case applies.
     */
    public ColumnValueSetWriter keyMapping() {
        return keyMapping;
    }

    /**
     * At most one field may carry the key annotation, whether it is a column or a nested entity;
     * for example one annotated column plus one annotated nested entity totals 2 and throws. With
     * no annotated field, only a Void key class is accepted and gets NullKeyMapping; any other
     * class throws IllegalStateException listing the known column names.
     */
    private <K> ColumnValueSetWriter<K> findKeyMapping(Class<K> keyClass, Predicate<FieldMapping> test) {
        List<ColumnMapping> columnKeys = filter(columns(), test);
        List<NestedEntityMapping<?>> nestedKeys = filter(nestedEntities(), test);

        if (columnKeys.size() + nestedKeys.size() > 1) {
            throw new IllegalArgumentException("Too many key annotations on class " + mappedClass());
        }

        if (nestedKeys.size() > 0) {
            // The unchecked cast is backed by the EntityKeyMapping constructor, which requires the
            // nested entity's mapped class to equal keyClass.
            @SuppressWarnings("unchecked")
            NestedEntityMapping<K> nestedKey = (NestedEntityMapping<K>) nestedKeys.get(0);
            return new EntityKeyMapping<>(keyClass, nestedKey);
        }

        if (columnKeys.size() > 0) {
            ColumnMapping columnKey = columnKeys.get(0);
            return new ColumnKeyMapping<>(keyClass, columnKey);
        }

        // Void key types map to no key columns
        if (keyClass.equals(Void.class)) {
            @SuppressWarnings("unchecked")
            ColumnValueSetWriter<K> km = (ColumnValueSetWriter<K>) NullKeyMapping.INSTANCE;
            return km;
        }

        throw new IllegalStateException("Couldn't find any mappings for key with type (" +
                keyClass + ") from existing known columns (" +
                columns().stream().map(c -> c.description().getName()).collect(Collectors.joining(",")) +
                "). Did you miss @Column for key(s)?");
    }

    private Map<String, ColumnSetDescription> findIndexes() {
        ImmutableMap.Builder<String, ColumnSetDescription> indexes = new ImmutableMap.Builder<>();
        for (Class<?> clazz = mappedClass(); clazz != null; clazz = clazz.getSuperclass()) {
            if (clazz.getAnnotation(KievEntity.class) == null) {
                break; // stop looking for index annotations on this entity as soon as we reach a non-KievEntity.
            }

            // getAnnotationsByType also returns repeated @KievIndex annotations on the same class.
            KievIndex[] indexAnnotations = clazz.getAnnotationsByType(KievIndex.class);
            for (KievIndex indexAnnotation : indexAnnotations) {
                boolean unique = indexAnnotation.unique();
                String indexName = indexAnnotation.name();
                ImmutableList.Builder<ColumnDescription> indexedColumnDescriptions = new ImmutableList.Builder<>();
                for (String indexColumnName : indexAnnotation.columns()) {
                    boolean foundIndexedColumn = false;

                    // Special-case handling for the txnID, which is a virtual column.
                    if (indexColumnName.equalsIgnoreCase("KievTxnID")) {
                        foundIndexedColumn = true;
                        indexedColumnDescriptions.add(ColumnDescription.KIEV_TXN_ID_COLUMN);
                    } else {
                        // Only the first mapping whose name matches is used, thanks to the break
                        // below.
                        for (ColumnMapping columnMapping : flattenedMappings()) {
                            ColumnDescription columnDescription = columnMapping.description();
                            if (columnDescription.getName().equalsIgnoreCase(indexColumnName)) {
                                indexedColumnDescriptions.add(columnDescription);
                                foundIndexedColumn = true;
                                break;
                            }
                        }
                    }
                    // An index naming an unknown column fails construction of the whole entity
                    // mapping.
                    if (!foundIndexedColumn) {
                        throw new IllegalArgumentException("Column " + indexColumnName + " referenced by index " +
                            indexName + " not found in class " + mappedClass());
                    }
                }
                ColumnSetDescription index = new ColumnSetDescription(unique, indexName, indexedColumnDescriptions.build());
                // A repeated index name is only detected when build() runs below.
                indexes.put(indexName, index);
            }
        }
        return indexes.build();
    }

    public Iterable<ColumnSetDescription> getIndexes() {
        // Iterates in insertion order: the mapped class's indexes first, then those of its
        // annotated superclasses.
        return indexes.values();
    }

    @Override
    public boolean nullable() {
        // A root entity is never nullable, unlike a nested entity inside another.
        return false;
    }

    public ColumnValueSetWriter<H> hashKey() {
        return hashKey;
    }

    public ColumnValueSetWriter<R> rangeKey() {
        return rangeKey;
    }

    public RowDescription description() {
        return rowDescription;
    }

    /**
     * Return an Immutable List containing just those elements from the input List ts which return true to the test
     * Predicate. This works much like Guava's Iterables.filter(Iterable,Predicate) but does not use views to keep
     * the immutability contract of the return type.
     */
    private <T extends FieldMapping> List<T> filter(List<T> ts, Predicate<FieldMapping> test) {
        // ImmutableList.copyOf keeps the order of ts and throws on a null element, which keeps the
        // no-nulls rule stated on the fields.
        return ImmutableList.copyOf(ts.stream().filter(test).collect(Collectors.toList()));
    }

    /**
     * Writes a key held in one column. As a non-static inner class it uses the outer mapping's
     * kievMapper and writeIntermediateToCVS.
     */
    public class ColumnKeyMapping<K> implements ColumnValueSetWriter<K> {
        private final ColumnMapping mapping;
        private final ColumnTypeMapper mapper;
        private final Class<K> keyClass;

        public ColumnKeyMapping(Class<K> keyClass, ColumnMapping column) {
            this.mapping = checkNotNull(column, "ColumnMapping must not be null");
            this.keyClass = checkNotNull(keyClass, "keyClass must not be null");
            // Both checks run at construction, so a bad key type or a JSON_STRING column fails
            // when the mapping is built, not on first use.
            checkArgument(mapping.canMapTo(keyClass),
                    "Given key class " + keyClass + " does not match given column class " + mapping.columnClass());
            checkArgument(mapping.columnType() != ColumnType.JSON_STRING,
                    "Can't use column type JSON_STRING as a key column");

            // The type mapper is chosen from the column's type and the Java type of that type's
            // data type, not from keyClass.
            mapper = ColumnTypeMappers.forType(column.columnType(), column.columnType().dataType().javaType());
        }

        @Override
        public List<ColumnMapping> columns() {
            return ImmutableList.of(mapping);
        }

        @Override
        public ColumnValueSet toColumns(K k, NullableValue nullHandling) {
            // A null key gives a null set rather than an empty one; an empty set is reserved for
            // the NOT_PRESENT case below.
            if (k == null) {
                return null;
            }

            final String columnName = mapping.description().getName();

            final ColumnValueSet cvs;
            // With a NullableValue key class there are two outcomes: the NOT_PRESENT sentinel
            // gives an empty set, and any other wrapper has its inner value written, possibly as a
            // null column. nullHandling is not consulted in this branch.
            if (keyClass.equals(NullableValue.class)) {
                // we have a nullable wrapper around the real value.
                final NullableValue nv = (NullableValue) k;
                if (nv == NullableValue.NOT_PRESENT) {
                    // this is the NOT_PRESENT sentinel value.  Don't include this entity in the partial, but create an
                    // empty CVS so that the caller can tell the difference.
                    cvs = new ColumnValueSet();
                } else {
                    // unwrap the nullable and write that out.
                    final Object value = nv.value();
                    final Map<String, Object> intermediate = mapper.writeIntermediate(columnName, value);
                    cvs = toColumns(intermediate);
                }
            } else {
                // normal translation
                final Map<String, Object> intermediate = mapper.writeIntermediate(columnName, k);
                cvs = toColumns(intermediate);
                // With NOT_PRESENT handling, any column written as null is dropped instead of
                // being kept as an explicit null.
                if (nullHandling == NullableValue.NOT_PRESENT) {
                    return filterNulls(cvs);
                }
            }
            return cvs;
        }

        @Override
        public ColumnValueSet toColumns(K k) {
            return toColumns(k, NullableValue.NULL);
        }

        @Override
        public ColumnValueSet toColumns(Map<String, Object> intermediate) {
            if (intermediate == null) {
                return null;
            }

            // Writes the intermediate map onto this key's single column.
            return writeIntermediateToCVS(columns(), intermediate);
        }

        @Override
        public Map<String, Object> writeIntermediate(ColumnValueSet cvs) {
            return writeIntermediate(cvs, NullableValue.NULL);
        }

        @Override
        public Map<String, Object> writeIntermediate(ColumnValueSet cvs, NullableValue nullHandling) {
            if (cvs == null) {
                return null;
            }
            // Nulls are removed before conversion, so with NOT_PRESENT handling a null column
            // leaves no entry in the returned map.
            if (nullHandling == NullableValue.NOT_PRESENT) {
                cvs = filterNulls(cvs);
            }
            // The returned map is built by kievMapper from the set's value map.
            Map<String, Object> intermediate = kievMapper().convertValue(cvs.getValueMap(), Map.class);
            return intermediate;
        }
    }

    /**
     * Writes a key held in a nested entity by delegating each conversion to that entity's mapping;
     * a null input gives null without a call. Its column list is the nested entity's key columns,
     * flattened in index order.
     */
    protected class EntityKeyMapping<K> implements ColumnValueSetWriter<K> {
        private final NestedEntityMapping<K> entityMapping;
        private final List<ColumnMapping> columns;

        EntityKeyMapping(Class<K> keyClass, NestedEntityMapping<K> entityMapping) {
            checkNotNull(entityMapping, "entityMapping must not be null");

            checkArgument(entityMapping.mappedClass().equals(keyClass),
                            "Given key class " + keyClass + " does not match annotated key class " +
                            entityMapping.mappedClass());

            // A version field cannot be part of a key, so a key class with @KievTxnTimestamp
            // fields is rejected here.
            checkArgument(!entityMapping.includesVersion(),
                    "Key Class " + keyClass + " may not include @KievTxnTimestamp fields");

            this.entityMapping = entityMapping;
            this.columns = getKeyColumns(entityMapping);
        }

        @Override
        public List<ColumnMapping> columns() {
            return columns;
        }

        @Override
        public ColumnValueSet toColumns(K k) {
            if (k == null) {
                return null;
            }

            return entityMapping.toColumns(k);
        }

        @Override
        public ColumnValueSet toColumns(K k, NullableValue nullHandling) {
            if (k == null) {
                return null;
            }

            return entityMapping.toColumns(k, nullHandling);
        }

        @Override
        public ColumnValueSet toColumns(Map<String, Object> intermediate) {
            if (intermediate == null) {
                return null;
            }

            return entityMapping.toColumns(intermediate);
        }

        @Override
        public Map<String, Object> writeIntermediate(ColumnValueSet cvs) {
            if (cvs == null) {
                return null;
            }

            return entityMapping.writeIntermediate(cvs);
        }

        @Override
        public Map<String, Object> writeIntermediate(ColumnValueSet cvs, NullableValue nullHandling) {
            if (cvs == null) {
                return null;
            }

            return entityMapping.writeIntermediate(cvs, nullHandling);
        }

        /**
         * Columns and nested entities are merged into one set sorted by FieldMapping.INDEX_ORDER,
         * and in iteration order the k-th field must carry index k. For example fields with
         * indexes 1, 2 and 4 arriving in that order fail on the third, where priorIndex is 2 and 4
         * is not 3, giving "Gap at index 3". Nested entities are expanded recursively in place.
         */
        private List<ColumnMapping> getKeyColumns(NestedEntityMapping<?> mapping) {
            // when using a nested entity, we have a single @HashKey or @RangeKey field
            // that itself contains other @HashKey or @RangeKey field(s)
            // thus we need to flatten out that heirarchy
            ImmutableSortedSet.Builder<FieldMapping> fmb = new ImmutableSortedSet.Builder<>(FieldMapping.INDEX_ORDER);
            fmb.addAll(mapping.columns());
            fmb.addAll(mapping.nestedEntities());
            ImmutableSortedSet<FieldMapping> fieldMappings = fmb.build();

            ImmutableList.Builder<ColumnMapping> keyColumns = new ImmutableList.Builder<>();

            // see that the provided index values are sane; 1..size
            int priorIndex = 0;
            for (FieldMapping fieldMapping : fieldMappings) {
                final int index = fieldMapping.index();

                // check that the index value was provided
                checkArgument(index != Integer.MIN_VALUE,
                        "Missing required index value in annotation for field %s in class %s",
                        fieldMapping.field().getName(), fieldMapping.field().getDeclaringClass());

                // check that its not a duplicate
                checkArgument(index != priorIndex,
                        "Duplicate index value %s in annotation for field %s in class %s",
                        index, fieldMapping.field().getName(), fieldMapping.field().getDeclaringClass());

                // check that we don't have a gap
                checkArgument(index == priorIndex + 1,
                        "Gap at index %s in mapping for class %s",
                        (priorIndex + 1), fieldMapping.field().getDeclaringClass());

                if (fieldMapping instanceof ColumnMapping) {
                    ColumnMapping columnMapping = (ColumnMapping) fieldMapping;
                    // The same JSON_STRING ban that ColumnKeyMapping applies to a single key
                    // column applies to each column of a composite key.
                    checkArgument(columnMapping.columnType() != ColumnType.JSON_STRING,
                        "Can't use column type JSON_STRING as a key column");
                    keyColumns.add(columnMapping);
                } else if (fieldMapping instanceof NestedEntityMapping) {
                    NestedEntityMapping<?> nested = (NestedEntityMapping<?>) fieldMapping;
                    // The recursive call starts its own count at 0, so a nested entity numbers its
                    // fields from 1 independently of its parent.
                    keyColumns.addAll(getKeyColumns(nested));
                } else {
                    throw new IllegalStateException("Unknown FieldMapping type " + fieldMapping.getClass());
                }
                // Counts fields, not columns: a nested entity takes one index slot even when it
                // adds several columns.
                priorIndex++;
            }
            return keyColumns.build();
        }
    }

    /**
     * Combines the hash and range key writers for HashRangeKey values, with the hash key columns
     * first.
     */
    public class HashRangeKeyMapping implements ColumnValueSetWriter<HashRangeKey<H, R>> {
        private final List<ColumnMapping> columns;

        private HashRangeKeyMapping() {
            // Reads the outer hashKey and rangeKey, so this constructor only runs after both have
            // been assigned.
            this.columns = ImmutableList.copyOf(Iterables.concat(hashKey.columns(), rangeKey.columns()));
        }

        @Override
        public List<ColumnMapping> columns() {
            return columns;
        }

        @Override
        public ColumnValueSet toColumns(HashRangeKey<H, R> hrk) {
            return toColumns(hrk, NullableValue.NULL);
        }

        @Override
        public ColumnValueSet toColumns(HashRangeKey<H, R> hrk, NullableValue nullHandling) {
            if (hrk == null) {
                return null;
            }
            checkNotNull(hrk.hashKey(), "hashKey must not be null");
            // An exact class match: for example, with Number as the hash key class, an Integer
            // hash key fails this check.
            checkArgument(hrk.hashKey().getClass().equals(hashKeyClass));
            ColumnValueSet hkCVS = hashKey.toColumns(hrk.hashKey(), nullHandling);
            // A key without a range part produces only the hash key columns.
            if (hrk.rangeKey() == null) {
                return hkCVS;
            }
            checkArgument(hrk.rangeKey().getClass().equals(rangeKeyClass));
            // The range key goes through the same exact-class check and the same nullHandling as
            // the hash key.
            ColumnValueSet rkCVS = rangeKey.toColumns(hrk.rangeKey(), nullHandling);
            return ColumnValueSet.createDistinctUnion(hkCVS, rkCVS);
        }

        @Override
        public ColumnValueSet toColumns(Map<String, Object> intermediate) {
            if (intermediate == null) {
                return null;
            }

            // Writes the intermediate map onto the hash columns followed by the range columns.
            return writeIntermediateToCVS(Iterables.concat(hashKey.columns(), rangeKey.columns()), intermediate);
        }

        @Override
        public Map<String, Object> writeIntermediate(ColumnValueSet cvs) {
            return writeIntermediate(cvs, NullableValue.NULL);
        }

        @Override
        public Map<String, Object> writeIntermediate(ColumnValueSet cvs, NullableValue nullHandling) {
            if (cvs == null) {
                return null;
            }

            ImmutableMap.Builder<String, Object> map = new ImmutableMap.Builder<>();
            // use copy here to ensure we only get the appropriate values
            map.putAll(hashKey.writeIntermediate(cvs.copy(rowDescription.getHashKeyDescriptions()), nullHandling));
            // build() throws if the hash and range intermediates share a key name.
            map.putAll(rangeKey.writeIntermediate(cvs.copy(rowDescription.getRangeKeyDescriptions()), nullHandling));
            return map.build();
        }
    }

    /**
     * Key writer for a Void key: it has no columns, and turning an actual key value into columns
     * throws. The intermediate conversions return null or an empty map, so merging their result
     * adds nothing.
     */
    static class NullKeyMapping implements ColumnValueSetWriter<Void> {
        static final NullKeyMapping INSTANCE = new NullKeyMapping();
        private NullKeyMapping() { }

        @Override
        public List<ColumnMapping> columns() { return ImmutableList.of(); }
        @Override
        public ColumnValueSet toColumns(Void aVoid) {
            throw new UnsupportedOperationException("play with fire, get burned");
        }
        @Override
        public ColumnValueSet toColumns(Void aVoid, NullableValue nullHandling) {
            throw new UnsupportedOperationException("play with fire, get burned");
        }
        @Override
        public ColumnValueSet toColumns(Map<String, Object> intermediate) { return null; }
        @Override
        public Map<String, Object> writeIntermediate(ColumnValueSet cvs) { return Collections.emptyMap(); }
        @Override
        public Map<String, Object> writeIntermediate(ColumnValueSet cvs, NullableValue nullHandling) {
            return Collections.emptyMap();
        }
    }

    /**
     * Copy-on-first-null: returns the same instance when no value is null, otherwise a copy with
     * the null-valued columns removed. For example {a=1, b=null} becomes a new set holding only
     * a=1. Removing from the copy rather than from cvs keeps the loop off the map it is iterating.
     */
    private ColumnValueSet filterNulls(ColumnValueSet cvs) {
        ColumnValueSet filtered = null;
        for (Map.Entry<String, Object> entry : cvs.getValueMap().entrySet()) {
            if (entry.getValue() == null) {
                if (filtered == null) {
                    filtered = new ColumnValueSet(cvs);
                }
                // this is NULL, which means we need to remove this column, it wasn't really updated
                filtered.remove(entry.getKey());
            }
        }
        if (filtered != null) {
            return filtered;
        }
        return cvs;
    }
}
