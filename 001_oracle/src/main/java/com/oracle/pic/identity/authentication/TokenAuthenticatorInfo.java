/*
 * Immutable holder of a non-null token string for token authentication.
 */
package com.oracle.pic.identity.authentication;

import lombok.NonNull;
import lombok.Value;

/**
 * A bearer token to authenticate.
 */
@Value
public class TokenAuthenticatorInfo {
    @NonNull
    String token;
}
