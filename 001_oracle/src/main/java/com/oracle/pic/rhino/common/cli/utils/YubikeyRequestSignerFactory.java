/*
 * Returns the same signer for every service and ignores the provider argument, so every client
 * built with this factory signs with the one key.
 */
package com.oracle.pic.rhino.common.cli.utils;

import com.oracle.bmc.Service;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;

/**
 * Hands every client the one signer backed by the key on the Yubikey, whatever the service.
 */
public class YubikeyRequestSignerFactory implements RequestSignerFactory {
    private final RequestSigner signer;

    public YubikeyRequestSignerFactory(RequestSigner signer) {
        this.signer = signer;
    }

    @Override
    public RequestSigner createRequestSigner(Service service, AbstractAuthenticationDetailsProvider provider) {
        return signer;
    }
}
