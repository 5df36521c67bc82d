/*
 * Keeps the keys that pagination tokens are serialized and deserialized with in a data-store
 * bucket, holds a copy in memory, and rotates them from a periodic background job. start() opens
 * the bucket and calls initialize(), which backfills a legacy key when none is valid for
 * deserialization, and only then starts the job. Each run re-reads every key into the cache,
 * inserts a successor when none overlaps the newest serializing key, and deletes keys whose
 * deserialization window ended more than 240 hours earlier. serialize() encodes with one chosen
 * cached key, while deserialize() gives TokenFormat the whole cached list; both require start() to
 * have run. Insert or commit conflicts with other writers of the bucket are logged and absorbed,
 * and the next read of the bucket picks up their result.
 */
package com.oracle.pic.kiev.mapping.token;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.DataStoreConfigBase;
import com.oracle.pic.kiev.KievMetrics;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.db.resource.BackgroundJobSingletonResource;
import com.oracle.pic.kiev.exceptions.CommitConflictException;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;
import com.oracle.pic.kiev.exceptions.ExpiredTokenException;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.mapping.MappedDataStore;
import com.oracle.pic.kiev.mapping.MappedHashBucket;
import com.oracle.pic.kiev.mapping.PaginationToken;

import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage pagination token serialization keys and their rotation.
 */
public final class PaginationTokenSerializer extends BackgroundJobSingletonResource {

    private static final Logger log = LoggerFactory.getLogger(PaginationTokenSerializer.class);

    public static String DEFAULT_BUCKET_NAME = "TokenKeys";

    /**
     * How frequently the cache to refresh the view of keys.
     */
    private static final Duration CACHE_REFRESH_FREQUENCY = Duration.ofMinutes(15L);

    /**
     * Maximum amount of time a key may be used to deserialize tokens.
     */
    private static final Duration KEY_LIFE_SPAN = Duration.ofHours(24);

    /**
     * Keys are deleted this long after their deserialization window has ended.
     */
    private static final Duration EXPIRED_DELETE_AGE = PaginationTokenSerializer.KEY_LIFE_SPAN.multipliedBy(10L);

    /**
     * Overlap between the serialization/deserialization lifetime of the previous and new keys.
     */
    private static final Duration OVERLAP_PERIOD = PaginationTokenSerializer.KEY_LIFE_SPAN.dividedBy(2L);

    /**
     * TokenFormat for newly generated keys.
     */
    private static final TokenFormat NEW_KEY_FORMAT = JweTokenFormat.instance();

    private final MappedDataStore dataStore;
    private final String bucketName;
    /**
     * Replaced as a whole list by initialize() and by each background run, and read without
     * locking by serialize() and deserialize(); it starts empty so a read before initialize()
     * finds no key rather than null.
     */
    private final AtomicReference<List<TokenKeyDO>> cachedKeys;
    /**
     * Assigned only in start(), so getKeyBucket() returns null and readKeys() cannot work before
     * start().
     */
    private MappedHashBucket<Long, TokenKeyDO> keyBucket;

    /**
     * Construct a new PaginationTokenSerializer
     *
     * @param dataStore data store which will store token keys
     * @param bucketName name of the bucket holding the token keys
     */
    public PaginationTokenSerializer(MappedDataStore dataStore, String bucketName) {
        // Passes the 15-minute refresh frequency in milliseconds for both timing arguments of the
        // background job base, with metrics keyed by the data store's store name.
        super("PaginationTokenSerializer",
                CACHE_REFRESH_FREQUENCY.toMillis(),
                CACHE_REFRESH_FREQUENCY.toMillis(),
                new KievMetrics(dataStore.dataStore().getConfig().getStoreName()));
        this.dataStore = dataStore;
        this.bucketName = bucketName;
        this.cachedKeys = new AtomicReference<>(Collections.emptyList());
    }

    /**
     * Construct a new PaginationTokenSerializer
     *
     * @param dataStore data store which will store token keys
     */
    public PaginationTokenSerializer(MappedDataStore dataStore) {
        this(dataStore, DEFAULT_BUCKET_NAME);
    }

    @Override
    public synchronized void start() {
        // The order matters: the bucket must exist before initialize() reads it, and the cache
        // must hold a deserialization-valid key before the periodic job starts.
        keyBucket = dataStore.getOrCreateBucket(bucketName, "Bucket for pagination token keys", Long.class, TokenKeyDO.class);
        initialize();
        super.start();
    }

    public String serialize(PaginationToken pt) {
        Preconditions.checkState(started(), "Cannot execute serialization/deserialization without starting rotation thread");
        // Fails with KievInternalException when the cache holds no key that is valid for both
        // serialization and deserialization.
        return TokenFormat.serialize(latestValid(), pt);
    }

    public PaginationToken deserialize(String pt) throws ExpiredTokenException {
        Preconditions.checkState(started(), "Cannot execute serialization/deserialization without starting rotation thread");
        // Expired keys are passed too; picking a key and rejecting expired tokens is left to the
        // format's deserializePayload.
        return TokenFormat.deserialize(cachedKeys.get(), pt);
    }

    public MappedHashBucket<Long, TokenKeyDO> getKeyBucket() {
        return keyBucket;
    }

    @VisibleForTesting
    void initialize() {
        log.info("Initializing pagination token serializer.");
        List<TokenKeyDO> keys = readKeys();
        // At most three backfill attempts; the loop update re-reads the bucket after each one, so
        // a key that another writer inserted in the meantime also ends the loop.
        for (int i = 0; i < 3 && keys.stream().noneMatch(TokenKeyDO::validForDeserialization); i++, keys = readKeys()) {
            log.info("No valid key found. Backfilling.");
            // The legacy key's serializeFrom is one hour in the past and its deserializeUntil 14
            // days ahead, so it is valid for both uses as soon as it is committed.
            TokenKeyData keyData = TokenKeyData.builder()
                    .comment("Legacy key backfilling for backwards compatibility.")
                    .formatVersion(TokenFormat.LEGACY_VERSION)
                    .created(Date.from(Instant.now()))
                    .serializeFrom(Date.from(Instant.now().minus(Duration.ofHours(1))))
                    .deserializeUntil(Date.from(Instant.now().plus(Duration.ofDays(14))))
                    .key(LegacyTokenFormat.instance().generateKey())
                    .build();
            long newKeyId = nextId(keys);
            TokenKeyDO legacyKey = new TokenKeyDO(newKeyId, TokenKeyDO.KEY_DATA_VERSION, keyData);
            try (Transaction txn = dataStore.beginTransaction("Legacy key backfill")) {
                keyBucket.insert(txn, legacyKey);
                txn.commit();
                log.info("Committed backfill key.");
            } catch (DuplicateKeyException | CommitConflictException e) {
                // A duplicate id or commit conflict is not fatal here; the re-read in the loop
                // update decides whether another attempt is needed.
                log.info("Attemp {} failed while inserting legacy key: {}", i, e);
            }
        }

        // keys is the result of the last re-read, so the cache reflects whatever any writer
        // committed.
        cachedKeys.set(keys);
        log.info("Added {} keys to the cache.", keys.size());
        // Still no deserialization-valid key after three attempts means startup cannot succeed, so
        // start() fails before the job starts.
        if (cachedKeys.get().stream().noneMatch(TokenKeyDO::validForDeserialization)) {
            throw new KievInternalException("Unable to successfully bootstrap pagination token serialization keys");
        }
    }

    /**
     * Among keys valid for both uses, the one that stays readable longest wins. Example: an old
     * key readable until T+24h and a successor serializing from T+12h until T+36h are both valid
     * at T+13h, and the successor is picked, so new tokens move to it during the overlap.
     */
    private TokenKeyDO latestValid() {
        return cachedKeys.get().stream()
                .filter(TokenKeyDO::validForSerialization)
                .filter(TokenKeyDO::validForDeserialization)
                .max(Comparator.comparing(k -> k.getData().getDeserializeUntil()))
                .orElseThrow(() -> new KievInternalException("Could not find a valid pagination token key."));
    }

    private List<TokenKeyDO> readKeys() {
        return keyBucket.stream().collect(Collectors.toList());
    }

    /**
     * Refreshes the cached keys, adds a new key if no successor of the last active key exists yet,
     * and deletes keys whose deserialization window ended long ago.
     */
    @Override
    protected void protectedRun(MetricsScope scope) {
        // The cache is refreshed first, so it is updated even if a later step of this run throws.
        List<TokenKeyDO> keys = readKeys();
        cachedKeys.set(keys);

        // Current time used for key generation and expiry checks
        final Instant now = Instant.now();

        // Have to be some key available for serialization
        TokenKeyDO lastActive = keys.stream()
                .filter(TokenKeyDO::validForSerialization)
                .max(Comparator.comparing(k -> k.getData().getDeserializeUntil()))
                .orElseThrow(() -> new KievInternalException("Could not find any existing key."));

        // Do we already have a new key in play?
        boolean foundGoodKey = keys.stream()
                .anyMatch(k -> k.getData().getSerializeFrom().toInstant().isAfter(lastActive.getData().getSerializeFrom().toInstant())
                                && k.getData().getSerializeFrom().toInstant().isBefore(lastActive.getData().getDeserializeUntil().toInstant()));

        // A successor counts only if its serializeFrom lies strictly after lastActive's
        // serializeFrom and strictly before lastActive's deserializeUntil; otherwise a new key is
        // created.
        if (!foundGoodKey) {
            // The id comes from this run's snapshot, so another writer choosing the same id
            // concurrently surfaces as DuplicateKeyException below.
            long newKeyId = nextId(keys);
            log.info("Generating new pagination token serialization key {}", newKeyId);
            TokenKeyDO newKey = TokenKeyDO.builder()
                    .keyId(newKeyId)
                    .keyDataVersion(TokenKeyDO.KEY_DATA_VERSION)
                    .data(newKeyData(now, lastActive))
                    .build();
            try (Transaction txn = dataStore.beginTransaction("Autogen pagination key")) {
                keyBucket.insert(txn, newKey);
                txn.commit();
                log.info("Successfully generated new key {}", newKeyId);
            } catch (DuplicateKeyException | CommitConflictException e) {
                // The list is re-read so the cleanup below and the cache see the winning writer's
                // key. The random pause of 0 to 249 ms spreads out the next attempts of competing
                // writers; a new key is tried again on the next run if still needed.
                log.info("Encountered conflict on new key generation. Backing off before retrying", e);
                keys = readKeys();
                cachedKeys.set(keys);
                try {
                    Thread.sleep(new Random().nextInt(250));
                } catch (InterruptedException sleepEx) {
                    // Interrupted while backing off; carry on
                }
            }
        }

        // Now the GC of keys that expired long ago.
        final DataStoreConfigBase cfg = dataStore.dataStore().getConfig();
        // The counters keep the single cleanup transaction within the configured read and write
        // limits; keys past the limit are left for a later run.
        int keyWriteCount = 0;
        int keyReadCount = 0;

        try (Transaction txn = dataStore.beginTransaction("Pagination Token Deletion")) {

            for (TokenKeyDO key : keys) {

                // Prevent overrunning the transaction
                if (keyWriteCount >= cfg.getTransactionMaxWrites() || keyReadCount >= cfg.getTransactionMaxReads()) {
                    // Hitting the limit with zero deletions means this run makes no progress on
                    // cleanup.
                    if (keyWriteCount == 0) {
                        log.warn("Hit the transaction key limit without deleting any key.");
                    }
                    break;
                }

                // Delete only keys whose deserialization window ended more than EXPIRED_DELETE_AGE ago.
                if (key.getData().getDeserializeUntil().toInstant().plus(EXPIRED_DELETE_AGE).isBefore(now)) {
                    // Each check costs a read; each delete costs a write.
                    keyReadCount++;
                    // Existence is checked inside the transaction so a key already deleted by
                    // another writer is skipped; the check is counted as a read even when nothing
                    // is deleted.
                    if (keyBucket.get(txn, key.getKeyId()).isPresent()) {
                        keyBucket.delete(txn, key.getKeyId());
                        keyWriteCount++;
                    }
                }
            }
            // Only commit if we have something meaningful.
            if (keyWriteCount > 0) {
                log.debug("Deleting {} old keys.", keyWriteCount);
                // Without deletions no commit is attempted, and try-with-resources still closes
                // the transaction.
                txn.commit();
            }
        } catch (CommitConflictException e) {
            // A conflicting commit is dropped; the same expired keys are found again and retried
            // on the next run.
            log.debug("Pagination token GC transaction failed to commit with conflict", e);
        }
    }

    /**
     * Returns the highest keyId plus one, or 1 for an empty list. Example: ids {1, 4} give 5; gaps
     * are never reused.
     */
    private long nextId(Collection<TokenKeyDO> keys) {
        Optional<Long> max = keys.stream()
                .max(Comparator.comparing(TokenKeyDO::getKeyId))
                .map(TokenKeyDO::getKeyId);
        return max.map(id -> id + 1).orElse(1L);
    }

    private TokenKeyData newKeyData(Instant now, TokenKeyDO lastActive) {
        // A still-readable lastActive makes the new key start 12 hours (OVERLAP_PERIOD) before
        // lastActive stops being readable; otherwise it starts now. Example: lastActive readable
        // until T+24h gives serializeFrom T+12h and deserializeUntil T+36h (start plus 24 hours).
        final Instant startTime = lastActive.validForDeserialization()
                ? lastActive.getData().getDeserializeUntil().toInstant().minus(OVERLAP_PERIOD)
                : now;
        return TokenKeyData.builder()
                .comment("Auto generated key using " + NEW_KEY_FORMAT.getClass().getCanonicalName())
                .formatVersion(NEW_KEY_FORMAT.getVersion())
                .created(new Date())
                .serializeFrom(Date.from(startTime))
                .deserializeUntil(Date.from(startTime.plus(KEY_LIFE_SPAN)))
                .key(NEW_KEY_FORMAT.generateKey())
                .build();
    }
}
