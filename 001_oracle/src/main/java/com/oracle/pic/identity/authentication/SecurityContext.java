/*
 * Read-only result of authentication: success with a principal, or failure with an error reason.
 */
package com.oracle.pic.identity.authentication;

import java.util.Optional;

/**
 * The outcome of authenticating a request: the principal, or why there is none.
 */
public interface SecurityContext {

    boolean isSuccess();

    Optional<Principal> principal();

    Optional<AuthenticatorError> error();
}
