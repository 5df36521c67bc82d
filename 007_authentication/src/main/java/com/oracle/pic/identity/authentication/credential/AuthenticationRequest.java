/*
 * Holds a username, password and optional tenant name for a JSON request body, and normalizes the
 * names in the one constructor, so Jackson and the Lombok builder both produce the same trimmed,
 * lowercased values.
 */
package com.oracle.pic.identity.authentication.credential;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import javax.annotation.Nonnull;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Request body for calling the authentication service.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@ToString(callSuper = true, exclude = "password")
public final class AuthenticationRequest {
    /**
     * Left out of toString so it does not reach logs, and stored exactly as given, with no
     * trimming or lowercasing.
     */
    private final String password;
    // Note that username and tenant is lowercased.
    @JsonProperty("username")
    private final String userName;
    @Setter
    private String tenantName;

    @Builder
    @JsonCreator
    public AuthenticationRequest(@JsonProperty("username") @Nonnull String userName,
                                 @JsonProperty("password") @Nonnull String password,
                                 @JsonProperty("tenantName") String tenantName) {
        // A null tenant becomes an empty string, so the getter never returns null after
        // construction; for example " Acme " becomes "acme".
        setTenantName(Optional.ofNullable(tenantName).orElse("").trim().toLowerCase());
        // A null userName throws NullPointerException from trim.
        this.userName = userName.trim().toLowerCase();
        this.password = password;
    }
}
