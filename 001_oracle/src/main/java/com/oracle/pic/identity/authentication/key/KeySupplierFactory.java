/*
 * Picks the key sources once, at construction, from the config, and builds the authenticator for
 * tokens issued by the identity service. A configured supplier or offline document serves both
 * user and token keys; otherwise two separate key-service suppliers are created. The token
 * authenticator parses the token and verifies it with the token key named in its header. It then
 * checks the time window and the required claims, and builds a principal carrying every claim.
 */
package com.oracle.pic.identity.authentication.key;

import com.google.common.base.Supplier;
import com.oracle.pic.commons.jwt.Claims;
import com.oracle.pic.commons.jwt.JWT;
import com.oracle.pic.commons.jwt.JWTException;
import com.oracle.pic.commons.jwt.impl.JWTs;
import com.oracle.pic.identity.authentication.Authenticator;
import com.oracle.pic.identity.authentication.AuthenticatorConfig;
import com.oracle.pic.identity.authentication.AuthenticatorError;
import com.oracle.pic.identity.authentication.Claim;
import com.oracle.pic.identity.authentication.ClaimType;
import com.oracle.pic.identity.authentication.Principal;
import com.oracle.pic.identity.authentication.PrincipalImpl;
import com.oracle.pic.identity.authentication.PrincipalType;
import com.oracle.pic.identity.authentication.SecurityContext;
import com.oracle.pic.identity.authentication.SecurityContextImpl;
import com.oracle.pic.identity.authentication.TokenAuthenticatorInfo;

import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Where the authenticator gets public keys: the configured key supplier, else the offline identity
 * document, else the key service (user keys and token-signing keys, cached).
 */
public class KeySupplierFactory {

    private static final Logger log = LoggerFactory.getLogger(KeySupplierFactory.class);

    /**
     * Both fields are fixed at construction; with a configured supplier or offline document they
     * hold the same object.
     */
    private final KeySupplier<RSAPublicKey> userKeySupplier;
    private final KeySupplier<RSAPublicKey> tokenKeySupplier;

    public KeySupplierFactory(@NonNull AuthenticatorConfig config) {
        // A configured key supplier takes precedence even when an offline document is also set;
        // the key service is used only when neither is given.
        if (config.getKeySupplier().isPresent()) {
            this.userKeySupplier = config.getKeySupplier().get();
            this.tokenKeySupplier = config.getKeySupplier().get();
        } else if (config.getOfflineIdentityDocument() != null) {
            this.userKeySupplier = config.getOfflineIdentityDocument();
            this.tokenKeySupplier = config.getOfflineIdentityDocument();
        } else {
            this.userKeySupplier = new UserKeyServiceRSAPublicKeySupplier(config);
            this.tokenKeySupplier = new TokenKeyServiceRSAPublicKeySupplier(config);
        }
    }

    /**
     * Public keys of user API keys and of keys federated from certificates.
     */
    public KeySupplier<RSAPublicKey> getUserKeySupplier() {
        return userKeySupplier;
    }

    /**
     * Public keys of the identity service's token-signing keys.
     */
    public KeySupplier<RSAPublicKey> getTokenKeySupplier() {
        return tokenKeySupplier;
    }

    /**
     * Authenticates tokens issued by the identity service: the signature must verify with the
     * token-signing key named in the header, the token must be current, and it must name a subject
     * and a tenant ("opc-tenant"); all its claims go to the principal.
     */
    public Authenticator<TokenAuthenticatorInfo, Supplier<TokenAuthenticatorInfo>, SecurityContext>
            getAuthServiceTokenAuthenticator() {
        // Each call returns a new lambda; rejected tokens come back as error contexts rather than
        // exceptions.
        return supplier -> {
            JWT jwt;
            try {
                jwt = JWTs.parser().parse(supplier.get().getToken());
            } catch (JWTException | IllegalArgumentException e) {
                log.info("Not a signed token: {}", e.getMessage());
                return SecurityContextImpl.error(AuthenticatorError.INVALID_AUTHENTICATION_INFO);
            }
            Optional<String> keyId = jwt.getHeader().getKeyId();
            // A token whose header names no key id is rejected without any key lookup.
            Optional<RSAPublicKey> key = keyId.isPresent() ? tokenKeySupplier.getKey(keyId.get()) : Optional.empty();
            if (!key.isPresent() || !JWTs.RSAVerifier(key.get()).verify(jwt)) {
                log.info("Token signature does not verify with key {}", keyId.orElse("(none)"));
                return SecurityContextImpl.error(AuthenticatorError.INVALID_AUTHENTICATION_INFO);
            }
            Claims claims = jwt.getClaims();
            // One instant serves both time checks so that they agree.
            Date now = new Date();
            // Expiration is required and must be strictly after now, while not-before is optional.
            // Example: with now at t, an expiration of exactly t is rejected, a not-before of t
            // passes, and a not-before of t plus one second is rejected.
            if (!claims.getExpiration().isPresent() || !claims.getExpiration().get().after(now)
                    || claims.getNotBefore().map(nbf -> nbf.after(now)).orElse(false)) {
                log.info("Token is expired or not yet valid");
                return SecurityContextImpl.error(AuthenticatorError.INVALID_AUTHENTICATION_INFO);
            }
            Optional<String> tenant = claims.getClaim(ClaimType.OPC_TENANT.value());
            // The subject and the opc-tenant claim are both needed to build the principal below;
            // if either is missing, the token is rejected.
            if (!claims.getSubject().isPresent() || !tenant.isPresent()) {
                return SecurityContextImpl.error(AuthenticatorError.INVALID_AUTHENTICATION_INFO);
            }
            PrincipalType type;
            try {
                // The ptype claim is upper-cased and must name a PrincipalType constant; an absent
                // claim means USER, and an unknown value rejects the token. Example: "user" maps
                // to USER.
                type = claims.getClaim("ptype").map(t -> PrincipalType.valueOf(t.toUpperCase(Locale.ROOT)))
                        .orElse(PrincipalType.USER);
            } catch (IllegalArgumentException e) {
                return SecurityContextImpl.error(AuthenticatorError.INVALID_AUTHENTICATION_INFO);
            }
            Principal principal = new PrincipalImpl(tenant.get(), claims.getSubject().get(), type);
            for (Map.Entry<String, String> claim : claims.getClaims().entrySet()) {
                // Every token claim, subject and tenant included, is copied with issuer "t", which
                // keeps these claims apart from the "h" header claims the signed-request path
                // adds.
                principal.getClaims().add(new Claim(claim.getKey(), claim.getValue(), "t"));
            }
            return SecurityContextImpl.success(principal);
        };
    }
}
