package com.oracle.pic.identity.authentication.key;

import java.util.List;

/**
 * Supplies a certificate chain: the leaf (with its private key) first, then the intermediates.
 */
public interface X509CertificateChainSupplier {

    List<X509CertificateAndRsaPrivateKey> get();
}
