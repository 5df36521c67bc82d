/*
 * Wraps a request signer built from a private-key supplier and passes each request to it. The
 * caller gets back the headers it must add, and the key id picks which key signs.
 */
package com.oracle.pic.identity.authentication;

import com.oracle.pic.identity.authentication.key.KeySupplier;
import com.oracle.pic.identity.authentication.signedRequest.RequestSigner;
import com.oracle.pic.identity.authentication.signedRequest.RequestSignerImpl;

import java.net.URI;
import java.security.interfaces.RSAPrivateKey;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

/**
 * Produces the headers that sign a request with a user's (or service's) API key.
 */
public class SignedRequestAuthenticationClient {

    private RequestSigner requestSigner;

    /**
     * Package-private, and the signer is created once here and reused for every request this
     * client signs.
     */
    SignedRequestAuthenticationClient(@Nonnull KeySupplier<RSAPrivateKey> keySupplier) {
        this.requestSigner = new RequestSignerImpl(keySupplier);
    }

    /**
     * The headers to add to the request: the authorization header and the signed headers the
     * signer filled in.
     */
    public Map<String, String> getSignedRequestHeaders(@Nonnull String keyId, @Nonnull String method, @Nonnull URI uri,
            @Nonnull Map<String, List<String>> headers, Optional<byte[]> body) {
        // The signer takes the URI before the method, the reverse of this method's parameter
        // order.
        return requestSigner.signRequest(keyId, uri, method, headers, body);
    }
}
