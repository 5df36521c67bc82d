/*
 * Checked exception family for the cache: an abstract base with a message and an optional cause,
 * plus four subclasses that add no state and differ only in type, so that callers can catch each
 * kind separately.
 */
package com.oracle.pic.kiev.cache;

/**
 * Being abstract, the base is never thrown itself. Because it extends Exception and not
 * RuntimeException, any method that throws a subclass must declare or handle it.
 */
public abstract class KievCacheException extends Exception {
    public KievCacheException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public KievCacheException(String message) {
        super(message);
    }

    public static class UnsafeLoad extends KievCacheException {
        public UnsafeLoad(String message, Throwable throwable) {
            super(message, throwable);
        }

        public UnsafeLoad(String message) {
            super(message);
        }
    }

    public static class SnapshotModified extends KievCacheException {
        public SnapshotModified(String message, Throwable throwable) {
            super(message, throwable);
        }

        public SnapshotModified(String message) {
            super(message);
        }
    }

    public static class SnapshotStale extends KievCacheException {
        public SnapshotStale(String message, Throwable throwable) {
            super(message, throwable);
        }

        public SnapshotStale(String message) {
            super(message);
        }
    }

    public static class ReadStale extends KievCacheException {
        public ReadStale(String message, Throwable throwable) {
            super(message, throwable);
        }

        public ReadStale(String message) {
            super(message);
        }
    }
}
