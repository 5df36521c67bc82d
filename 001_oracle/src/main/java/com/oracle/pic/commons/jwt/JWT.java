/*
 * The token as a whole, tying its header and claims to the text it serializes to.
 */
package com.oracle.pic.commons.jwt;

/**
 * A JSON Web Token: header, claims and its compact serialization.
 */
public interface JWT {

    Header getHeader();

    Claims getClaims();

    /**
     * The compact form "header.claims.signature" (base64url parts).
     */
    String serialize();
}
