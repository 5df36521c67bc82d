package oracle.dbtools.oauth.jwt;

import java.security.SignatureException;

import oracle.dbtools.auth.jwt.InvalidTimeValueException;

/**
 * Verifies a JSON web token of one issuer and gives its claims.
 */
public interface JWTParser {
	/**
	 * @return the claims; empty when the token is not of this parser's issuer
	 */
	JWTClaimsSet parse(String token) throws InvalidTimeValueException, JWTClaim.InvalidJWTClaimsException,
			InvalidJWTException, InvalidJWKStateException, SignatureException;
}
