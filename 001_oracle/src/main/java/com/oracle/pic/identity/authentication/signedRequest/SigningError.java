package com.oracle.pic.identity.authentication.signedRequest;

/**
 * Why a signed request was not accepted.
 */
public enum SigningError {
    INVALID_AUTHORIZATION_HEADER,
    UNSUPPORTED_METHOD,
    UNKNOWN_VERSION,
    UNKNOWN_ALGORITHM,
    UNSUPPORTED_KEYID,
    UNSUPPORTED_ALGORITHM,
    MISSING_SIGNED_HEADER,
    MISSING_HEADER,
    INVALID_DATE,
    UNKNOWN_KEYID,
    SIGNATURE_MALFORMED,
    SIGNATURE_MISMATCH,
    UNKNOWN_PRINCIPAL
}
