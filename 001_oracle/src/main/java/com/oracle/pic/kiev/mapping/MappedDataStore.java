package com.oracle.pic.kiev.mapping;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.reflect.TypeToken;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.DataStore;
import com.oracle.pic.kiev.RowDescription;
import com.oracle.pic.kiev.Sequence;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.exceptions.BucketAlreadyExists;
import com.oracle.pic.kiev.exceptions.BucketNotFound;
import com.oracle.pic.kiev.exceptions.IndexAlreadyExists;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.SequenceNotFound;
import com.oracle.pic.kiev.mapping.impl.RootEntityMapping;
import com.oracle.pic.kiev.mapping.token.PaginationTokenSerializer;
import com.oracle.pic.kiev.mapping.type.TypeId;
import com.oracle.pic.kiev.mapping.type.TypeReference;
import com.oracle.pic.kiev.retryable.RetryPolicy;
import com.oracle.pic.kiev.retryable.RetryableDataStore;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import lombok.NonNull;

import org.assertj.core.util.VisibleForTesting;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps Java classes onto Kiev buckets and hands out typed MappedHashBucket and MappedRangeBucket
 * views. Bucket lookup, creation and drops, transactions and sequences all go to the wrapped
 * DataStore, which is a retrying wrapper when built with a RetryPolicy.
 */
public class MappedDataStore {

    private static final Logger log = LoggerFactory.getLogger(MappedDataStore.class);

    /**
     * the underlying datastore, which simply provides the storage and transaction APIs
     */
    private final DataStore dataStore;

    /**
     * Not set by either constructor; it stays null until setTokenSerializer is called.
     */
    private PaginationTokenSerializer tokenSerializer;

    /**
     * Create a new MappedDataStore by wrapping the given DataStore and applying the given
     * RetryPolicy to define which failures can be retried and under what conditions.
     *
     * @param dataStore   underlying datastore to wrap
     * @param retryPolicy policy to control when MappedHashBucket may retry operations
     */
    @SuppressWarnings("WeakerAccess")
    public MappedDataStore(DataStore dataStore, RetryPolicy retryPolicy) {
        // A store that already retries is unwrapped down to its innermost non-retrying layer
        // before the new wrapper is added. Exactly one retry layer, governed by retryPolicy, then
        // sits on the raw store, and any earlier policy is dropped rather than stacked beneath the
        // new one.
        if (dataStore instanceof RetryableDataStore) {
            log.warn("Overriding new retry policy {} for MappedDataStore.", retryPolicy);
            dataStore = getNonRetryableDataStore(dataStore); // Override retry policy of the dataStore.
        }
        this.dataStore = new RetryableDataStore(dataStore, retryPolicy);
    }

    /**
     * Create a new MappedDataStore by wrapping the given DataStore
     *
     * @param dataStore underlying datastore to wrap
     */
    @SuppressWarnings("WeakerAccess")
    public MappedDataStore(DataStore dataStore) {
        // This constructor keeps the caller's store exactly as given, so any retry policy already
        // wrapped around it stays in force and none is added.
        this.dataStore = Preconditions.checkNotNull(dataStore, "dataStore must not be null");
    }

    /**
     * Finds a MappedHashBucket by name with appropriate keys, value types , and generic parameter types.
     *
     * @param name           name of the bucket
     * @param hashKeyClass   class of the hash key: can be a @HashKey annotated class, a primitive type, or composite type
     * @param valueClass     class of the value object
     * @param <H>            type of the hash key
     * @param <V>            type of the value
     * @return Optional containing MappedHashBucket if one exists with the given name, empty if it doesn't exist
     */
    @SuppressWarnings("unused")
    public <H, V> Optional<MappedHashBucket<H, V>> getBucket(
            String name,
            Class<H> hashKeyClass,
            Class<V> valueClass) {
        // The Class overloads wrap the classes in TypeTokens and pass an empty binding list.
        return getBucket(name, TypeToken.of(hashKeyClass), TypeToken.of(valueClass),
                         Collections.emptyList());
    }

    /**
     * Finds a MappedHashBucket by name with appropriate keys, value types , and generic parameter types.
     *
     * @param name             name of the bucket
     * @param hashKeyClass     class of the key object: can be a KeyedRow-annotated class, or a single primitive
     *                         value, or composite primitive value
     * @param valueClass       class of the value object
     * @param typeReferences   type mapping of any generics used in class
     * @param <H>              type of the hash key
     * @param <V>              type of the value
     * @return Optional containing MappedHashBucket if one exists with the given name, empty if it doesn't exist
     */
    @SuppressWarnings("unused")
    public <H, V> Optional<MappedHashBucket<H, V>> getBucket(
            String name,
            Class<H> hashKeyClass,
            Class<V> valueClass,
            Iterable<TypeReference> typeReferences) {
        return getBucket(name, TypeToken.of(hashKeyClass), TypeToken.of(valueClass), typeReferences);
    }

    /**
     * Finds a MappedHashBucket by name with appropriate keys, value types , and generic parameter types.
     *
     * @param name             name of the bucket
     * @param hashKeyType      this holds the type info of the key object: can be a KeyedRow-annotated class,
     *                         or a single primitive value, or composite primitive value
     * @param valueType        this holds the type info of the value object
     * @param typeReferences   type mapping of any generics used in class
     * @param <H>              type of the hash key
     * @param <V>              type of the value
     * @return Optional containing MappedHashBucket if one exists with the given name, empty if it doesn't exist
     */
    @SuppressWarnings("unused")
    public <H, V> Optional<MappedHashBucket<H, V>> getBucket(
            String name,
            TypeToken<H> hashKeyType,
            TypeToken<V> valueType, Iterable<TypeReference> typeReferences) {

        // A missing bucket yields empty without building a mapping. An existing bucket whose shape
        // does not fit the classes yields IllegalArgumentException, not empty.
        final Bucket bucket = dataStore.getBucket(name);
        if (bucket == null) {
            return Optional.empty();
        }

        Map<TypeId, TypeReference> genericBindings = buildGenericsMap(typeReferences);

        // Void in the range-key slot makes this a hash-only mapping; MappedHashBucket rejects any
        // mapping that ends up with range-key columns. Only the raw classes of the TypeTokens are
        // used, so type arguments reach the mapping solely through genericBindings.
        RootEntityMapping<H, Void, V> mapper = new RootEntityMapping(
                hashKeyType.getRawType(),
                Void.class,
                valueType.getRawType(),
                genericBindings
        );

        // Check that all columns mapped to items in the class are defined for the bucket
        // and that they are of the same type
        checkColumnsMatch(bucket, mapper);

        // The constructor additionally requires at least one hash-key column and no range-key
        // column.
        final MappedHashBucket<H, V> mapped = new MappedHashBucket<>(mapper, bucket);
        return Optional.of(mapped);
    }

    /**
     * Creates a new MappedHashBucket by the given class, naming it with the given name.
     *
     * @param name           name of the bucket
     * @param comment        comment to be associated with the bucket
     * @param hashKeyClass   class of the hash key: can be a @HashKey annotated class, a primitive type, or composite type
     * @param valueClass     class of the value object
     * @param <H>            type of the hash key
     * @param <V>            type of the value
     * @return MappedHashBucket that has been created
     * @throws BucketAlreadyExists if a bucket with this name already exists
     * @throws IndexAlreadyExists if bucket has more than one index mapped to same column set.
     */
    @SuppressWarnings("unused")
    public <H, V> MappedHashBucket<H, V> createBucket(
            String name, String comment,
            Class<H> hashKeyClass, Class<V> valueClass)
            throws BucketAlreadyExists, IndexAlreadyExists {
        return createBucket(name, comment, TypeToken.of(hashKeyClass), TypeToken.of(valueClass), Collections.emptyList());
    }

    /**
     * Creates a new MappedHashBucket by the given class, naming it with the given name.
     *
     * @param name              name of the bucket
     * @param comment           comment to be associated with the bucket
     * @param hashKeyClass      class of the hash key: can be a @HashKey annotated class, a primitive type, or composite type
     * @param valueClass        class of the value object
     * @param typeReferences            type mapping of any generics used in class
     * @param <H>               type of the hash key
     * @param <V>               type of the value
     * @return MappedHashBucket that has been created
     * @throws BucketAlreadyExists if a bucket with this name already exists
     * @throws IndexAlreadyExists if bucket has more than one index mapped to same column set.
     */
    @SuppressWarnings("unused")
    public <H, V> MappedHashBucket<H, V> createBucket(
            String name, String comment,
            Class<H> hashKeyClass, Class<V> valueClass,
            Iterable<TypeReference> typeReferences)
            throws BucketAlreadyExists, IndexAlreadyExists {
        return createBucket(name, comment, TypeToken.of(hashKeyClass), TypeToken.of(valueClass), typeReferences);
    }

    /**
     * Creates a new MappedHashBucket by the given class, naming it with the given name.
     *
     * @param name              name of the bucket
     * @param comment           comment to be associated with the bucket
     * @param hashKeyType       this holds the type class of the hash key: can be a @HashKey annotated class,
     *                          a primitive type, or composite type
     * @param valueType         this holds the type class of the value object
     * @param typeReferences    type mapping of any generics used in class
     * @param <H>               type of the hash key
     * @param <V>               type of the value
     * @return MappedHashBucket that has been created
     * @throws BucketAlreadyExists if a bucket with this name already exists
     * @throws IndexAlreadyExists if bucket has more than one index mapped to same column set.
     */
    public <H, V> MappedHashBucket<H, V> createBucket(
            String name, String comment,
            TypeToken<H> hashKeyType, TypeToken<V> valueType,
            Iterable<TypeReference> typeReferences)
            throws BucketAlreadyExists, IndexAlreadyExists {
        // The hash variant goes through the same mapping builder as the range variant, with Void
        // as the range-key type, the same shape getBucket builds for an existing hash bucket.
        RootEntityMapping<H, Void, V> mapper =
                getRootEntityMapping(hashKeyType, TypeToken.of(Void.class), valueType, typeReferences);
        return new MappedHashBucket<>(mapper, createBucket(name, comment, mapper));
    }

    /**
     * Shared by the hash and range overloads. Every index is checked against the hash key before
     * the store is touched, so a rejected index leaves no bucket behind.
     */
    private <H, R, V> Bucket createBucket(
            String name, String comment,
            RootEntityMapping<H, R, V> mapper)
            throws BucketAlreadyExists, IndexAlreadyExists {
        RowDescription rowDescription = mapper.description();
        BucketDescription bucketDescription = new BucketDescription(name, comment, rowDescription);

        // The first index whose columns match the hash key throws IllegalArgumentException;
        // indexes before it were added only to this local description.
        for (ColumnSetDescription index : mapper.getIndexes()) {
            //if index column set is same as Hashkey, its a duplicate, so throw exception.
            checkIndexIsNotSameAsHashKey(index, bucketDescription.getRowDescription().getHashKeyDescriptions());
            bucketDescription.addIndex(index);
        }

        // This is the only call that changes the store; everything above works on a local
        // description.
        return dataStore.createBucket(bucketDescription);
    }

    <H, R, V> RootEntityMapping<H, R, V> getRootEntityMapping(TypeToken<H> hashKeyType, TypeToken<R> rangeKeyType, TypeToken<V> valueType, Iterable<TypeReference> typeReferences) {

        // Package-private so callers in this package build a mapping exactly as createBucket does;
        // getBucket builds its mapping inline from the same arguments.
        Map<TypeId, TypeReference> genericBindings = buildGenericsMap(typeReferences);

        return new RootEntityMapping(
                hashKeyType.getRawType(),
                rangeKeyType.getRawType(),
                valueType.getRawType(),
                genericBindings
        );
    }

    /**
     * Finds a MappedHashBucket or creates it if it does not exist with the given name.
     *
     * @param name           name of the bucket
     * @param comment        comment to be associated with the bucket
     * @param hashKeyClass   class of the hash key: can be a @HashKey annotated class, a primitive type, or composite type
     * @param valueClass     class of the value object
     * @param <H>            type of the hash key
     * @param <V>            type of the value
     * @return the MappedHashBucket that has been created
     */
    @SuppressWarnings("unused")
    public <H, V> MappedHashBucket<H, V> getOrCreateBucket(String name,
                                                           String comment,
                                                           Class<H> hashKeyClass,
                                                           Class<V> valueClass) {
        return getOrCreateBucket(name, comment, TypeToken.of(hashKeyClass), TypeToken.of(valueClass),
                Collections.emptyList());
    }

    /**
     * Finds a MappedHashBucket or creates it if it does not exist with the given name.
     *
     * @param name              name of the bucket
     * @param comment           comment to be associated with the bucket
     * @param hashKeyClass      class of the hash key: can be a @HashKey annotated class, a primitive type, or composite type
     * @param valueClass        class of the value object
     * @param typeReferences            type mapping of any generics used in class
     * @param <H>               type of the hash key
     * @param <V>               type of the value
     * @return the MappedHashBucket that has been created
     */
    @SuppressWarnings("unused")
    public <H, V> MappedHashBucket<H, V> getOrCreateBucket(String name,
                                                           String comment,
                                                           Class<H> hashKeyClass,
                                                           Class<V> valueClass,
                                                           Iterable<TypeReference> typeReferences) {
        return getOrCreateBucket(name, comment, TypeToken.of(hashKeyClass), TypeToken.of(valueClass), typeReferences);
    }

    /**
     * Finds a MappedHashBucket or creates it if it does not exist with the given name.
     *
     * @param name              name of the bucket
     * @param comment           comment to be associated with the bucket
     * @param hashKeyType       this holds the type class of the hash key: can be a @HashKey annotated class,
     *                          a primitive type, or composite type
     * @param valueType         this holds the type class of the value object
     * @param typeReferences    type mapping of any generics used in class
     * @param <H>               type of the hash key
     * @param <V>               type of the value
     * @return the MappedHashBucket that has been created
     */
    public <H, V> MappedHashBucket<H, V> getOrCreateBucket(
            String name, String comment,
            TypeToken<H> hashKeyType,
            TypeToken<V> valueType,
            Iterable<TypeReference> typeReferences) {
        // Check-then-create is not atomic. If another caller creates the bucket between the lookup
        // and createBucket, the create fails with BucketAlreadyExists and this method throws
        // KievInternalException instead of returning the other caller's bucket. An existing bucket
        // whose columns differ from the mapping is never recreated, because getBucket throws
        // IllegalArgumentException for it first.
        Optional<MappedHashBucket<H, V>> existing = getBucket(
                name, hashKeyType, valueType, typeReferences);
        return existing.orElseGet(() -> {
            try {
                return createBucket(name, comment, hashKeyType, valueType, typeReferences);
            } catch (IndexAlreadyExists | BucketAlreadyExists x) {
                // orElseGet takes a Supplier, which cannot throw checked exceptions, so both
                // checked failures are rethrown unchecked. IndexAlreadyExists produces the same
                // message as BucketAlreadyExists.
                throw new KievInternalException("Lost a race to create bucket " + name);
            }
        });
    }

    /**
     * Finds a MappedRangeBucket by name with appropriate key, range, and value types , and generic parameter types.
     *
     * @param name             name of the bucket
     * @param hashKeyClass     class of the key object: can be a KeyedRow-annotated class, or a single primitive
     *                         value, or composite primitive value
     * @param rangeKeyClass    class of the range key object: can be a KeyedRow-annotated class, or a single primitive
     *                         value, or composite primitive value
     * @param valueClass       class of the value object
     * @param typeReferences   type mapping of any generics used in class
     * @param <H>              type of the hash key
     * @param <R>              type of the range key
     * @param <V>              type of the value
     * @return Optional containing MappedRangeBucket if one exists with the given name, empty if it doesn't exist
     */
    @SuppressWarnings("unused")
    public <H, R, V> Optional<MappedRangeBucket<H, R, V>> getBucket(
            String name,
            Class<H> hashKeyClass, Class<R> rangeKeyClass,
            Class<V> valueClass, Iterable<TypeReference> typeReferences) {
        return getBucket(
                name, TypeToken.of(hashKeyClass), TypeToken.of(rangeKeyClass), TypeToken.of(valueClass),
                typeReferences);
    }

    /**
     * Finds a MappedRangeBucket by name with appropriate key, range, and value types , and generic parameter types.
     *
     * @param name             name of the bucket
     * @param hashKeyType      this holds the type info of the key object: can be a KeyedRow-annotated class,
     *                         or a single primitive value, or composite primitive value
     * @param rangeKeyType     this holds the type info of the range key object: can be a KeyedRow-annotated class,
     *                         or a single primitive value, or composite primitive value
     * @param valueType        this holds the type info of the value object
     * @param typeReferences   type mapping of any generics used in class
     * @param <H>              type of the hash key
     * @param <R>              type of the range key
     * @param <V>              type of the value
     * @return Optional containing MappedRangeBucket if one exists with the given name, empty if it doesn't exist
     */
    @SuppressWarnings("unused")
    public <H, R, V> Optional<MappedRangeBucket<H, R, V>> getBucket(
            String name,
            TypeToken<H> hashKeyType, TypeToken<R> rangeKeyType,
            TypeToken<V> valueType, Iterable<TypeReference> typeReferences) {

        final Bucket bucket = dataStore.getBucket(name);
        if (bucket == null) {
            return Optional.empty();
        }

        Map<TypeId, TypeReference> genericBindings = buildGenericsMap(typeReferences);

        // Same construction as the hash variant, except that the range-key type is the caller's
        // instead of Void.
        RootEntityMapping<H, R, V> mapper = new RootEntityMapping(
                hashKeyType.getRawType(),
                rangeKeyType.getRawType(),
                valueType.getRawType(),
                genericBindings);

        // Check that all columns mapped to items in the class are defined for the bucket
        // and that they are of the same type
        checkColumnsMatch(bucket, mapper);

        return Optional.of(new MappedRangeBucket<>(mapper, bucket));
    }

    /**
     * Finds a MappedRangeBucket by name with appropriate key, range, and value types , and generic parameter types.
     *
     * @param name             name of the bucket
     * @param hashKeyClass     class of the key object: can be a KeyedRow-annotated class, or a single primitive
     *                         value, or composite primitive value
     * @param rangeKeyClass    class of the range key object: can be a KeyedRow-annotated class, or a single primitive
     *                         value, or composite primitive value
     * @param valueClass       class of the value object
     * @param <H>              type of the hash key
     * @param <R>              type of the range key
     * @param <V>              type of the value
     * @return Optional containing MappedRangeBucket if one exists with the given name, empty if it doesn't exist
     */
    @SuppressWarnings("unused")
    public <H, R, V> Optional<MappedRangeBucket<H, R, V>> getBucket(
            String name,
            Class<H> hashKeyClass, Class<R> rangeKeyClass,
            Class<V> valueClass) {
        return getBucket(name, TypeToken.of(hashKeyClass), TypeToken.of(rangeKeyClass),
                TypeToken.of(valueClass), Collections.emptyList());
    }

    /**
     * Creates a new bucket by the given class, naming it with the given name.
     *
     * @param name            name of the bucket
     * @param comment         comment to be associated with the bucket
     * @param hashKeyClass    class of the key object: can be a KeyedRow-annotated class, or a single primitive
     *                        value, or composite primitive value
     * @param rangeKeyClass   class of the range key object: can be a KeyedRow-annotated class, or a single primitive
     *                        value, or composite primitive value
     * @param valueClass      class of the value object
     * @param typeReferences          type mapping of any generics used in class
     * @param <H>             type of the hash key
     * @param <R>             type of the range key
     * @param <V>             type of the value
     * @return the bucket that has been created
     * @throws BucketAlreadyExists if a bucket with this name already exists
     * @throws IndexAlreadyExists if bucket has more than one index mapped to same column set.
     */
    @SuppressWarnings("unused")
    public <H, R, V> MappedRangeBucket<H, R, V> createBucket(
            String name, String comment,
            Class<H> hashKeyClass, Class<R> rangeKeyClass, Class<V> valueClass,
            Iterable<TypeReference> typeReferences)
            throws BucketAlreadyExists, IndexAlreadyExists {
        return createBucket(name, comment,
                TypeToken.of(hashKeyClass), TypeToken.of(rangeKeyClass), TypeToken.of(valueClass),
                typeReferences);
    }

    /**
     * Creates a new bucket by the given class, naming it with the given name.
     *
     * @param name            name of the bucket
     * @param comment         comment to be associated with the bucket
     * @param hashKeyType     this holds the type info of the key object: can be a KeyedRow-annotated class, or a single primitive
     *                        value, or composite primitive value
     * @param rangeKeyType    this holds the type info of the range key object: can be a KeyedRow-annotated class, or a single primitive
     *                        value, or composite primitive value
     * @param valueType       this holds the type info of the value object
     * @param typeReferences  type mapping of any generics used in class
     * @param <H>             type of the hash key
     * @param <R>             type of the range key
     * @param <V>             type of the value
     * @return the bucket that has been created
     * @throws BucketAlreadyExists if a bucket with this name already exists
     * @throws IndexAlreadyExists if bucket has more than one index mapped to same column set.
     */
    public <H, R, V> MappedRangeBucket<H, R, V> createBucket(
            String name, String comment,
            TypeToken<H> hashKeyType, TypeToken<R> rangeKeyType, TypeToken<V> valueType,
            Iterable<TypeReference> typeReferences)
            throws BucketAlreadyExists, IndexAlreadyExists {

        RootEntityMapping<H, R, V> mapper =
                getRootEntityMapping(hashKeyType, rangeKeyType, valueType, typeReferences);
        return new MappedRangeBucket<>(mapper, createBucket(name, comment, mapper));
    }

    /**
     * Creates a new bucket by the given class, naming it with the given name.
     *
     * @param name            name of the bucket
     * @param comment         comment to be associated with the bucket
     * @param hashKeyClass    class of the key object: can be a KeyedRow-annotated class, or a single primitive
     *                        value, or composite primitive value
     * @param rangeKeyClass   class of the range key object: can be a KeyedRow-annotated class, or a single primitive
     *                        value, or composite primitive value
     * @param valueClass      class of the value object
     * @param <H>             type of the hash key
     * @param <R>             type of the range key
     * @param <V>             type of the value
     * @return the bucket that has been created
     * @throws BucketAlreadyExists if a bucket with this name already exists
     * @throws IndexAlreadyExists if bucket has more than one index mapped to same column set.
     */
    @SuppressWarnings("unused")
    public <H, R, V> MappedRangeBucket<H, R, V> createBucket(
            String name, String comment,
            Class<H> hashKeyClass, Class<R> rangeKeyClass, Class<V> valueClass)
            throws BucketAlreadyExists, IndexAlreadyExists {
        return createBucket(name, comment, TypeToken.of(hashKeyClass),
                TypeToken.of(rangeKeyClass), TypeToken.of(valueClass),
                Collections.emptyList());
    }

    /**
     * Finds a MappedRangeBucket or creates it if it does not exist with the given name.
     *
     * @param name            name of the bucket
     * @param comment         comment to be associated with the bucket
     * @param hashKeyClass    class of the key object: can be a KeyedRow-annotated class, or a single primitive
     *                        value, or composite primitive value
     * @param rangeKeyClass   class of the range key object: can be a KeyedRow-annotated class, or a single primitive
     *                        value, or composite primitive value
     * @param valueClass      class of the value object
     * @param typeReferences          type mapping of any generics used in class
     * @param <H>             type of the hash key
     * @param <R>             type of the range key
     * @param <V>             type of the value
     * @return the MappedRangeBucket that has been created
     */
    @SuppressWarnings("unused")
    public <H, R, V> MappedRangeBucket<H, R, V> getOrCreateBucket(
            String name, String comment,
            Class<H> hashKeyClass,
            Class<R> rangeKeyClass,
            Class<V> valueClass, Iterable<TypeReference> typeReferences) {
        return getOrCreateBucket(name, comment,
                TypeToken.of(hashKeyClass), TypeToken.of(rangeKeyClass), TypeToken.of(valueClass), typeReferences);
    }

    /**
     * Finds a MappedRangeBucket or creates it if it does not exist with the given name.
     *
     * @param name            name of the bucket
     * @param comment         comment to be associated with the bucket
     * @param hashKeyType     this holds the type info of the key object: can be a KeyedRow-annotated class, or a single primitive
     *                        value, or composite primitive value
     * @param rangeKeyType    this holds the type info of the range key object: can be a KeyedRow-annotated class, or a single primitive
     *                        value, or composite primitive value
     * @param valueType       this holds the type info of the value object
     * @param typeReferences  type mapping of any generics used in class
     * @param <H>             type of the hash key
     * @param <R>             type of the range key
     * @param <V>             type of the value
     * @return the MappedRangeBucket that has been created
     */
    @SuppressWarnings("WeakerAccess")
    public <H, R, V> MappedRangeBucket<H, R, V> getOrCreateBucket(
            String name, String comment,
            TypeToken<H> hashKeyType,
            TypeToken<R> rangeKeyType,
            TypeToken<V> valueType,
            Iterable<TypeReference> typeReferences) {
        Optional<MappedRangeBucket<H, R, V>> existing = getBucket(
                name,
                hashKeyType, rangeKeyType, valueType,
                typeReferences);
        return existing.orElseGet(() -> {
            try {
                return createBucket(
                        name,
                        comment,
                        hashKeyType, rangeKeyType, valueType,
                        typeReferences);
            } catch (IndexAlreadyExists | BucketAlreadyExists x) {
                throw new KievInternalException("Lost a race to create bucket " + name);
            }
        });
    }

    /**
     * Finds a MappedRangeBucket or creates it if it does not exist with the given name.
     *
     * @param name            name of the bucket
     * @param comment         comment to be associated with the bucket
     * @param hashKeyClass    class of the key object: can be a KeyedRow-annotated class, or a single primitive
     *                        value, or composite primitive value
     * @param rangeKeyClass   class of the range key object: can be a KeyedRow-annotated class, or a single primitive
     *                        value, or composite primitive value
     * @param valueClass      class of the value object
     * @param <H>             type of the hash key
     * @param <R>             type of the range key
     * @param <V>             type of the value
     * @return the MappedRangeBucket that has been created
     */
    @SuppressWarnings("WeakerAccess")
    public <H, R, V> MappedRangeBucket<H, R, V> getOrCreateBucket(
            String name, String comment,
            Class<H> hashKeyClass,
            Class<R> rangeKeyClass,
            Class<V> valueClass) {
        return getOrCreateBucket(
                name, comment,
                TypeToken.of(hashKeyClass), TypeToken.of(rangeKeyClass), TypeToken.of(valueClass),
                Collections.emptyList());
    }

    @SuppressWarnings("unused")
    public boolean dropBucket(String name) throws BucketNotFound {
        return dataStore.dropBucket(name);
    }

    /**
     * Drops the bucket if it exists, or returns true if already doesn't exists.
     *
     * @param bucketName name of the bucket to drop
     * @return the result of dropping the bucket, or true if it does not exist
     */
    public boolean dropBucketIfExists(String bucketName) {
        // An absent bucket returns true without calling dropBucket; otherwise the result is
        // whatever the store's drop returns.
        if (dataStore.getBucket(bucketName) == null) {
            return true;
        }

        try {
            return dropBucket(bucketName);
        } catch (BucketNotFound e) {
            // There's a tiny window in which the bucket could have been dropped after we read it but before we
            // tried to drop it.  In that case, silently return true.
            return true;
        }
    }

    /**
     * Begin a transaction suitable for reads and writes.
     *
     * @param name Name of the transaction
     * @return a new transaction
     */
    public Transaction beginTransaction(String name) {
        return dataStore.beginTransaction(name);
    }

    /**
     * Begin a transaction suitable for read-only (disables optimistic locking)
     *
     * @param name Name of the transaction
     * @return a new read-only transaction
     */
    public Transaction beginReadOnlyTransaction(String name) {
        // -1 follows the rule stated on the overload below: a negative start timestamp starts at
        // the latest available timestamp.
        return dataStore.beginReadOnlyTransaction(name, -1);
    }

    /**
     * Begin a new read only transaction.
     *
     * pass negative value for startTimestamp if the read only transaction is to
     * be started with the latest available timestamp.
     *
     * @param name Name of the transaction
     * @param startTimestamp timestamp to start the transaction at
     * @return a new read-only transaction
     */
    public Transaction beginReadOnlyTransaction(String name, long startTimestamp) {
        return dataStore.beginReadOnlyTransaction(name, startTimestamp);
    }

    public void setTokenSerializer(@NonNull PaginationTokenSerializer tokenSerializer) {
        this.tokenSerializer = tokenSerializer;
    }

    public PaginationTokenSerializer getTokenSerializer() {
        return tokenSerializer;
    }

    /**
     * Retrieve the underlying datastore used for the actual storage.
     */
    public DataStore dataStore() {
        // Unwraps exactly one layer. After the two-argument constructor, that layer sits directly
        // on a non-retrying store, because that constructor strips every nested retry layer first.
        // After the one-argument constructor, the caller's store is returned as given unless it is
        // itself a RetryableDataStore, in which case its direct delegate is returned.
        if (dataStore instanceof RetryableDataStore) {
            return ((RetryableDataStore) dataStore).getDelegate();
        } else {
            return dataStore;
        }
    }

    public void close() {
        dataStore.close();
    }

    /**
     * An empty iterable gives an empty map, and a null iterable fails in the loop with
     * NullPointerException. ImmutableMap.Builder.build throws IllegalArgumentException if two
     * references share an id, so each TypeId may be bound only once.
     */
    private Map<TypeId, TypeReference> buildGenericsMap(Iterable<TypeReference> typeReferences) {
        final ImmutableMap.Builder<TypeId, TypeReference> genericsBuilder = ImmutableMap.builder();
        for (final TypeReference tr : typeReferences) {
            genericsBuilder.put(tr.id(), tr);
        }
        return genericsBuilder.build();
    }

    public Sequence getSequence(String sequenceName) {
        return dataStore.getSequence(sequenceName);
    }

    public boolean dropSequence(String sequenceName) throws SequenceNotFound {
        return dataStore.dropSequence(sequenceName);
    }

    /**
     * Unlike dropBucketIfExists, there is no lookup first; absence is detected only through
     * SequenceNotFound, which maps to true.
     */
    public boolean dropSequenceIfExists(String sequenceName) {
        try {
            return dropSequence(sequenceName);
        } catch (SequenceNotFound e) {
            return true;
        }
    }

    /**
     * Validate that the columns in the definition of the Bucket match the columns in the class
     * being mapped (key and value)
     */
    private void checkColumnsMatch(final Bucket bucket, final RootEntityMapping<?, ?, ?> mapper) {
        // Every rule here fails with IllegalArgumentException. The combined hash and range key
        // columns must be equal as a whole. Every mapped value column must exist in the bucket and
        // match it apart from nullability. Every bucket value column the class does not map must
        // be nullable. Unmapped nullable columns are only logged.
        final String name = bucket.getDescription().getName();
        final Class<?> valueType = mapper.mappedClass();
        final ColumnSetDescription bucketKeys = bucket.getDescription().getRowDescription().getHashRangeKeyDescriptions();
        final ColumnSetDescription mappedKeys = mapper.description().getHashRangeKeyDescriptions();
        // Hash and range key columns are compared together with equals, with none of the leniency
        // given to value columns below, neither for nullability nor for extra columns.
        if (!bucketKeys.equals(mappedKeys)) {
            throw new IllegalArgumentException(
                    String.format("Keys for class %s (%s) doesn't match keys (%s) for existing bucket %s",
                            valueType, mappedKeys, bucketKeys, name));
        }

        final ColumnSetDescription bucketValues = bucket.getDescription().getRowDescription().getValueDescriptions();
        final ColumnSetDescription mappedValues = mapper.description().getValueDescriptions();
        // Coverage of bucket columns is tracked case-insensitively, so a mapped column "Size"
        // marks a bucket column "SIZE" as covered in the second loop.
        final Set<String> matchingValues = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (ColumnDescription mappedColumn : mappedValues) {
            ColumnDescription bucketColumn = bucketValues.get(mappedColumn.getName());
            if (bucketColumn == null) {
                throw new IllegalArgumentException(String.format(
                        "Column %s in mapped class %S isn't defined for bucket %s",
                        mappedColumn.getName(), valueType, name));
            }
            // A difference in nullability alone does not fail the check; every other property
            // compared by equalsIgnoringNullable must agree.
            if (!bucketColumn.equalsIgnoringNullable(mappedColumn)) {
                throw new IllegalArgumentException(String.format(
                        "Column %s (%s) in mapped class %s doesn't match definition (%s) for bucket %s",
                        mappedColumn.getName(), mappedColumn, valueType, bucketColumn, name));
            }
            matchingValues.add(mappedColumn.getName());
        }
        // The second pass walks the bucket's own columns to catch ones the class never mentions.
        // It relies on matchingValues holding every mapped name added in the first pass, so the
        // first pass must finish before this one starts.
        for (ColumnDescription bucketColumn : bucketValues) {
            if (!matchingValues.contains(bucketColumn.getName())) {
                if (!bucketColumn.isNullable()) {
                    throw new IllegalArgumentException(String.format(
                            "Column %s is not mapped by class %s but cannot be ignored because it's not nullable",
                            bucketColumn.getName(), valueType));
                }
                log.info("Column {} in bucket {} is not mapped by class {} and will be ignored",
                        bucketColumn.getName(), name, valueType);
            }
        }
    }

    /**
     * Index should not be a super set of hashKey index.
     *
     * @param index               index to check
     * @param hashKeyDescriptions columns of the hash key
     */
    @VisibleForTesting
    void checkIndexIsNotSameAsHashKey(ColumnSetDescription index, ColumnSetDescription hashKeyDescriptions) {
        // An index is rejected with IllegalArgumentException whenever areColumnsMatching reports
        // its columns as matching the hash key's. The message treats such an index as already
        // covered by the hash-key index.
        Preconditions.checkArgument(!index.areColumnsMatching(hashKeyDescriptions, false),
                String.format("Duplicate Index %s cannot be added since its columns are already covered by HashKey index.",
                        index.getName()));
    }

    private static DataStore getNonRetryableDataStore(@NonNull DataStore ds) {
        DataStore nonRetryableDs = ds;
        while (nonRetryableDs instanceof RetryableDataStore) {
            nonRetryableDs = ((RetryableDataStore) nonRetryableDs).getDelegate();
        }
        return nonRetryableDs;
    }
}
