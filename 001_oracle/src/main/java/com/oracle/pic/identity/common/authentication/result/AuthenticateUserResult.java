package com.oracle.pic.identity.common.authentication.result;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.oracle.pic.identity.common.authentication.entities.Principal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * The class that wraps the authentication result.
 *
 * The sub-type to use is deduced from the kind field.
 */
@Getter
@ToString
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "kind")
@JsonSubTypes({
        // These kind names are written to and read back from JSON, so renaming one stops older
        // serialized results from deserializing.
        @JsonSubTypes.Type(name = "valid", value = ValidAuthenticateUserResult.class),
        @JsonSubTypes.Type(name = "badUserState", value = BadUserStateAuthenticateUserResult.class),
        @JsonSubTypes.Type(name = "userNotFound", value = UserNotFoundAuthenticateUserResult.class),
        @JsonSubTypes.Type(name = "tenantNotFound", value = TenantNotFoundAuthenticateUserResult.class)
})
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public abstract class AuthenticateUserResult {

    /**
     * The tenant name or ID the user input. Non-null.
     * The format of the input tenant entry does not matter here, but it can effect the validity.
     */
    private final String tenantInput;

    /**
     * The username that was provided.  Non-null
     */
    private final String userInput;

    /**
     * Tenant was not able to be found. See {@link TenantNotFoundAuthenticateUserResult}.
     */
    public static AuthenticateUserResult tenantNotFound(@NonNull String tenantInput, @NonNull String userInput) {
        // The Lombok @NonNull checks on these factories throw NullPointerException on null
        // arguments; the subclass constructors check nothing, so only the factories enforce the
        // non-null fields.
        return new TenantNotFoundAuthenticateUserResult(tenantInput, userInput);
    }

    /**
     * User was not able to be found. See {@link UserNotFoundAuthenticateUserResult}.
     */
    public static AuthenticateUserResult userNotFound(@NonNull String tenantInput, @NonNull String userInput,
            @NonNull String resolvedTenantId) {
        return new UserNotFoundAuthenticateUserResult(tenantInput, userInput, resolvedTenantId);
    }

    /**
     * User's account has been blocked.
     */
    public static AuthenticateUserResult userBlocked(@NonNull String tenantInput, @NonNull String userInput,
            @NonNull String resolvedTenantId, @NonNull String resolvedUserId) {
        // Blocked, disabled, expired one-time password and invalid password all share one subclass
        // and differ only by userState, so callers must branch on that field rather than on type.
        return new BadUserStateAuthenticateUserResult(tenantInput, userInput, resolvedTenantId,
                resolvedUserId, BadUserStateAuthenticateUserResult.BadUserState.USER_BLOCKED);
    }

    /**
     * User has been disabled.
     */
    public static AuthenticateUserResult userDisabled(@NonNull String tenantInput, @NonNull String userInput,
            @NonNull String resolvedTenantId, @NonNull String resolvedUserId) {
        return new BadUserStateAuthenticateUserResult(tenantInput, userInput, resolvedTenantId,
                resolvedUserId, BadUserStateAuthenticateUserResult.BadUserState.USER_DISABLED);
    }

    /**
     * The user has a one time password that has expired.
     */
    public static AuthenticateUserResult oneTimePasswordExpired(@NonNull String tenantInput, @NonNull String userInput,
            @NonNull String resolvedTenantId, @NonNull String resolvedUserId) {
        return new BadUserStateAuthenticateUserResult(tenantInput, userInput, resolvedTenantId,
                resolvedUserId, BadUserStateAuthenticateUserResult.BadUserState.ONE_TIME_PASSWORD_EXPIRED);
    }

    /**
     * the user's password is invalid.
     */
    public static AuthenticateUserResult passwordInvalid(@NonNull String tenantInput, @NonNull String userInput,
            @NonNull String resolvedTenantId, @NonNull String resolvedUserId) {
        // A wrong password counts as a bad user state, so it carries the resolved tenant and user
        // IDs just as a blocked account does.
        return new BadUserStateAuthenticateUserResult(tenantInput, userInput, resolvedTenantId,
                resolvedUserId, BadUserStateAuthenticateUserResult.BadUserState.PASSWORD_INVALID);
    }

    /**
     * User is authenticated. See {@link ValidAuthenticateUserResult}.
     */
    public static AuthenticateUserResult principal(@NonNull String tenantInput, @NonNull String userInput,
            @NonNull Principal resolvedPrincipal) {
        // Only this outcome carries a Principal; every other kind has at most resolved IDs.
        return new ValidAuthenticateUserResult(tenantInput, userInput, resolvedPrincipal);
    }

}
