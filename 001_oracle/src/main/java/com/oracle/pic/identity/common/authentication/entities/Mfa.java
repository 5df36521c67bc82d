package com.oracle.pic.identity.common.authentication.entities;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

/**
 * Data structure for MFA secrets
 */
public final class Mfa {

    /**
     * Null fields are left out of the serialized JSON instead of being written as null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String mfaSecret;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final String mfaId;

    /**
     * Constructor for Mfa
     *
     * @param mfaSecret the mfa secret, may be null
     * @param mfaId     the mfa id, may be null
     */
    @JsonCreator
    public Mfa(@JsonProperty("mfaSecret") @Nullable String mfaSecret,
               @JsonProperty("mfaId") @Nullable String mfaId) {
        // There is no null or blank check here: both values are stored as given, and either may be
        // null.
        this.mfaSecret = mfaSecret;
        this.mfaId = mfaId;
    }

    /**
     * Gets the mfa secret
     *
     * @return The mfa secret
     */
    public String getMfaSecret() {
        return mfaSecret;
    }

    /**
     * Gets the mfa id
     *
     * @return The mfa id
     */
    public String getMfaId() {
        return mfaId;
    }
}
