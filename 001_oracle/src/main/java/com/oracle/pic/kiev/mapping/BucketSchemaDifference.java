/*
 * Compares the columns and indexes a mapping expects with those of a live bucket, matching them by
 * case-insensitive name. The public compareMappedRange and compareMappedHash methods fetch the
 * bucket and resolve the root entity mapping from the MappedDataStore. They hand both to compare,
 * which runs compareSchemaObject once for columns and once for indexes. Each resulting map holds
 * only names that differ: names found on one side only, or names found on both sides whose
 * descriptions are unequal. The getters split these entries into model-only, bucket-only and
 * mismatched lists by which side of each pair is filled.
 */
package com.oracle.pic.kiev.mapping;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.reflect.TypeToken;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.exceptions.BucketNotFound;
import com.oracle.pic.kiev.mapping.impl.RootEntityMapping;
import com.oracle.pic.kiev.mapping.type.TypeReference;

import java.beans.ConstructorProperties;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * This class captures difference between a mapping {@link RootEntityMapping} and a
 * {@link Bucket}. Note that this object only compares properties like index, column, etc.
 * The complement of equivalence of schemas is not captured here (such as properties of a bucket).
 * <p>
 * NOTE: Names of columns and indexes are compared case-insensitively.
 */
public class BucketSchemaDifference {
    /**
     * Holds only differing columns, never equal ones. Iteration follows case-insensitive name
     * order. Each key keeps the spelling of the model side when a model entry exists, and of the
     * bucket side otherwise.
     */
    private final Map<String, ColumnOrIndexPair<ColumnDescription>> columnDiff;
    /**
     * Same layout as columnDiff, for indexes; the model side also includes the hash/range key
     * column set.
     */
    private final Map<String, ColumnOrIndexPair<ColumnSetDescription>> indexDiff;

    /**
     * A pair without a bucket side can only come from modelOnly, since the pair constructor is
     * private and every factory fills at least one side, so this orElseThrow does not fire for
     * maps built by compareSchemaObject.
     */
    public List<ColumnDescription> getModelOnlyColumns() {
        return columnDiff.values()
                .stream()
                .filter(r -> !r.getInBucket().isPresent())
                .map(r -> r.getInModel().orElseThrow(() -> new IllegalStateException("column must be present in model.")))
                .collect(Collectors.toList());
    }

    /**
     * Mirror of getModelOnlyColumns: a pair with no model side can only come from bucketOnly.
     */
    public List<ColumnDescription> getBucketOnlyColumns() {
        return columnDiff.values()
                .stream()
                .filter(r -> !r.getInModel().isPresent())
                .map(r -> r.getInBucket().orElseThrow(() -> new IllegalStateException("column must be present in bucket.")))
                .collect(Collectors.toList());
    }

    /**
     * Pairs with both sides present come only from mismatch, so the two descriptions are known to
     * be unequal; the whole pair is returned so callers can compare them.
     */
    public List<ColumnOrIndexPair<ColumnDescription>> getMismatchedColumns() {
        return columnDiff.values()
                .stream()
                .filter(r -> r.getInBucket().isPresent() && r.getInModel().isPresent())
                .collect(Collectors.toList());
    }

    /**
     * Indexes, including the hash/range key set, that the mapping declares and the bucket lacks.
     */
    public List<ColumnSetDescription> getModelOnlyIndexes() {
        return indexDiff.values()
                .stream()
                .filter(r -> !r.getInBucket().isPresent())
                .map(r -> r.getInModel().orElseThrow(() -> new IllegalStateException("index must be present in model.")))
                .collect(Collectors.toList());
    }

    /**
     * Indexes the bucket has under a name the mapping does not declare.
     */
    public List<ColumnSetDescription> getBucketOnlyIndexes() {
        return indexDiff.values()
                .stream()
                .filter(r -> !r.getInModel().isPresent())
                .map(r -> r.getInBucket().orElseThrow(() -> new IllegalStateException("index must be present in bucket.")))
                .collect(Collectors.toList());
    }

    public List<ColumnOrIndexPair<ColumnSetDescription>> getMismatchedIndexes() {
        return indexDiff.values()
                .stream()
                .filter(r -> r.getInBucket().isPresent() && r.getInModel().isPresent())
                .collect(Collectors.toList());
    }

    /**
     * The model's hash/range key description is appended to its secondary indexes, so the key set
     * is diffed by name against the bucket's index list like any other index.
     */
    private static BucketSchemaDifference compare(@NonNull Bucket bucket, @NonNull RootEntityMapping<?, ?, ?> mapping) {
        Map<String, ColumnOrIndexPair<ColumnDescription>> columnDiff = compareSchemaObject(
                mapping.description().getAllColumnDescriptions(),
                bucket.getDescription().getRowDescription().getAllColumnDescriptions(),
                ColumnDescription::getName);
        List<ColumnSetDescription> indexesInModel = ImmutableList.<ColumnSetDescription>builder()
                .addAll(mapping.getIndexes())
                .add(mapping.description().getHashRangeKeyDescriptions())
                .build();
        Map<String, ColumnOrIndexPair<ColumnSetDescription>> indexDiff = compareSchemaObject(
                indexesInModel, bucket.getDescription().getAllIndexes(), ColumnSetDescription::getName);
        return new BucketSchemaDifference(columnDiff, indexDiff);
    }

    /**
     * Create a schema difference object between live bucket and mapping for RangeMapping.
     */
    public static <H, R, V> BucketSchemaDifference compareMappedRange(MappedDataStore mds, String bucketName,
                                                                      Class<H> hashKeyClass, Class<R> rangeKeyClass,
                                                                      Class<V> valueClass,
                                                                      Iterable<TypeReference> generics)
            throws BucketNotFound {
        // Wrapping the Class objects in TypeToken lets the range and hash entry points share one
        // generic compare.
        return compare(mds, bucketName, TypeToken.of(hashKeyClass), TypeToken.of(rangeKeyClass), TypeToken.of(valueClass),
                generics);
    }

    public static <H, R, V> BucketSchemaDifference compareMappedRange(MappedDataStore mds, String bucketName,
                                                                      Class<H> hashKeyClass, Class<R> rangeKeyClass,
                                                                      Class<V> valueClass)
            throws BucketNotFound {
        // No extra type references are supplied, so an empty list is passed.
        return compareMappedRange(mds, bucketName, hashKeyClass, rangeKeyClass, valueClass, Collections.emptyList());
    }

    /**
     * Create a schema difference object between live bucket and mapping for HashMapping.
     */
    public static <H, V> BucketSchemaDifference compareMappedHash(MappedDataStore mds, String bucketName,
                                                                  Class<H> hashKeyClass, Class<V> valueClass,
                                                                  Iterable<TypeReference> generics)
            throws BucketNotFound {
        // Hash-only mappings have no range key, so Void is passed as the range key type when
        // resolving the root mapping.
        return compare(mds, bucketName, TypeToken.of(hashKeyClass), TypeToken.of(Void.class), TypeToken.of(valueClass),
                generics);
    }

    public static <H, V> BucketSchemaDifference compareMappedHash(MappedDataStore mds, String bucketName,
                                                                  Class<H> hashKeyClass, Class<V> valueClass)
            throws BucketNotFound {
        return compareMappedHash(mds, bucketName, hashKeyClass, valueClass, Collections.emptyList());
    }

    private static  <H, R, V> BucketSchemaDifference compare(MappedDataStore mds, String bucketName,
                                                             TypeToken<H> hashKeyClass,
                                                                TypeToken<R> rangeKeyClass,
                                                                TypeToken<V> valueClass,
                                                                Iterable<TypeReference> generics)
            throws BucketNotFound {
            // A null bucket is turned into the declared checked BucketNotFound, which carries the
            // store name. The mapping is only resolved once the bucket is known to exist.
            Bucket bucket = mds.dataStore().getBucket(bucketName);
            if (null == bucket) {
                throw new BucketNotFound(
                        bucketName, mds.dataStore().getConfig().getStoreName());
            }
            RootEntityMapping<H, R, V> mapper = mds.getRootEntityMapping(
                    hashKeyClass, rangeKeyClass, valueClass, generics);
            return compare(bucket, mapper);
    }

    /**
     * Example: the model has "ID" and "Name" and the bucket has "id" and "AGE". "ID" finds "id"
     * through the case-insensitive map and gets a mismatch entry only if their descriptions are
     * unequal. "Name" has no match and becomes modelOnly. "AGE" is absent from the model and
     * becomes bucketOnly.
     */
    private static <T> Map<String, ColumnOrIndexPair<T>> compareSchemaObject(
            Collection<T> fromModel, Collection<T> fromBucket, Function<? super T, String> nameMapper) {
        // The two loops write disjoint names: the second loop skips every name the model has.
        // Because of this, no entry is overwritten by a differently cased key.
        Map<String, ColumnOrIndexPair<T>> diff = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Map<String, T> objectInModel = toCaseInsensitiveMap(fromModel, nameMapper);
        Map<String, T> objectInBucket = toCaseInsensitiveMap(fromBucket, nameMapper);

        for (T inModel : objectInModel.values()) {
            String name = nameMapper.apply(inModel);
            // objectInBucket uses a case-insensitive comparator, so the model's spelling finds the
            // bucket's entry regardless of case.
            T inBucket = objectInBucket.get(name);
            if (inBucket == null) {
                diff.put(name, ColumnOrIndexPair.modelOnly(inModel));
                continue;
            }
            // Equal descriptions produce no entry. Checking equality here is required because
            // mismatch rejects equal pairs.
            if (!inBucket.equals(inModel)) {
                diff.put(name, ColumnOrIndexPair.mismatch(inModel, inBucket));
            }
        }
        // Names present on both sides were already settled by the first loop; only bucket-only
        // names are added here.
        for (T inBucket : objectInBucket.values()) {
            String name = nameMapper.apply(inBucket);
            if (!objectInModel.containsKey(name)) {
                diff.put(name, ColumnOrIndexPair.bucketOnly(inBucket));
            }
        }
        // The immutable copy keeps the TreeMap's case-insensitive iteration order.
        return ImmutableMap.copyOf(diff);
    }

    /**
     * Two objects whose names differ only by case count as the same key in the TreeMap and raise
     * IllegalStateException, as do exact duplicates. The message shows the object that was already
     * stored.
     */
    private static <T> Map<String, T> toCaseInsensitiveMap(Collection<T> list, Function<? super T, String> keyMapper) {
        return list.stream().collect(Collectors.toMap(keyMapper, v -> v, (u, v) -> {
            throw new IllegalStateException(String.format("Duplicate key %s", u));
        }, () -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER)));
    }

    /**
     * Only compare calls this constructor, and it passes maps that are already immutable.
     */
    @ConstructorProperties({"columnDiff", "indexDiff"})
    private BucketSchemaDifference(Map<String, ColumnOrIndexPair<ColumnDescription>> columnDiff,
                                   Map<String, ColumnOrIndexPair<ColumnSetDescription>> indexDiff) {
        this.columnDiff = columnDiff;
        this.indexDiff = indexDiff;
    }

    /**
     * Contains all three kinds of column entries; use the filtered getters to tell them apart.
     */
    public Map<String, ColumnOrIndexPair<ColumnDescription>> getColumnDiff() {
        return columnDiff;
    }

    public Map<String, ColumnOrIndexPair<ColumnSetDescription>> getIndexDiff() {
        return indexDiff;
    }

    /**
     * At least one side is always filled: the constructor is private and each of the three
     * factories sets one or both sides.
     */
    public static class ColumnOrIndexPair<T> {
        @NonNull
        private final Optional<T> inModel;
        @NonNull
        private final Optional<T> inBucket;

        private ColumnOrIndexPair(Optional<T> inModel, Optional<T> inBucket) {
            this.inModel = inModel;
            this.inBucket = inBucket;
        }

        private static <T> ColumnOrIndexPair<T> modelOnly(T entityInModel) {
            Preconditions.checkArgument(entityInModel != null, "entityInModel may not be null.");
            return new ColumnOrIndexPair<>(Optional.of(entityInModel), Optional.empty());
        }

        private static <T> ColumnOrIndexPair<T> bucketOnly(T entityInBucket) {
            Preconditions.checkArgument(entityInBucket != null, "entityInBucket may not be null.");
            return new ColumnOrIndexPair<>(Optional.empty(), Optional.of(entityInBucket));
        }

        private static <T> ColumnOrIndexPair<T> mismatch(T entityInModel, T entityInBucket) {
            Preconditions.checkArgument(entityInModel != null, "entityInModel may not be null.");
            Preconditions.checkArgument(entityInBucket != null, "entityInBucket may not be null.");
            // Equal pairs are refused so that a mismatch entry always means a real difference.
            Preconditions.checkArgument(!entityInModel.equals(entityInBucket),
                    "entityInModel and entityInBucket must be different in compare result.");
            return new ColumnOrIndexPair<>(Optional.of(entityInModel), Optional.of(entityInBucket));
        }

        @NonNull
        public Optional<T> getInModel() {
            return inModel;
        }

        @NonNull
        public Optional<T> getInBucket() {
            return inBucket;
        }
    }
}
