package com.oracle.pic.identity.common.authentication.result;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.ToString;

/**
 * Class representing the case where the tenant was found, however the user was not found.
 */
@Getter
@ToString(callSuper = true)
public class UserNotFoundAuthenticateUserResult extends AuthenticateUserResult {

    /**
     * The tenant ID that was found for the given tenant input. Non-null.
     */
    private final String resolvedTenantId;

    @JsonCreator
    UserNotFoundAuthenticateUserResult(@JsonProperty("tenantInput") String tenantInput,
                                       @JsonProperty("userInput") String userInput,
                                       @JsonProperty("resolvedTenantId") String resolvedTenantId) {
        super(tenantInput, userInput);
        this.resolvedTenantId = resolvedTenantId;
    }

}
