package com.oracle.pic.identity.common.authentication.result;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.ToString;

/**
 * Class representing the case where the tenant and user were found, however the user was not valid for
 * authentication for some reason i.e. blocked or disabled.
 */
@Getter
@ToString(callSuper = true)
public class BadUserStateAuthenticateUserResult extends AuthenticateUserResult {

    /**
     * The tenant ID for the user that was found for the given ID. Non-null.
     */
    private final String resolvedTenantId;

    /**
     * The user ID for the user that was found. Non-null.
     */
    private final String resolvedUserId;

    /**
     * The state of the resolved user.
     */
    private final BadUserState userState;

    /**
     * Jackson builds instances through this creator using the same property names the getters
     * write, so a round trip keeps every field; an absent property arrives as null because nothing
     * here checks it.
     */
    @JsonCreator
    BadUserStateAuthenticateUserResult(@JsonProperty("tenantInput") String tenantInput,
                                       @JsonProperty("userInput") String userInput,
                                       @JsonProperty("resolvedTenantId") String resolvedTenantId,
                                       @JsonProperty("resolvedUserId") String resolvedUserId,
                                       @JsonProperty("userState") BadUserState userState) {
        super(tenantInput, userInput);
        this.resolvedTenantId = resolvedTenantId;
        this.resolvedUserId = resolvedUserId;
        // userState is written by constant name, so renaming a BadUserState constant breaks
        // reading JSON written under the old name.
        this.userState = userState;
    }

    /**
     * The states for {@link BadUserStateAuthenticateUserResult} instances.
     */
    public enum BadUserState {
        /**
         * User's account is blocked.
         */
        USER_BLOCKED,
        /**
         * User's account is disabled.
         */
        USER_DISABLED,
        /**
         * User's one time password has expired.
         */
        ONE_TIME_PASSWORD_EXPIRED,
        /**
         * User's password is invalid.
         */
        PASSWORD_INVALID
    }
}
