/*
 * Authenticates bearer tokens by handing them to each injected JWT parser in turn. The public
 * verify stops at the first parser whose result is not UNKNOWN, so a parser that cannot read a
 * token defers to the next one, while a parser that rejects it ends the search. The per-parser
 * verify turns parse results and exceptions into valid, invalid or unknown results, building a
 * principal from the sub claim and the token's scopes.
 */
package oracle.dbtools.oauth.jwt;

import jakarta.inject.Inject;
import jakarta.json.JsonValue;

import java.security.SignatureException;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.auth.AccessTokenAuthenticatorBase;
import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AuthenticationStatus;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.ScopeBasedPrincipal;
import oracle.dbtools.auth.ScopeBasedPrincipals;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.auth.jwt.InvalidTimeValueException;
import oracle.dbtools.common.validation.IllegalArgumentChecker;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 *
 * An Authorization: Bearer token authenticator that looks for JWT as the token.
 *
 */
@Provides
public class JWTAuthenticator extends AccessTokenAuthenticatorBase implements Authenticator {
    /**
     * The order of iteration sets precedence: the first parser to give a definite answer wins.
     */
    private final Iterable<JWTParser> jwtParsers;
    private final Log log;
    private final ScopeBasedPrincipals scopeBasedPrincipals;

    @Inject
    public JWTAuthenticator(Challenges challenges, ScopeBasedPrincipals scopeBasedPrincipals, Log log, Iterable<JWTParser> jwtParsers) throws Exception {
        super(challenges);
        this.jwtParsers = jwtParsers;
        this.scopeBasedPrincipals = scopeBasedPrincipals;
        this.log = log;

    }

    @Override
    protected AuthenticationResult verify(String token) {
        AuthenticationResult result;
        // A null or empty token throws IllegalArgumentException before any parser is tried; with
        // no parsers at all the result stays unknown.
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(token);
        result = AuthenticationResult.unknown();
        for (JWTParser jwtParser : jwtParsers) {
            result = verify(token, jwtParser);
            if (!AuthenticationStatus.UNKNOWN.equals(result.status())) {
                break;
            }
        }

        return result;
    }

    private AuthenticationResult verify(String token, JWTParser jwtParser ){
        AuthenticationResult result = null;
        try {
            JWTClaimsSet jwtClaimsSet = jwtParser.parse(token);
            // An empty claims set means this parser produced nothing usable, so the result is
            // unknown and the next parser gets a chance.
            if(jwtClaimsSet.size() != 0) {

                Optional<JWTClaim> subject = jwtClaimsSet.getJWTClaim("sub");

                // sub must be present, non-null, a JSON string and not blank after trimming. A
                // subject of " " or a numeric subject gives an invalid result, which stops the
                // loop in verify(String).
                if ((!subject.isEmpty()) && (!subject.get().hasNullValue()) && subject.get().getValue().getValueType() == JsonValue.ValueType.STRING && subject.get().getStringValue().trim().length() >= 1) {
                    List<String> scopeNames = jwtClaimsSet.getScopes();
                    ScopeBasedPrincipal principal = scopeBasedPrincipals.builder(subject.get().getStringValue()).add(scopeNames).build();
                    result = AuthenticationResult.valid(principal);
                } else {
                    result = AuthenticationResult.invalid(invalidTokenChallenge());
                }

            }else {
                result = AuthenticationResult.unknown();
            }
        } catch (InvalidTimeValueException e) {
            log.info(e.getMessage());
            result = AuthenticationResult.invalid(invalidTokenChallenge());
        } catch (JWTClaim.InvalidJWTClaimsException e) {
            log.info(e.getMessage());
            result = AuthenticationResult.invalid(invalidTokenChallenge());
        } catch (InvalidJWTException e) {
            log.info(e.getMessage());
            result = AuthenticationResult.unknown();
        } catch (InvalidJWKStateException e) {
            log.info(e.getMessage());
            result = AuthenticationResult.unknown();
        } catch (SignatureException e) {
            log.info(e.getMessage());
            result = AuthenticationResult.unknown();
        } catch (IllegalArgumentException e) {
            log.info(e.getMessage());
            result = AuthenticationResult.unknown();
        }

        if (result == null) {
            result = AuthenticationResult.unknown();
        }

        return result;
    }
}
