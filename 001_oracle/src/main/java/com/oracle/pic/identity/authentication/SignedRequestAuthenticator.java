/*
 * Turns a signed request into a security context. It parses the credential into parameters,
 * reduces the received headers to lower-cased names with their first value, and checks the body
 * hash if one is given. For a token key id, the token is authenticated and its JWK claim supplies
 * the session key; any other key id uses the user key supplier. A verifier built over that
 * supplier checks the signature. The principal then gets one claim per signed header name, and
 * every rejection comes back as an error context rather than an exception.
 */
package com.oracle.pic.identity.authentication;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;
import com.oracle.pic.identity.authentication.key.KeySupplier;
import com.oracle.pic.identity.authentication.key.KeySupplierFactory;
import com.oracle.pic.identity.authentication.key.jwk.JWKs;
import com.oracle.pic.identity.authentication.signedRequest.KeyIdType;
import com.oracle.pic.identity.authentication.signedRequest.RequestVerifierFactory;
import com.oracle.pic.identity.authentication.signedRequest.VerifierResult;

import java.security.interfaces.RSAPublicKey;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticates a signed request: parses the signature credential, finds the signer's public key
 * (a user key, or the session key a token carries), verifies the signature over the signed headers
 * (and, when given, that the signed body hash is the hash of the body received) and returns the
 * signer's principal with one claim per signed header ("h_" + header name, issuer "h").
 */
public class SignedRequestAuthenticator
        implements Authenticator<SignedRequestAuthenticatorInfo, Supplier<SignedRequestAuthenticatorInfo>, SecurityContext> {

    private static final Logger log = LoggerFactory.getLogger(SignedRequestAuthenticator.class);
    /**
     * Issuer of the claims that carry signed headers; their names are "h_" + the header name.
     */
    static final String HEADER_CLAIM_ISSUER = "h";
    static final String HEADER_CLAIM_PREFIX = "h_";

    private final KeySupplierFactory keySupplierFactory;
    private final RequestVerifierFactory requestVerifierFactory;
    private final KeyIdParser keyIdParser;

    public SignedRequestAuthenticator(@NonNull KeySupplierFactory keySupplierFactory,
            @NonNull RequestVerifierFactory requestVerifierFactory, @NonNull KeyIdParser keyIdParser) {
        this.keySupplierFactory = keySupplierFactory;
        this.requestVerifierFactory = requestVerifierFactory;
        this.keyIdParser = keyIdParser;
    }

    @Override
    public SecurityContext authenticate(Supplier<SignedRequestAuthenticatorInfo> supplier)
            throws AuthServerUnavailableException {
        // With the casper flag off, the verifier receives true for both of its flag arguments; the
        // casper variant below passes false for both.
        return authenticate(supplier.get(), false);
    }

    /**
     * As {@link #authenticate(Supplier)} for object storage, whose uploads do not sign the body.
     */
    public SecurityContext authenticateCasper(Supplier<SignedRequestAuthenticatorInfo> supplier)
            throws AuthServerUnavailableException {
        return authenticate(supplier.get(), true);
    }

    private SecurityContext authenticate(SignedRequestAuthenticatorInfo info, boolean casper)
            throws AuthServerUnavailableException {
        Optional<Map<String, String>> parsed = keyIdParser.parse(info.getCredential());
        // A credential that does not parse, or has no keyid parameter, is rejected before any
        // header or key is looked at.
        if (!parsed.isPresent() || !parsed.get().containsKey("keyid")) {
            return SecurityContextImpl.error(AuthenticatorError.INVALID_AUTHENTICATION_INFO);
        }
        Map<String, String> parameters = parsed.get();
        String keyId = parameters.get("keyid");
        Map<String, String> provided = new HashMap<>();
        // Names are lower-cased and trimmed so that lookups by signed header name match whatever
        // case was sent. Only the first value is kept, and headers with null or no values are
        // dropped. Names that differ only in case collapse to one entry.
        for (Map.Entry<String, List<String>> e : info.getHeaders().entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                provided.put(e.getKey().toLowerCase(Locale.ROOT).trim(), e.getValue().get(0));
            }
        }
        // Runs only when the server computed a hash and the request carries x-content-sha256; if
        // either is missing, nothing is compared here. Example: computed "abc=" against a header
        // of "abd=" rejects.
        if (info.getComputedBodySHA256().isPresent() && provided.containsKey("x-content-sha256")
                && !info.getComputedBodySHA256().get().equals(provided.get("x-content-sha256"))) {
            log.info("The signed body hash does not match the body received");
            return SecurityContextImpl.error(AuthenticatorError.INVALID_AUTHENTICATION_INFO);
        }
        Optional<KeyIdType> keyIdType = KeyIdType.forKeyId(keyId);
        if (!keyIdType.isPresent()) {
            return SecurityContextImpl.error(AuthenticatorError.INVALID_AUTHENTICATION_INFO);
        }
        KeySupplier<RSAPublicKey> keys;
        Principal tokenPrincipal = null;
        if (keyIdType.get() == KeyIdType.SECURITY_TOKEN) {
            // The token is the key id without its first three characters. If the token fails
            // authentication, its error context is returned unchanged.
            SecurityContext token = keySupplierFactory.getAuthServiceTokenAuthenticator()
                    .authenticate(Suppliers.ofInstance(new TokenAuthenticatorInfo(keyId.substring(3))));
            if (!token.isSuccess()) {
                return token;
            }
            tokenPrincipal = token.principal().get();
            // A missing JWK claim, or one that does not parse to an RSA public key, rejects the
            // request.
            Optional<RSAPublicKey> sessionKey = tokenPrincipal.getClaimValue(ClaimType.JWK)
                    .flatMap(JWKs::toPublicKeyFromJson);
            if (!sessionKey.isPresent()) {
                return SecurityContextImpl.error(AuthenticatorError.INVALID_AUTHENTICATION_INFO);
            }
            // Answers every key id with the session key, so the signature is checked against that
            // key only.
            keys = id -> sessionKey;
        } else {
            keys = keySupplierFactory.getUserKeySupplier();
        }
        // Absent credential parameters (algorithm, version, headers, signature) reach the verifier
        // as empty Optionals rather than failing here.
        VerifierResult result = requestVerifierFactory.create(keys).verify(info.getHttpMethod(), info.getRequestUri(),
                provided, Optional.of(keyId), Optional.ofNullable(parameters.get("algorithm")),
                Optional.ofNullable(parameters.get("version")), Optional.ofNullable(parameters.get("headers")),
                Optional.ofNullable(parameters.get("signature")), !casper, !casper,
                Collections.singletonList("host"));
        if (!result.isValid()) {
            log.info("Signature of key id {} rejected: {}", keyId, result.getError().orElse(null));
            return SecurityContextImpl.error(AuthenticatorError.INVALID_AUTHENTICATION_INFO);
        }
        // For token key ids, the token's principal, already holding the token's claims, receives
        // the header claims; otherwise the verifier's principal does.
        Principal principal = tokenPrincipal != null ? tokenPrincipal : result.getPrincipal().get();
        for (String header : parameters.getOrDefault("headers", "").trim().split("\\s+")) {
            String name = header.toLowerCase(Locale.ROOT);
            // The (request-target) pseudo-header has no received value, so its claim carries null.
            // Other names take the first received value, or null if that header never arrived.
            principal.getClaims().add(new Claim(HEADER_CLAIM_PREFIX + name,
                    name.equals("(request-target)") ? null : provided.get(name), HEADER_CLAIM_ISSUER));
        }
        return SecurityContextImpl.success(principal);
    }
}
