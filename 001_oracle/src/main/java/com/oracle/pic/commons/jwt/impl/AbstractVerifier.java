package com.oracle.pic.commons.jwt.impl;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.util.Base64URL;
import com.nimbusds.jwt.SignedJWT;
import com.oracle.pic.commons.jwt.JWT;
import com.oracle.pic.commons.jwt.JWTException;
import com.oracle.pic.commons.jwt.JWTSignatureVerifier;

import java.text.ParseException;

import static com.oracle.pic.commons.jwt.impl.Utils.checkNotNull;

//Contains logic common to all signature verifiers.
public class AbstractVerifier implements JWTSignatureVerifier {
    /**
     * RSAVerifier null-checks the key before this verifier is created.
     */
    private final JWSVerifier verifier;

    AbstractVerifier(JWSVerifier verifier) {
        this.verifier = verifier;
    }

    /**
     * Only a {@link JWTSignedImpl} can be verified; any other token is rejected.
     * The token is asked for its header, claims, and signature, which are used
     * to construct a {@link SignedJWT} and verify it.
     */
    @Override
    public boolean verify(JWT jwt) {
        checkNotNull(jwt);
        try {
            // Plain tokens and other JWT implementations return false rather than throw.
            if (!(jwt instanceof JWTSignedImpl)) {
                return false;
            }
            // The token is rebuilt from its encoded segments, so the signature is checked over the
            // exact header and payload text.
            JWTSignedImpl token = (JWTSignedImpl) jwt;

            //The JWT implementation we chose for this library requires Base64URL type as token parts.
            SignedJWT signedJWT = new SignedJWT(new Base64URL(token.getBase64EncodedHeader()),
                    new Base64URL(token.getBase64EncodedClaims()),
                    new Base64URL(token.getBase64EncodedSignature()));

            try {
                // A signature mismatch returns false, while a failure inside the verifier becomes
                // an unchecked JWTException.
                return signedJWT.verify(verifier);
            } catch (JOSEException e) {
                throw new JWTException(e.getMessage(), e);
            }
        } catch (ParseException e) {
            // Segments that do not form a valid signed JWT count as not verified.
            return false;
        }
    }
}
