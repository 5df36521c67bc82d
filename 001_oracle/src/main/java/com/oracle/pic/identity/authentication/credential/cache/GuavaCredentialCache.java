/*
 * Keeps parameter lists in a concurrent map, each with a deadline read from a ticker. Expired
 * entries are removed lazily when they are next read, and close empties the map.
 */
package com.oracle.pic.identity.authentication.credential.cache;

import com.google.common.base.Ticker;
import com.google.common.collect.ImmutableList;
import com.oracle.pic.identity.authentication.credential.CredentialAuthenticatorInfo;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-memory credential cache whose entries each expire after their own duration.
 */
public class GuavaCredentialCache implements CredentialCache {

    /**
     * The deadline is an absolute ticker reading in nanoseconds.
     */
    private static final class Entry {
        final List<String> parameters;
        final long expiresAtNanos;

        Entry(List<String> parameters, long expiresAtNanos) {
            this.parameters = parameters;
            this.expiresAtNanos = expiresAtNanos;
        }
    }

    private final Ticker ticker;
    private final Map<CredentialAuthenticatorInfo, Entry> entries = new ConcurrentHashMap<>();

    public GuavaCredentialCache() {
        this(Ticker.systemTicker());
    }

    GuavaCredentialCache(Ticker ticker) {
        this.ticker = ticker;
    }

    @Override
    public Optional<List<String>> getParameterList(CredentialAuthenticatorInfo key) {
        Entry entry = entries.get(key);
        if (entry == null) {
            return Optional.empty();
        }
        // Comparing by subtraction keeps the order right even if the ticker wraps, and an entry
        // counts as expired from its deadline on. Example: a put at 1000 with 500 ns gives a
        // deadline of 1500, so a read at 1500 misses.
        if (ticker.read() - entry.expiresAtNanos >= 0) {
            // Removes only this exact entry, so a fresh put that races with this read is not lost.
            entries.remove(key, entry);
            return Optional.empty();
        }
        return Optional.of(entry.parameters);
    }

    @Override
    public void putParameterList(CredentialAuthenticatorInfo key, List<String> parameters, Duration expiration) {
        // Key and list are copied, so later changes by the caller leave the entry untouched. A
        // duration too large for nanoseconds makes toNanos throw.
        entries.put(CredentialAuthenticatorInfo.of(key),
                new Entry(ImmutableList.copyOf(parameters), ticker.read() + expiration.toNanos()));
    }

    @Override
    public void close() {
        entries.clear();
    }
}
