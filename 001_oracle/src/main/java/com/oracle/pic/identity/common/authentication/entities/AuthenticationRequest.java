/*
 * Carries a login request of user name, password and tenant name or id, read from JSON through the
 * annotated constructor or made with the Lombok builder; the user name and tenant fields are
 * normalised as they are built, while the password is kept as given.
 */
package com.oracle.pic.identity.common.authentication.entities;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Optional;

import lombok.Builder;
import lombok.Setter;

import org.hibernate.validator.constraints.NotBlank;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Builder
public final class AuthenticationRequest {
    /**
     * The constructor turns null into an empty string, so a missing user name reaches Bean
     * Validation as blank rather than null.
     */
    @NotBlank
    private final String userName;

    @NotBlank
    private final String password;

    /**
     * Unlike the user name, the tenant fields can change after construction, and a value set this
     * way skips the trimming and lower-casing.
     */
    @Setter
    private String tenantName;
    @Setter
    private String tenantId;


    @JsonCreator
    public AuthenticationRequest(
            @JsonProperty("username") String userName,
            @JsonProperty("password") String password,
            @JsonProperty("tenantName") String tenantName,
            @JsonProperty("tenantId") String tenantId

    ) {
        // Null becomes an empty string, then it is trimmed and lower-cased, e.g. " Alice " becomes
        // "alice"; the password on the next line is stored unchanged.
        this.userName = Optional.ofNullable(userName).orElse("").trim().toLowerCase();
        this.password = password;
        this.tenantName = Optional.ofNullable(tenantName).orElse("").trim().toLowerCase();
        this.tenantId = Optional.ofNullable(tenantId).orElse("").trim().toLowerCase();
    }

    /**
     * The password is left out on purpose.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("username", userName).add("tenantName", tenantName)
                .add("tenantId", tenantId).toString();
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPassword() {
        return this.password;
    }

    public String getTenantName() {
        return this.tenantName;
    }

    public String getTenantId() {
        return this.tenantId;
    }

}
