package com.oracle.pic.identity.authentication.signedRequest;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

/**
 * Checks that a signature covered all the headers a request method must sign.
 */
public class HeadersExist {

    private final List<String> requiredHeaders;

    public HeadersExist(@NonNull List<String> requiredHeaders) {
        this.requiredHeaders = requiredHeaders;
    }

    /**
     * True when every required header is among the signed ones.
     */
    public boolean validate(Set<String> signedHeaders) {
        return signedHeaders.containsAll(requiredHeaders);
    }
}
