package com.oracle.pic.identity.common.authentication.result;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.ToString;

/**
 * Class representing a tenant not being found while performing the authentication procedure. Use the
 * {@code tenantInput} field to find the tenant that was attempted.
 */
@ToString(callSuper = true)
public class TenantNotFoundAuthenticateUserResult extends AuthenticateUserResult {

    /**
     * Holds only the two inputs because no tenant was resolved; a kind of "tenantNotFound" selects
     * this creator.
     */
    @JsonCreator
    TenantNotFoundAuthenticateUserResult(@JsonProperty("tenantInput") String tenantInput,
                                         @JsonProperty("userInput") String userInput) {
        super(tenantInput, userInput);
    }

}
