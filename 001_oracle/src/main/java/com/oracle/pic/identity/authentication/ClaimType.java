/*
 * Enumerates the claim names that principals carry, each mapped to the lower-case key stored in a
 * Claim.
 */
package com.oracle.pic.identity.authentication;

/**
 * Names of the claims a principal carries (from its certificate, token or key).
 */
public enum ClaimType {
    CN("cn"),
    EMAIL("email"),
    FINGERPRINT("fingerprint"),
    ISSUER_CN("issuer_cn"),
    JWK("jwk"),
    NOT_AFTER("not_after"),
    NOT_BEFORE("not_before"),
    OPC_IDENTITY("opc-identity"),
    OPC_TENANT("opc-tenant"),
    ORG("o"),
    ORG_UNIT("ou"),
    SERIAL("serial"),
    SERVICE_NAME("service_name");

    /**
     * Principal.getClaimValue(ClaimType) looks claims up by this string, so ORG matches the key
     * "o".
     */
    private final String value;

    ClaimType(String value) {
        this.value = value;
    }

    /**
     * The claim's name.
     */
    public String value() {
        return value;
    }
}
