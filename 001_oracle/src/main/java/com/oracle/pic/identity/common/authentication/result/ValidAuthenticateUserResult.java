package com.oracle.pic.identity.common.authentication.result;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.oracle.pic.identity.common.authentication.entities.Principal;

import lombok.Getter;
import lombok.ToString;

/**
 * Class representing a tenant and the user being found. The user's password was validated.
 */
@Getter
@ToString(callSuper = true)
public class ValidAuthenticateUserResult extends AuthenticateUserResult {

    /**
     * The principal of the user that was found. Non-null.
     */
    private final Principal resolvedPrincipal;

    /**
     * No null check happens here; only the principal factory rejects a null principal, so JSON
     * lacking resolvedPrincipal yields a null one.
     */
    @JsonCreator
    ValidAuthenticateUserResult(@JsonProperty("tenantInput") String tenantInput,
                                @JsonProperty("userInput") String userInput,
                                @JsonProperty("resolvedPrincipal") Principal resolvedPrincipal) {
        super(tenantInput, userInput);
        this.resolvedPrincipal = resolvedPrincipal;
    }

}
