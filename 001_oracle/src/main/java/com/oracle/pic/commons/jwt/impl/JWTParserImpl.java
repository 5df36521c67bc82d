package com.oracle.pic.commons.jwt.impl;

import com.nimbusds.jwt.PlainJWT;
import com.nimbusds.jwt.SignedJWT;
import com.oracle.pic.commons.jwt.JWT;
import com.oracle.pic.commons.jwt.JWTParseException;
import com.oracle.pic.commons.jwt.JWTParser;

import java.text.ParseException;

import static com.oracle.pic.commons.jwt.impl.Utils.checkArgument;
import static com.oracle.pic.commons.jwt.impl.Utils.stringIsNullOrEmpty;

/**
 * Parsing the base64 representation of JWT into internal instances.
 */
class JWTParserImpl implements JWTParser {
    /**
     * The method uses JWT implementation from nimbus-jose-jwt.
     * The claims are parsed right away, so that a token with malformed claims is rejected here.
     */
    @Override
    public JWT parse(String token) {
        // A null or empty token throws IllegalArgumentException, not JWTParseException.
        checkArgument(!stringIsNullOrEmpty(token));
        try {
            //re-use the parser from nimbus library
            SignedJWT signedJWT = SignedJWT.parse(token);
            // this check verifies signature is not empty string.
            if (signedJWT.getSignature().toString().isEmpty()) {
                // A token whose third segment is empty is rejected, so an unsigned token cannot be
                // returned as a signed one.
                throw new JWTParseException("The token doesn't have a signature");
            } else {
                // force parse claims, some of the claims are parsed
                signedJWT.getJWTClaimsSet();
            }
            // Claims were already parsed above, so AbstractJWTImpl.getClaims can treat a
            // ParseException as unreachable.
            return new JWTSignedImpl(signedJWT);
        } catch (ParseException e) {
            // Only the cause's message is kept, not the exception itself.
            throw new JWTParseException("The token does not conform to signed JWT format. " + e.getMessage());
        }
    }

    @Override
    public JWT doNotUseForProduction_parsePlain(String token) {
        checkArgument(!stringIsNullOrEmpty(token));
        try {
            PlainJWT plainJWT = PlainJWT.parse(token);
            // force parse claims, some of the claims are parsed, this is necessary otherwise no CHECK is triggered,
            // we want no invalid format token can be parsed
            plainJWT.getJWTClaimsSet();
            // Claims were parsed above, so a token with malformed claims never reaches this
            // wrapper.
            return new JWTPlainImpl(plainJWT);
        } catch (ParseException e) {
            // A null or empty token fails earlier, with IllegalArgumentException.
            throw new JWTParseException("The token does not conform to plain JWT format. " + e.getMessage());
        }
    }
}
