package com.oracle.pic.identity.authentication.key;

/**
 * Supplies the key of a key id (public keys to verify, private keys to sign).
 */
public interface KeySupplier<T> extends com.oracle.pic.commons.crypto.KeySupplier<T> {
}
