package com.oracle.pic.identity.authentication.offline;

import com.oracle.pic.identity.authentication.key.KeySupplier;

import java.security.interfaces.RSAPublicKey;

/**
 * An identity document held locally (no key service): the public keys of users and of the token
 * signer, by key id.
 */
public interface OfflineIdentitySupplier extends KeySupplier<RSAPublicKey> {
}
