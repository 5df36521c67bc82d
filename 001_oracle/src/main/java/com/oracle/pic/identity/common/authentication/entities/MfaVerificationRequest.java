package com.oracle.pic.identity.common.authentication.entities;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.hibernate.validator.constraints.NotBlank;

/**
 * Request payload for verifying a user's MFA token
 */
@Immutable
@ParametersAreNonnullByDefault
public class MfaVerificationRequest {

    /**
     * These constraints act only when a Bean Validation validator runs. The constructor checks
     * nothing, so userId, tenantId and token can still arrive null or blank.
     */
    @NotBlank
    private final String userId;

    @NotBlank
    private final String tenantId;

    @NotBlank
    private final String token;

    /**
     * This field is null whenever the JSON omits token2ndWindow.
     */
    @Nullable
    private final String token2ndWindow;

    @JsonCreator
    public MfaVerificationRequest(@JsonProperty("userId") String userId, @JsonProperty("tenantId") String tenantId,
                                  @JsonProperty("token") String token,
                                  @JsonProperty("token2ndWindow") @Nullable String token2ndWindow) {
        // Values are stored exactly as received, with no trim or case change.
        this.userId = userId;
        this.tenantId = tenantId;
        this.token = token;
        this.token2ndWindow = token2ndWindow;
    }

    /**
     * Gets Id of the authenticated entity
     *
     * @return The user id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Gets Tenant id associated with the authenticated entity
     *
     * @return The tenant id
     */
    public String getTenantId() {
        return tenantId;
    }

    /**
     * The token that the user presents for verification
     *
     * @return A token
     */
    public String getToken() {
        return token;
    }

    /**
     * The user's token for a second time window (can be null)
     *
     * @return A token
     */
    public String getToken2ndWindow() {
        return token2ndWindow;
    }
}
