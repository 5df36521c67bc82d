package com.oracle.pic.commons.jwt;

/**
 * Reads tokens from their compact form.
 */
public interface JWTParser {

    /**
     * Parses a signed token; throws {@link JWTParseException} for anything else.
     */
    JWT parse(String token);

    /**
     * Parses an unsigned token (tests only).
     */
    JWT doNotUseForProduction_parsePlain(String token);
}
