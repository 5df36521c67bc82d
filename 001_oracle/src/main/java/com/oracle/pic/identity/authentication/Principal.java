/*
 * Read-only view of an authenticated caller plus a mutable claim set. The default lookups search
 * that set by claim name and return the first match in its iteration order.
 */
package com.oracle.pic.identity.authentication;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Optional;
import java.util.Set;

/**
 * An authenticated caller: tenant, subject, kind, and the claims it carries. The auth service's
 * JSON of a principal ({"tenantId", "subjectId", "type", "claims"}) reads as a {@link PrincipalImpl}.
 */
@JsonDeserialize(as = PrincipalImpl.class)
public interface Principal {

    String getTenantId();

    String getSubjectId();

    PrincipalType getType();

    /**
     * The claims; the set can be added to.
     */
    Set<Claim> getClaims();

    /**
     * The value of the first claim of that type, if any.
     */
    default Optional<String> getClaimValue(ClaimType type) {
        // Looks up by the enum's string name, so ClaimType.OPC_TENANT searches for the key
        // "opc-tenant".
        return getClaimValue(type.value());
    }

    /**
     * The value of the first claim with that name (e.g. "h_date" for a signed header), if any.
     */
    default Optional<String> getClaimValue(String key) {
        // Which claim is first depends on the set implementation; PrincipalImpl keeps insertion
        // order.
        return getClaims().stream().filter(c -> key.equals(c.getKey())).map(Claim::getValue).findFirst();
    }
}
