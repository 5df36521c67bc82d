/*
 * Pairs an authenticated tenant with its user as an immutable value read from JSON; the
 * constructor rejects null for either part with a NullPointerException, so neither getter returns
 * null.
 */
package com.oracle.pic.identity.common.authentication.entities;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.validation.constraints.NotNull;

@ParametersAreNonnullByDefault
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Immutable
public final class Principal {

    @NotNull
    @JsonProperty("tenant")
    private final Tenant tenant;

    @NotNull
    @JsonProperty("user")
    private final User user;

    @JsonCreator
    public Principal(@JsonProperty("tenant") Tenant tenant,
                     @JsonProperty("user") User user) {
        this.tenant = Preconditions.checkNotNull(tenant);
        this.user = Preconditions.checkNotNull(user);
    }

    public Tenant getTenant() {
        return tenant;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        // Calling toString on both parts directly cannot hit null, because the constructor has
        // already checked them.
        return MoreObjects.toStringHelper(this).add("tenant", tenant.toString()).add("user", user.toString()).toString();
    }

}
