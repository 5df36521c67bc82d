package com.oracle.pic.identity.authentication.signedRequest;

import com.oracle.pic.commons.jwt.Claims;
import com.oracle.pic.commons.jwt.JWTException;
import com.oracle.pic.commons.jwt.impl.JWTs;
import com.oracle.pic.identity.authentication.Claim;
import com.oracle.pic.identity.authentication.ClaimType;
import com.oracle.pic.identity.authentication.Principal;
import com.oracle.pic.identity.authentication.PrincipalImpl;
import com.oracle.pic.identity.authentication.PrincipalType;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * The kinds of key id a signed request can carry, told apart by their form.
 */
public enum KeyIdType {
    /**
     * A session token: "ST$" followed by the token.
     */
    SECURITY_TOKEN(id -> id.startsWith("ST$") && id.length() > 3),
    /**
     * A key federated from an X.509 certificate: "tenant/fed-x509/fingerprint" (or fed-x509-sha256).
     */
    X509_FEDERATION(id -> Pattern.matches("[^/]+/fed-x509(-sha256)?/[^/]+", id)),
    /**
     * A user API key: "tenant/user/fingerprint".
     */
    API_KEY(id -> Pattern.matches("[^/$]+/[^/]+/[^/]+", id));

    private final Predicate<String> matcher;

    KeyIdType(Predicate<String> matcher) {
        this.matcher = matcher;
    }

    /**
     * The principal the key id names: a user (tenant/user/fingerprint), a service federated from
     * its certificate (tenant/fed-x509/fingerprint) or the subject of a session token (claims
     * "sub", "opc-tenant" and optionally "ptype"; the token's signature is checked elsewhere).
     */
    public Optional<Principal> extractPrincipal(String keyId) {
        if (!matcher.test(keyId)) {
            return Optional.empty();
        }
        if (this == SECURITY_TOKEN) {
            try {
                Claims claims = JWTs.parser().parse(keyId.substring(3)).getClaims();
                Optional<String> tenant = claims.getClaim(ClaimType.OPC_TENANT.value());
                if (!claims.getSubject().isPresent() || !tenant.isPresent()) {
                    return Optional.empty();
                }
                PrincipalType type = claims.getClaim("ptype")
                        .map(t -> PrincipalType.valueOf(t.toUpperCase(Locale.ROOT))).orElse(PrincipalType.USER);
                return Optional.of(new PrincipalImpl(tenant.get(), claims.getSubject().get(), type));
            } catch (JWTException | IllegalArgumentException e) {
                return Optional.empty();
            }
        }
        String[] parts = keyId.split("/");
        Principal principal = this == X509_FEDERATION
                ? new PrincipalImpl(parts[0], parts[2], PrincipalType.SERVICE)
                : new PrincipalImpl(parts[0], parts[1], PrincipalType.USER);
        principal.getClaims().add(new Claim(ClaimType.FINGERPRINT.value(), parts[2], "k"));
        return Optional.of(principal);
    }

    /**
     * The type whose form the key id has, if any.
     */
    public static Optional<KeyIdType> forKeyId(String keyId) {
        if (keyId == null) {
            return Optional.empty();
        }
        return Arrays.stream(values()).filter(t -> t.matcher.test(keyId)).findFirst();
    }
}
