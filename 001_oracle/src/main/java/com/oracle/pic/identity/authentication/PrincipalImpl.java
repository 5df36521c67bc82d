/*
 * Concrete principal with a fixed tenant, subject and type, plus an insertion-ordered claim set
 * that callers fill through getClaims. Jackson builds it through fromJson, and the two-argument
 * constructor defaults the type to USER.
 */
package com.oracle.pic.identity.authentication;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

/**
 * A principal of a tenant and subject, with a mutable set of claims.
 */
@EqualsAndHashCode
@ToString
public class PrincipalImpl implements Principal {

    private final String tenantId;
    private final String subjectId;
    private final PrincipalType type;
    /**
     * Returned directly by getClaims, so added claims change equals and hashCode; a principal used
     * as a hash key must not gain claims afterwards.
     */
    private final Set<Claim> claims = new LinkedHashSet<>();

    public PrincipalImpl(@NonNull String tenantId, @NonNull String subjectId) {
        this(tenantId, subjectId, PrincipalType.USER);
    }

    public PrincipalImpl(@NonNull String tenantId, @NonNull String subjectId, @NonNull PrincipalType type) {
        this.tenantId = tenantId;
        this.subjectId = subjectId;
        this.type = type;
    }

    /**
     * A principal read from JSON; without a type it is a user, as with the two-argument constructor.
     */
    @JsonCreator
    static PrincipalImpl fromJson(@JsonProperty("tenantId") String tenantId, @JsonProperty("subjectId") String subjectId,
            @JsonProperty("type") PrincipalType type) {
        // A null tenant or subject still fails in the constructor's null checks.
        return new PrincipalImpl(tenantId, subjectId, type == null ? PrincipalType.USER : type);
    }

    @Override
    public String getTenantId() {
        return tenantId;
    }

    @Override
    public String getSubjectId() {
        return subjectId;
    }

    @Override
    public PrincipalType getType() {
        return type;
    }

    @Override
    public Set<Claim> getClaims() {
        return claims;
    }
}
