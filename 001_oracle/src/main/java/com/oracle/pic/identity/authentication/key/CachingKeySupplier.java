/*
 * Caches subclass lookups in a size-bounded Guava loading cache keyed by key id. Subclasses supply
 * only loadValue: getKey serves hits and loads misses through it.
 */
package com.oracle.pic.identity.authentication.key;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * A key supplier that loads keys on demand and caches them: entries are reloaded after the
 * refresh interval and dropped after the expiry.
 */
public abstract class CachingKeySupplier<T> implements KeySupplier<T> {

    /**
     * Values are Optional because a Guava loader may not return null, so an unknown key id is
     * cached as empty, just like a found key.
     */
    private final LoadingCache<String, Optional<T>> cache;

    protected CachingKeySupplier(long maximumSize, Duration refresh, Duration expire) {
        // When refresh is shorter than expiry, reading an entry past its refresh interval triggers
        // a reload, and an entry past its expiry is loaded afresh. Both durations are truncated to
        // milliseconds.
        this.cache = CacheBuilder.newBuilder()
                .maximumSize(maximumSize)
                .refreshAfterWrite(refresh.toMillis(), TimeUnit.MILLISECONDS)
                .expireAfterWrite(expire.toMillis(), TimeUnit.MILLISECONDS)
                .build(new CacheLoader<String, Optional<T>>() {
                    @Override
                    public Optional<T> load(String keyId) throws Exception {
                        return loadValue(keyId);
                    }
                });
    }

    /**
     * Loads the key of a key id from its source.
     */
    @Nonnull
    public abstract Optional<T> loadValue(@Nonnull String keyId) throws AuthServerUnavailableException;

    /**
     * The (cached) key of the key id. A failure of the source is thrown unchecked: an
     * {@link AuthServerUnavailableException} wrapped in an {@link IllegalStateException}.
     */
    @Nonnull
    @Override
    public Optional<T> getKey(@Nonnull String keyId) {
        try {
            return cache.get(keyId);
        } catch (ExecutionException | UncheckedExecutionException e) {
            // Unchecked loader failures surface as themselves. Checked ones, such as an
            // unavailable key service, are wrapped in IllegalStateException with the original as
            // the cause.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException("Could not load key " + keyId, e.getCause());
        }
    }
}
