package com.oracle.pic.commons.jwt.impl;

import com.nimbusds.jose.JOSEObject;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.util.Base64URL;
import com.nimbusds.jwt.JWTClaimsSet;
import com.oracle.pic.commons.jwt.Claims;
import com.oracle.pic.commons.jwt.Header;
import com.oracle.pic.commons.jwt.JWT;

import java.text.ParseException;

import javax.annotation.Nullable;

import static com.oracle.pic.commons.jwt.impl.Utils.checkNotNull;

//Contains logic common for all JWTs with or without signature.
abstract class AbstractJWTImpl implements JWT {
    /**
     * Subclasses pass a PlainJWT or SignedJWT, which getClaims relies on when casting.
     */
    private final JOSEObject thisJOSE;
    @Nullable
    private final Base64URL[] parsedParts;

    AbstractJWTImpl(JOSEObject thisJOSE) {
        this.thisJOSE = checkNotNull(thisJOSE);
        // Null for tokens made by a builder. For parsed tokens it holds the original encoded
        // segments, so getters return the exact input text.
        parsedParts = thisJOSE.getParsedParts();
    }

    @Override
    public abstract Header getHeader();

    @Override
    public Claims getClaims() {
        // Parsed tokens had their claims parsed in JWTParserImpl, and built tokens start from a
        // JWTClaimsSet, so a ParseException here is treated as an internal state error.
        try {
            //This cast is safe because both PlainJWT and SignedJWT implement JWT
            JWTClaimsSet jcs = ((com.nimbusds.jwt.JWT) thisJOSE).getJWTClaimsSet();
            return new ClaimsImpl(jcs);
        } catch (ParseException e) {
            //The token format is already checked, it is fine to throw RuntimeException
            throw new IllegalStateException("Claim format should have been checked during parsing.", e);
        }
    }

    /**
     * @return base64 encoded header of the JWT.
     *
     * If the JWS is created through crafting, using a builder, its parsed parts are null and the header
     * is encoded on request.
     * If the JWS is created through parsing, the parsed parts of the original string are returned as they are.
     */
    public String getBase64EncodedHeader() {
        if (parsedParts == null) {
            return thisJOSE.getHeader().toBase64URL().toString();
        } else {
            // Segment 0 is the header and segment 1 the payload.
            return parsedParts[0].toString();
        }
    }

    public String getBase64EncodedClaims() {
        if (parsedParts == null) {
            return thisJOSE.getPayload().toBase64URL().toString();
        } else {
            return parsedParts[1].toString();
        }
    }

    /**
     * Any JOSE object that is not a JWS, such as a plain token, yields the empty string.
     */
    public String getBase64EncodedSignature() {
        if (thisJOSE instanceof JWSObject) {
            JWSObject thisJWS = (JWSObject) thisJOSE;
            return thisJWS.getSignature().toString();
        }
        else {
            return new String();
        }
    }

    /**
     * Builders sign a SignedJWT before wrapping it, so the object is in a serializable state here.
     */
    @Override
    public String serialize() {
        return thisJOSE.serialize();
    }
}
