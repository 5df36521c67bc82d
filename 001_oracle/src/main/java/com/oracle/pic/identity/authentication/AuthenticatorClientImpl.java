/*
 * Authenticates incoming requests by taking the single Authorization value from the header map,
 * splitting it into a lowercased scheme and a credential, and dispatching on the scheme. Signature
 * credentials go through SignedRequestAuthenticator and then a per-method check that the signed
 * claims cover the headers the config requires. Bearer credentials and OBO tokens go to the token
 * authenticator obtained from KeySupplierFactory. The config, key supplier factory and signed
 * request authenticator are built once in the constructor and shared by every call. The failures
 * handled here come back as error SecurityContexts, while an empty header map or an empty OBO
 * token throws IllegalArgumentException.
 */
package com.oracle.pic.identity.authentication;

import com.google.common.base.Preconditions;
import com.google.common.base.Suppliers;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;
import com.oracle.pic.identity.authentication.key.KeySupplierFactory;
import com.oracle.pic.identity.authentication.signedRequest.HeadersExist;
import com.oracle.pic.identity.authentication.signedRequest.RequestVerifierFactory;

import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the implementation of AuthenticatorClient
 */
@ParametersAreNonnullByDefault
class AuthenticatorClientImpl extends AuthenticatorClient {

    private static final Logger log = LoggerFactory.getLogger(AuthenticatorClientImpl.class);
    private final AuthenticatorConfig config;
    private final SignedRequestAuthenticator signedRequestAuthenticator;
    private final KeySupplierFactory keySupplierFactory;

    AuthenticatorClientImpl(AuthenticatorConfig config) {
        this.config = Preconditions.checkNotNull(config);
        // The factory is built from the config and passed to the SignedRequestAuthenticator, so
        // the signature and token paths both draw keys from the same instance.
        this.keySupplierFactory = new KeySupplierFactory(config);
        this.signedRequestAuthenticator = new SignedRequestAuthenticator(
                keySupplierFactory,
                new RequestVerifierFactory(),
                new KeyIdParser()
        );
    }

    @Override
    public void close() {

    }

    @Override
    @Nonnull
    public SecurityContext authenticate(
            String httpMethod,
            URI requestUri,
            Map<String, List<String>> headers,
            Optional<String> computedBodySHA256) {
        // Passing casper=false makes verifySignedClaims check against config.getHeaderValidator().
        return authenticate(httpMethod, requestUri, headers, computedBodySHA256, false);
    }

    @Override
    @Nonnull
    public SecurityContext authenticateCasper(
            String httpMethod,
            URI requestUri,
            Map<String, List<String>> headers,
            Optional<String> computedBodySHA256) {
        log.warn("ONLY CASPER SHOULD BE CALLING authenticateCasper()");
        // The warning is logged on every call, before delegating with casper=true.
        return authenticate(httpMethod, requestUri, headers, computedBodySHA256, true);
    }

    private SecurityContext authenticate(
            String httpMethod,
            URI requestUri,
            Map<String, List<String>> headers,
            Optional<String> computedBodySHA256,
            boolean casper) {
        // An empty map throws here, before any lookup, so it never turns into
        // MISSING_AUTHENTICATION_INFO.
        Preconditions.checkArgument(!headers.isEmpty(), "headers must not be empty");

        final Pair<AuthorizationHeader, AuthenticatorError> result = getAuthHeader(headers);
        // getAuthHeader fills exactly one side of the pair, so a non-null value means no header
        // can be used.
        if (result.getValue() != null) {
            log.warn("Failed to get auth header from request: {}", result.getValue());
            return SecurityContextImpl.error(result.getValue());
        }
        final AuthorizationHeader authorizationHeader = result.getKey();

        try {
            // parseAuthHeader lowercases the scheme, so "Signature" and "SIGNATURE" both reach the
            // "signature" case.
            switch (authorizationHeader.type) {
                case "signature":
                    log.info("Attempting to authenticate signature request");
                    SignedRequestAuthenticatorInfo signedRequestInfo = new SignedRequestAuthenticatorInfo(
                            authorizationHeader.credential,
                            httpMethod,
                            requestUri,
                            headers,
                            computedBodySHA256);
                    SecurityContext context;
                    // The casper flag picks the authenticator method here and, later, which header
                    // validator map verifySignedClaims uses.
                    if (casper) {
                        context = signedRequestAuthenticator.authenticateCasper(
                                Suppliers.ofInstance(signedRequestInfo));
                    } else {
                        context = signedRequestAuthenticator.authenticate(Suppliers.ofInstance(signedRequestInfo));
                    }
                    // A successful signature check is returned only after the signed headers are
                    // confirmed for this method.
                    return verifySignedClaims(httpMethod, context, casper);

                case "bearer":
                    log.info("Attempting to authenticate token request");
                    TokenAuthenticatorInfo tokenInfo = new TokenAuthenticatorInfo(
                            authorizationHeader.credential);
                    // The bearer path returns the token authenticator's result directly, with no
                    // header claim check.
                    return keySupplierFactory.getAuthServiceTokenAuthenticator()
                            .authenticate(Suppliers.ofInstance(tokenInfo));
                default:
                    String errMsg =
                            String.format("Unexpected credential type '%s'", authorizationHeader.type);
                    log.info(errMsg);
                    // Any other scheme, for example "Basic abc", is rejected as invalid
                    // authentication info.
                    return SecurityContextImpl.error(AuthenticatorError.INVALID_AUTHENTICATION_INFO);

            }
        } catch (AuthServerUnavailableException e) {
            log.info("Auth Service Unavailable", e.getMessage());
            // An unavailable auth service from either branch is reported as
            // AUTH_SERVICE_UNAVAILABLE.
            return SecurityContextImpl.error(AuthenticatorError.AUTH_SERVICE_UNAVAILABLE);
        }
    }

    @Override
    public SecurityContext authenticateOboToken(String token) {
        // isNotEmpty tests only null and length, so a whitespace-only token passes this check.
        Preconditions.checkArgument(StringUtils.isNotEmpty(token), "OBO token cannot be empty");
        TokenAuthenticatorInfo tokenInfo = new TokenAuthenticatorInfo(token);
        try {
            return keySupplierFactory.getAuthServiceTokenAuthenticator().authenticate(Suppliers.ofInstance(tokenInfo));

        } catch (AuthServerUnavailableException e) {
            log.info("Auth Server unavailable", e.getMessage());
            return SecurityContextImpl.error(AuthenticatorError.AUTH_SERVICE_UNAVAILABLE);
        }
    }

    private SecurityContext verifySignedClaims(String httpMethod, SecurityContext context, boolean casper) {
        // A failed context is passed through unchanged; only a success is checked further.
        if (context.isSuccess()) {
            //extract claims from context and check if the headers have the required claims
            //if not, fail
            Set<String> claimKeys = new HashSet<>();
            Principal principal = context.principal().get();
            Set<Claim> oClaims = principal.getClaims();
            // Only claim keys are collected, so the validator sees which claims exist, not their
            // values.
            claimKeys.addAll(oClaims.stream().map(Claim::getKey).collect(Collectors.toList()));
            Map<String, HeadersExist> headerValidator;
            if (casper) {
                headerValidator = config.getCasperHeaderValidator();
            } else {
                headerValidator = config.getHeaderValidator();
            }
            // The method is looked up in lowercase, so "GET" uses the "get" entry; a method with
            // no entry is rejected rather than passed unchecked.
            if (!headerValidator.containsKey(httpMethod.toLowerCase())) {
                log.error("There are no headers being enforced for method {}.", httpMethod);
                return SecurityContextImpl.error(AuthenticatorError.INVALID_AUTHENTICATION_INFO);
            } else if (!headerValidator.get(httpMethod.toLowerCase()).validate(claimKeys)) {
                log.error("The signature did not include the appropriate headers for request method {}.", httpMethod);
                return SecurityContextImpl.error(AuthenticatorError.INVALID_AUTHENTICATION_INFO);
            }
            //build new security context that overwrites principal with fingerprint if it is a service type
            if (principal.getType() == PrincipalType.SERVICE) {
                // Both claims must be present for a SERVICE principal, since Optional.get throws
                // on an empty value.
                String serviceName = principal.getClaimValue(ClaimType.SERVICE_NAME).get();
                String fingerprint = principal.getClaimValue(ClaimType.FINGERPRINT).get();
                // The new principal's name is "serviceName/fingerprint", for example "svc" and
                // "ab:cd" give "svc/ab:cd".
                Principal servicePrincipal = new PrincipalImpl(
                        principal.getTenantId(),
                        String.format("%s/%s", serviceName, fingerprint));
                // The original claims are added to the new principal so that later checks still
                // see them.
                servicePrincipal.getClaims().addAll(oClaims);
                return SecurityContextImpl.success(servicePrincipal);
            }
            return context;
        }
        return context;
    }

    private Pair<AuthorizationHeader, AuthenticatorError> getAuthHeader(@Nonnull final Map<String,
            List<String>> headers) {
        // Values are gathered into a set, so identical values under several matching names count
        // as one.
        final Set<String> authHeaderValues = Sets.newHashSet();
        headers
                .entrySet()
                .stream()
                .filter(entry -> "authorization".equalsIgnoreCase(entry.getKey().trim()))
                .forEach(entry -> authHeaderValues.addAll(entry.getValue()));

        if (authHeaderValues.isEmpty()) {
            log.info("There is no Authorization header");
            return Pair.of(null, AuthenticatorError.MISSING_AUTHENTICATION_INFO);
        }

        // Two different values, for example "Signature a" and "Bearer b", are rejected rather than
        // one being picked.
        if (authHeaderValues.size() > 1) {
            log.info("There are multiple Authorization headers ({})", authHeaderValues.size());
            return Pair.of(null, AuthenticatorError.INVALID_AUTHENTICATION_INFO);
        }
        // The set holds exactly one value at this point.
        final String authHeader = Iterables.get(authHeaderValues, 0);
        final Optional<AuthorizationHeader> header = parseAuthHeader(authHeader);
        if (!header.isPresent()) {
            return Pair.of(null, AuthenticatorError.INVALID_AUTHENTICATION_INFO);
        }

        return Pair.of(header.get(), null);
    }

    private Optional<AuthorizationHeader> parseAuthHeader(@Nonnull final String rawAuthHeader) {
        if (StringUtils.isBlank(rawAuthHeader)) {
            log.error("Received null or blank authorization header");
            return Optional.empty();
        }
        // Trimming first means the first space can never be at index 0, so space > 0 fails only
        // when there is no space at all.
        String cleanAuthorizationHeaderValue = rawAuthHeader.trim();
        int space = cleanAuthorizationHeaderValue.indexOf(' ');

        // For "  Signature   keyId=x  " the trimmed value splits at the first space, giving type
        // "signature" and, after the second trim, credential "keyId=x"; a lone "Bearer" has no
        // space and is rejected.
        if (space > 0) {
            String authenticatorType = cleanAuthorizationHeaderValue.substring(0, space);
            String rawCredentialValue = cleanAuthorizationHeaderValue.substring(space + 1);
            String cleanCredentialValue = rawCredentialValue.trim();
            return Optional.of(
                    new AuthorizationHeader(
                            authenticatorType.toLowerCase(),
                            cleanCredentialValue
                    )
            );
        }

        log.info("Received invalid authorization value");
        return Optional.empty();
    }

    /**
     * Holds the lowercased scheme and the trimmed credential, and the outer class reads its fields
     * directly.
     */
    private static class AuthorizationHeader {

        private final String type;
        private final String credential;

        AuthorizationHeader(String type, String credential) {
            this.type = type;
            this.credential = credential;
        }
    }
}
