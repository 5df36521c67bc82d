/*
 * Obtains security tokens from an auth service by federating with an X.509 certificate chain, then
 * uses that token to ask the same service for on-behalf-of and delegation tokens. The nested
 * Builder resolves exactly one base endpoint (explicit override, service-enclave availability
 * domain, or region) and supplies default HTTP clients. The private constructor derives the
 * /v1/x509 and /v1/obo URIs from that endpoint. getSecurityToken returns the cached token while
 * its expiry and embedded JWK still match the current session key; otherwise it refreshes the
 * session keys and posts a signed federation request. Requests to /v1/obo are signed with the
 * session key under a key id built from that token, so they pass through getSecurityToken first.
 */
package com.oracle.pic.identity.authentication;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.api.client.http.HttpResponseException;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.oracle.pic.commons.http.HttpClient;
import com.oracle.pic.commons.http.HttpRetryPolicy;
import com.oracle.pic.commons.jwt.Claims;
import com.oracle.pic.commons.jwt.JWT;
import com.oracle.pic.commons.jwt.JWTParseException;
import com.oracle.pic.commons.jwt.JWTParser;
import com.oracle.pic.commons.jwt.impl.JWTs;
import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;
import com.oracle.pic.commons.util.AvailabilityDomain;
import com.oracle.pic.commons.util.EndpointUtils;
import com.oracle.pic.commons.util.Region;
import com.oracle.pic.identity.authentication.entities.OnBehalfOfRequest;
import com.oracle.pic.identity.authentication.entities.SecurityToken;
import com.oracle.pic.identity.authentication.entities.X509FederationRequest;
import com.oracle.pic.identity.authentication.error.AuthClientException;
import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;
import com.oracle.pic.identity.authentication.http.AuthSdkDefaultRetryPolicyProvider;
import com.oracle.pic.identity.authentication.http.RetryableHttpsClientWithDynamicTrustStore;
import com.oracle.pic.identity.authentication.key.SessionKeySupplier;
import com.oracle.pic.identity.authentication.key.X509CertificateAndRsaPrivateKey;
import com.oracle.pic.identity.authentication.key.X509CertificateChainReloader;
import com.oracle.pic.identity.authentication.key.X509CertificateChainSupplier;
import com.oracle.pic.identity.authentication.key.jwk.JWKs;
import com.oracle.pic.identity.authentication.metrics.AuthMetrics;
import com.oracle.pic.identity.authentication.metrics.AuthMetricsTimer;
import com.oracle.pic.identity.authentication.metrics.NoopAuthMetricsImpl;
import com.oracle.pic.identity.authentication.signedRequest.RequestSignerImpl;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.ws.rs.NotAuthorizedException;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of X509 federation.
 */
public class X509FederationClient implements FederationClient {

    private static final Logger log = LoggerFactory.getLogger(X509FederationClient.class);
    /**
     * Shared parser used only to read the claims of the cached token when deciding whether it can
     * still be returned.
     */
    private static final JWTParser JWT_PARSER = JWTs.parser();

    /**
     * Prefixes joined with a domain name looked up from EndpointUtils when no explicit endpoint is
     * given; the first is for regions, the second for service-enclave availability domains.
     */
    private static final String OVERLAY_HTTPS_AUTH_PREFIX = "https://auth.";
    private static final String SERVICE_ENCLAVE_HTTPS_AUTH_PREFIX = "https://authservice.svc.";

    /**
     * The two accepted fingerprint algorithm strings. getSignedHeaders picks the SHA-256 key id
     * form only on an exact match with the second one; any other value, including SHA1, gets the
     * SHA-1 form.
     */
    private static final String fingerprintAlgorithmSHA1 = "SHA1";
    private static final String fingerprintAlgorithmSHA256 = "SHA256";

    private final X509CertificateChainSupplier x509CertificateChainSupplier;
    /**
     * May be null. When present, it is polled at the start of every getSecurityToken call, and a
     * reported update forces a new token even if the cached one is still valid.
     */
    private final X509CertificateChainReloader x509CertificateChainReloader;
    /**
     * Session key pair. Its public key is sent in each federation request and must equal the JWK
     * claim of the cached token; it also builds the signer for /v1/obo requests.
     */
    private final SessionKeySupplier sessionKeySupplier;
    private final HttpClient<X509FederationRequest, SecurityToken> federationHttpClient;
    private final HttpClient<OnBehalfOfRequest, SecurityToken> oboHttpClient;
    // path: /v1/x509
    private final URI federationEndpoint;
    // path: /v1/obo
    private final URI oboEndpoint;
    /**
     * The token counts as expired this many seconds before its exp claim, so callers do not
     * receive a token about to lapse; the builder default is 5.
     */
    private final int expirationBufferInSeconds;
    /**
     * Never null after construction; a null from the builder becomes DEFAULT.
     * getDelegationTokenWithInstanceOcid only works when this is DELEGATION_TOKEN.
     */
    private final X509FederationRequest.Purpose purpose;

    /**
     * Cached federation token. It is written only inside the synchronized block of
     * getSecurityToken but read outside it on the fast path. An empty value always fails
     * isSecurityTokenValid and so forces a refresh.
     */
    private String securityToken;
    /**
     * These three values are joined as globalBusinessUnit/applicationName/teamName into the
     * User-Agent header of every signed request.
     */
    private String globalBusinessUnit;
    private String teamName;
    private String applicationName;
    /**
     * Parsed lazily from the first certificate of the chain on the first federation signing. Once
     * it is non-empty it is reused for all later calls, including after certificates are reloaded.
     */
    private String tenantId;
    private String fingerprintAlgorithm;

    /**
     * Receives a timer around each HTTP call, keyed by the request path.
     */
    private AuthMetrics authMetrics;

    /**
     * Also called internally by getSignedHeaders, only to read the SHA-256 algorithm string.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects settings for the client. Exactly one of a non-blank authServiceEndpoint,
     * serviceEnclave() or region must be set. The certificate chain supplier, session key
     * supplier, business unit, team and application names must be non-null, or the constructor
     * rejects them. Metrics must be given explicitly or disabled with withNoAuthMetrics().
     */
    public static class Builder {

        private String authServiceEndpoint;
        private Region region;
        private X509CertificateChainSupplier x509CertificateChainSupplier;
        private X509CertificateChainReloader x509CertificateChainReloader;
        private SessionKeySupplier sessionKeySupplier;
        private HttpClient<X509FederationRequest, SecurityToken> federationHttpClient;
        private HttpClient<OnBehalfOfRequest, SecurityToken> oboHttpClient;
        private DynamicSslContextProviderConfig trustRootConfig;
        private HttpRetryPolicy httpRetryPolicy;
        /**
         * Default buffer: a token is treated as expired 5 seconds before its exp claim.
         */
        private int expirationBufferInSeconds = 5;
        private X509FederationRequest.Purpose purpose;
        private boolean isServiceEnclave = false;
        private AvailabilityDomain availabilityDomain;
        private String globalBusinessUnit;
        private String teamName;
        private String applicationName;
        /**
         * Defaults to SHA1; pass the value from getSHA256FingerprintAlgorithm() to switch.
         */
        private String fingerprintAlgorithm = fingerprintAlgorithmSHA1;
        private AuthMetrics authMetrics;

        public Builder authServiceEndpoint(String authServiceEndpoint) {
            this.authServiceEndpoint = authServiceEndpoint;
            return this;
        }

        public Builder region(Region region) {
            this.region = region;
            return this;
        }

        public Builder x509CertificateChainSupplier(X509CertificateChainSupplier x509CertificateChainSupplier) {
            this.x509CertificateChainSupplier = x509CertificateChainSupplier;
            return this;
        }

        public Builder x509CertificateChainReloader(X509CertificateChainReloader x509CertificateChainReloader) {
            this.x509CertificateChainReloader = x509CertificateChainReloader;
            return this;
        }

        public Builder sessionKeySupplier(SessionKeySupplier sessionKeySupplier) {
            this.sessionKeySupplier = sessionKeySupplier;
            return this;
        }

        public Builder federationHttpClient(HttpClient<X509FederationRequest, SecurityToken> federationHttpClient) {
            this.federationHttpClient = federationHttpClient;
            return this;
        }

        public Builder oboHttpClient(HttpClient<OnBehalfOfRequest, SecurityToken> oboHttpClient) {
            this.oboHttpClient = oboHttpClient;
            return this;
        }

        public Builder trustRootConfig(DynamicSslContextProviderConfig trustRootConfig) {
            this.trustRootConfig = trustRootConfig;
            return this;
        }

        public Builder httpRetryPolicy(HttpRetryPolicy httpRetryPolicy) {
            this.httpRetryPolicy = httpRetryPolicy;
            return this;
        }

        public Builder expirationBufferInSeconds(int expirationBufferInSeconds) {
            this.expirationBufferInSeconds = expirationBufferInSeconds;
            return this;
        }

        public Builder purpose(X509FederationRequest.Purpose purpose) {
            this.purpose = purpose;
            return this;
        }

        /**
         * Counts as one of the three mutually exclusive endpoint choices and also requires
         * availabilityDomain to be set.
         */
        public Builder serviceEnclave() {
            this.isServiceEnclave = true;
            return this;
        }

        public Builder availabilityDomain(AvailabilityDomain availabilityDomain) {
            this.availabilityDomain = availabilityDomain;
            return this;
        }

        public Builder globalBusinessUnit(String globalBusinessUnit) {
            this.globalBusinessUnit = globalBusinessUnit;
            return this;
        }

        public Builder teamName(String teamName) {
            this.teamName = teamName;
            return this;
        }

        public Builder applicationName(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public Builder fingerprintAlgorithm(String fingerprintAlgorithm) {
            this.fingerprintAlgorithm = fingerprintAlgorithm;
            return this;
        }

        public Builder authMetrics(AuthMetrics authMetrics) {
            this.authMetrics = authMetrics;
            return this;
        }

        /**
         * Installs the no-op implementation only when no metrics were given, so calling it after
         * authMetrics(...) keeps the given sink. Calling authMetrics(...) afterwards replaces the
         * no-op.
         */
        public Builder withNoAuthMetrics() {
            if (authMetrics == null) {
                authMetrics = new NoopAuthMetricsImpl();
            }
            return this;
        }

        /**
         * Exposes the exact string the client compares against, so callers need not spell it
         * themselves.
         */
        public String getSHA1FingerprintAlgorithm() {
            return fingerprintAlgorithmSHA1;
        }

        public String getSHA256FingerprintAlgorithm() {
            return fingerprintAlgorithmSHA256;
        }

        /**
         * Resolves the endpoint first, so conflicting endpoint options fail before any HTTP client
         * is created. Defaults are written back into the builder fields, so a second build()
         * reuses the same client and metrics instances.
         */
        public X509FederationClient build() {
            final String endpoint = getAuthServiceEndpoint();

            // Without an explicit policy, both default clients share the SDK's default retry
            // policy.
            HttpRetryPolicy httpClientRetryPolicy = httpRetryPolicy;
            if (httpClientRetryPolicy == null) {
                httpClientRetryPolicy = AuthSdkDefaultRetryPolicyProvider.DEFAULT_RETRY_POLICY;
            }

            // A caller-supplied client is used as is; otherwise a retrying HTTPS client is built
            // with the shared retry policy and trust root config.
            if (federationHttpClient == null) {
                federationHttpClient = new RetryableHttpsClientWithDynamicTrustStore<>(
                        SecurityToken.class,
                        httpClientRetryPolicy,
                        trustRootConfig);
            }

            if (oboHttpClient == null) {
                oboHttpClient = new RetryableHttpsClientWithDynamicTrustStore<>(
                        SecurityToken.class,
                        httpClientRetryPolicy,
                        trustRootConfig);
            }

            // Fails with NullPointerException when neither authMetrics(...) nor
            // withNoAuthMetrics() was called.
            authMetrics = Preconditions.checkNotNull(authMetrics, "Auth SDK metrics must be set. See https://wiki.example/pages/viewpage.action?spaceKey=ID&title=Client-side+metrics for details. " +
                        "If you don't want to publish AuthSdkMetrics then call .withNoAuthMetrics() of the builder");

            return new X509FederationClient(
                    endpoint,
                    x509CertificateChainSupplier,
                    x509CertificateChainReloader,
                    sessionKeySupplier,
                    federationHttpClient,
                    oboHttpClient,
                    expirationBufferInSeconds,
                    purpose,
                    globalBusinessUnit,
                    teamName,
                    applicationName,
                    fingerprintAlgorithm,
                    authMetrics);
        }

        /**
         * Example: region set, endpoint blank and serviceEnclave() not called gives a count of 1,
         * so the region's public domain is looked up. A whitespace-only endpoint counts as unset.
         */
        private String getAuthServiceEndpoint() {
            // Checked before the count, so serviceEnclave() without an availability domain fails
            // with this message even when another option is also set.
            Verify.verify(!isServiceEnclave || availabilityDomain != null,
                    "Service Enclave customers must specify the AD in which the service is run in or use an endpoint override");

            // ensure only one is set
            int numberEndpointOverridesSet = 0;
            if (StringUtils.isNotBlank(authServiceEndpoint)) {
                numberEndpointOverridesSet++;
            }

            if (isServiceEnclave) {
                numberEndpointOverridesSet++;
            }

            if (region != null) {
                numberEndpointOverridesSet++;
            }
            // Throws VerifyException both for zero choices and for two or more; for example, an
            // override endpoint plus a region gives a count of 2.
            Verify.verify(numberEndpointOverridesSet == 1,
                    "Only 1 endpoint overridecan be set. ie) you cannot set an override endpoint and that it is in the " +
                            "Service Enclave or specify a region. These 3 are mutually exclusive.");

            // An explicit endpoint is returned unchanged; the constructor later replaces its path.
            if (StringUtils.isNotBlank(authServiceEndpoint)) {
                return authServiceEndpoint;
            }

            // The availability domain is guaranteed non-null here by the check at the top. An
            // empty lookup result becomes IllegalStateException naming the domain.
            if (isServiceEnclave) {
                final Optional<String> substrateEndpoint = EndpointUtils
                        .getSubstrateDomainName(availabilityDomain);
                if (substrateEndpoint.isPresent()) {
                    return SERVICE_ENCLAVE_HTTPS_AUTH_PREFIX + substrateEndpoint.get();
                } else {
                    throw new IllegalStateException("No endpoint found for availabilityDomain: " +
                            availabilityDomain.getName());
                }
            }

            if (region != null) {
                // SEA is matched before the public domain lookup and always maps to a fixed
                // endpoint.
                if (region.equals(Region.SEA)) {
                    // Defaulting to r1 for SEA.
                    return "https://auth.r1.example";
                }
                // When the region has no public domain, control falls through to the final
                // exception.
                final Optional<String> publicEndpoints = EndpointUtils.getPublicDomainName(region);
                if (publicEndpoints.isPresent()) {
                    return OVERLAY_HTTPS_AUTH_PREFIX + publicEndpoints.get();
                }
            }

            throw new IllegalStateException("Couldn't find a valid endpoint for this builder.");
        }
    }

    /**
     * Validates dependencies, then derives both service URIs from the base endpoint. Any failure
     * throws, so a constructed instance always has both URIs set.
     */
    private X509FederationClient(final String federationEndpoint,
                                 final X509CertificateChainSupplier x509CertificateChainSupplier,
                                 final X509CertificateChainReloader x509CertificateChainReloader,
                                 final SessionKeySupplier sessionKeySupplier,
                                 final HttpClient<X509FederationRequest, SecurityToken> federationHttpClient,
                                 final HttpClient<OnBehalfOfRequest, SecurityToken> oboHttpClient,
                                 final int expirationBufferInSeconds,
                                 final X509FederationRequest.Purpose purpose,
                                 final String globalBusinessUnit,
                                 final String teamName,
                                 final String applicationName,
                                 final String fingerprintAlgorithm,
                                 final AuthMetrics authMetrics
    ) {
        // Guards direct callers; the builder already guarantees a non-empty value.
        Verify.verify(StringUtils.isNotEmpty(federationEndpoint));
        this.x509CertificateChainSupplier = Preconditions.checkNotNull(x509CertificateChainSupplier);
        // Not null-checked, because getSecurityToken treats a null reloader as "no certificate
        // reload".
        this.x509CertificateChainReloader = x509CertificateChainReloader;
        this.sessionKeySupplier = Preconditions.checkNotNull(sessionKeySupplier);
        this.federationHttpClient = Preconditions.checkNotNull(federationHttpClient);
        this.oboHttpClient = Preconditions.checkNotNull(oboHttpClient);
        this.globalBusinessUnit = Preconditions.checkNotNull(globalBusinessUnit);
        this.teamName = Preconditions.checkNotNull(teamName);
        this.applicationName = Preconditions.checkNotNull(applicationName);
        this.fingerprintAlgorithm = Preconditions.checkNotNull(fingerprintAlgorithm);
        this.authMetrics = Preconditions.checkNotNull(authMetrics);
        try {
            // A value without a scheme, such as a bare host name, is not absolute and is rejected.
            // Syntax errors surface as RuntimeException, not URISyntaxException.
            URI endpoint = new URI(federationEndpoint);
            if (!endpoint.isAbsolute()) {
                throw new IllegalArgumentException("STS URI '" + endpoint + "' must be absolute.");
            }

            // replace the endpoint path with "/v1/x509" and "/v1/obo"
            this.federationEndpoint = getX509Endpoint(endpoint);
            this.oboEndpoint = getOboEndpoint(endpoint);
        } catch (URISyntaxException e) {
            log.error("Couldn't construct URI", e);
            throw new RuntimeException("Couldn't construct URI from: " + federationEndpoint);
        }
        this.expirationBufferInSeconds = expirationBufferInSeconds;
        // Null becomes DEFAULT, so later comparisons against purpose never see null.
        this.purpose = purpose == null ? X509FederationRequest.Purpose.DEFAULT : purpose;
        log.info("X509FederationClient constructed successfully.");
    }

    /**
     * Package-visible so the derived path can be computed from a base URI outside the constructor.
     */
    static URI getX509Endpoint(final URI federationEndpoint) throws URISyntaxException {
        return getEndpoint(federationEndpoint, "x509");
    }

    static URI getOboEndpoint(final URI federationEndpoint) throws URISyntaxException {
        return getEndpoint(federationEndpoint, "obo");
    }

    private static URI getEndpoint(final URI federationEndpoint, final String operation) throws URISyntaxException {
        return new URI(federationEndpoint.getScheme(), federationEndpoint.getAuthority(), "/v1/" + operation, null, null);
    }

    /**
     * Reads the subject name of the first certificate. It first searches the OU values for an
     * entry starting with the tenant claim name, then falls back to the O values with the identity
     * claim name. Returns null on an encoding failure or when neither matches.
     */
    private String parseTenantId(X509CertificateAndRsaPrivateKey certAndKey) {
        Verify.verifyNotNull(certAndKey, "Certificate cannot be null");
        final X509Certificate cert = certAndKey.getX509Certificate();
        Verify.verifyNotNull(cert, "Certificate cannot be null");
        try {
            X500Name x500Name = new JcaX509CertificateHolder(cert).getSubject();
            final String id = parseValue(
                    AuthUtils.getX509CertificateValues(x500Name, BCStyle.OU),
                    ClaimType.OPC_TENANT.value());
            // Both null and an empty string from the OU search trigger the O fallback.
            if (StringUtils.isNotEmpty(id)) {
                return id;
            } else {
                return parseValue(AuthUtils.getX509CertificateValues(x500Name, BCStyle.O), ClaimType.OPC_IDENTITY.value());
            }
        } catch (CertificateEncodingException ex) {
            log.info(ex.getMessage());
            return null;
        }
    }

    /**
     * Returns the text between the first and second colon of the first entry that starts with key.
     * For example, "key:abc" gives "abc" and "key:a:b" gives "a". An entry "key:" splits to one
     * element and is skipped, so the loop moves on; an empty list gives null.
     */
    private String parseValue(List<String> list, String key) {
        for (final String keyValuePair : list) {
            if (keyValuePair.startsWith(key)) {
                final String[] mapArr = keyValuePair.split(":");
                if (mapArr.length > 1) {
                    return mapArr[1];
                }
            }
        }
        return null;
    }

    /**
     * Signs the federation POST with the leaf certificate's private key under a key id of the form
     * tenant/fed-x509/fingerprint (or fed-x509-sha256). Returns the signer's headers plus a
     * User-Agent.
     */
    private Map<String, String> getSignedHeaders(X509CertificateAndRsaPrivateKey leafCertificate,
                                                 X509FederationRequest request) {
        try {
            // The tenant comes from the first entry of a fresh supplier call, not from the
            // leafCertificate argument, and is parsed only while the cached value is empty.
            tenantId = StringUtils.isEmpty(tenantId) ?
                    parseTenantId(x509CertificateChainSupplier.get().get(0)) : tenantId;
            final String keyId;
            if (fingerprintAlgorithm.equals(builder().getSHA256FingerprintAlgorithm())) {
                keyId = tenantId + "/fed-x509-sha256/" + AuthUtils.getSHA256FingerPrint(leafCertificate.getX509Certificate());
            } else {
                keyId = tenantId + "/fed-x509/" + AuthUtils.getFingerPrint(leafCertificate.getX509Certificate());
            }
            // The JSON serialization of the request, as UTF-8 bytes, is what the signer receives
            // as the body.
            final byte[] hash = Constants.OBJECT_MAPPER.writeValueAsString(request).getBytes(Charsets.UTF_8);
            Map<String, String> signedHeaders = new RequestSignerImpl(leafCertificate)
                    .signRequest(keyId,
                            federationEndpoint,
                            "POST",
                            ImmutableMap.of(),
                            hash);
            // add user agent
            signedHeaders.put("User-Agent", globalBusinessUnit + "/" + applicationName + "/" + teamName);

            return signedHeaders;
        } catch (JsonProcessingException e) {
            // Serialization failures are rethrown unchecked, so callers only see the declared
            // server exceptions.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Gets a security token from the server, this method always sends a request to the auth service.
     *
     * @return the security token.
     */
    private String getSecurityTokenFromServer() throws AuthServerUnavailableException {
        return getSecurityTokenFromServer(null);
    }

    /**
     * Sends one federation request every time it is called, with no caching. A null
     * delegationToken gives a plain federation request; a non-null one is carried in the body for
     * the instance-delegation flow.
     */
    private String getSecurityTokenFromServer(String delegationToken) throws AuthServerUnavailableException {
        log.info("Getting security token from the auth service at '{}'", federationEndpoint);
        // The session public key is embedded in the request, and the returned token is bound to it
        // through its JWK claim.
        Optional<RSAPublicKey> publicKey = sessionKeySupplier.getPublicKey();
        if (!publicKey.isPresent()) {
            log.error("Session public key is not present");
            throw new IllegalArgumentException("Session public key is not present");
        }
        // The supplier's list is ordered with the leaf at index 0 and intermediates after it; an
        // empty list is rejected before any network call.
        List<X509CertificateAndRsaPrivateKey> certificates = x509CertificateChainSupplier.get();
        if (certificates.isEmpty()) {
            log.error("Leaf certificate is not present");
            throw new IllegalArgumentException("Leaf certificate is not present");
        }

        X509CertificateAndRsaPrivateKey leafCertificate = certificates.get(0);
        // The leaf must carry its private key because getSignedHeaders signs the request with it.
        if (!leafCertificate.getRsaPrivateKey().isPresent()) {
            log.error("Leaf certificate's private key is not present");
            throw new IllegalArgumentException("Leaf certificate's private key is not present");
        }

        // Every certificate in the chain, not only the leaf, goes through
        // AuthUtils.validateExpiration before anything is sent.
        certificates.stream().forEach(c -> {
            AuthUtils.validateExpiration(c.getX509Certificate());
        });

        try {
            Set<String> intermediateStrings;
            // Intermediates are sent as Base64 DER strings in a sorted set, so duplicates collapse
            // to one and the order follows string order rather than chain order. A
            // single-certificate chain sends an empty set.
            if (certificates.size() > 1) {
                log.info("Intermediate certificate(s) were supplied");
                Set<String> intermediates = new ConcurrentSkipListSet<>();
                certificates.stream().skip(1).forEach(intermediate -> {
                    try {
                        intermediates.add(Base64.getEncoder().encodeToString(intermediate.getX509Certificate().getEncoded()));
                    } catch (CertificateEncodingException encodingException) {
                        log.error("Failed to get encoded x509 certificate");
                        // Thrown unchecked because the lambda cannot throw the checked
                        // CertificateEncodingException.
                        throw new IllegalArgumentException("Failed to get encoded x509 certificate", encodingException);
                    }
                });
                intermediateStrings = intermediates;
            } else {
                intermediateStrings = Collections.emptySet();
            }

            X509FederationRequest federationRequest = X509FederationRequest.builder()
                    .publicKey(Base64.getEncoder().encodeToString(publicKey.get().getEncoded()))
                    .certificate(Base64.getEncoder().encodeToString(leafCertificate.getX509Certificate().getEncoded()))
                    .intermediateCertificates(intermediateStrings)
                    .delegationToken(delegationToken)
                    .purpose(this.purpose)
                    .fingerprintAlgorithm(fingerprintAlgorithm)
                    .build();

            // Try-with-resources closes the timer whether the call succeeds or throws, so the
            // /v1/x509 latency is recorded either way. A MalformedURLException from toURL is an
            // IOException and ends as AuthServerUnavailableException.
            try (AuthMetricsTimer authMetricsTimer = new AuthMetricsTimer(this.authMetrics, this.federationEndpoint.toURL().getPath())) {
                // The signed headers are computed over the same request object that is sent as the
                // body.
                SecurityToken securityToken = federationHttpClient.getResponse(
                        federationEndpoint,
                        HttpClient.RequestType.POST,
                        Optional.of(federationRequest),
                        Optional.of(getSignedHeaders(leafCertificate, federationRequest)));

                return securityToken.getToken();
            }
        } catch (CertificateException e) {
            log.info("Failed to get encoded x509 certificate");
            throw new IllegalArgumentException("Failed to get encoded x509 certificate", e);
        } catch (HttpResponseException e) {
            // Must stay ahead of the IOException catch because HttpResponseException is a subclass
            // of it. The RuntimeException is reached only if processAuthServerException returns
            // without throwing.
            AuthUtils.processAuthServerException(e);
            throw new RuntimeException("Failed to get security token from the auth server for unknown reason");
        } catch (IOException e) {
            // Connection and other I/O failures are reported as the service being unavailable,
            // separate from error responses.
            throw new AuthServerUnavailableException("Error happened calling the auth service", e);
        }
    }

    /**
     * Compares the encoded key bytes, so two key objects with the same modulus and exponent in the
     * same encoding compare equal.
     */
    private boolean isEqualPublicKey(RSAPublicKey firstKey, RSAPublicKey secondKey) {
        if (firstKey == null || secondKey == null) {
            throw new IllegalArgumentException("Public key cannot be null");
        }
        return Arrays.equals(firstKey.getEncoded(), secondKey.getEncoded());
    }

    /**
     * Checks to see if the token is valid.  To be valid: 1) must have an exp claim that is current 2) must have a jwk claim that is present 3) must have a public key that is the same as the jwk
     *
     * @param token the token to check.
     * @return true if the token is valid.
     */
    private boolean isSecurityTokenValid(String token) {
        if (StringUtils.isEmpty(token)) {
            log.info("Security token is not valid.");
            return false;
        }

        try {
            // see if the public key in session state matches the one in the token.
            final JWT jwt = JWT_PARSER.parse(token);
            final Claims claims = jwt.getClaims();
            final Optional<Date> exp = claims.getExpiration();
            if (!exp.isPresent()) {
                log.info("Expiration is not set, invalid token!");
                return false;
            }

            final Optional<String> jwk = claims.getClaim(ClaimType.JWK.value());
            if (!jwk.isPresent()) {
                log.info("JWK is not set, invalid token!");
                return false;
            }

            // Example: with a 5-second buffer, a token expiring 3 seconds from now is already
            // treated as expired.
            final Instant nowPlusBuffer = Instant.now().plusSeconds(expirationBufferInSeconds);
            if (exp.get().toInstant().isBefore(nowPlusBuffer)) {
                log.info("Security token is expired");
                return false;
            }

            // A JWK that cannot be read as an RSA key, or one that differs from the session key,
            // falls through to the final false. The second case happens right after refreshKeys
            // replaces the session key.
            final Optional<RSAPublicKey> jwkRsa = JWKs.toPublicKeyFromJson(jwk.get());
            if (jwkRsa.isPresent() && isEqualPublicKey(jwkRsa.get(), sessionKeySupplier.getPublicKey().get())) {
                log.debug("Security token is still valid. Public key matches with the JWK.");
                return true;
            }
        } catch (JWTParseException e) {
            log.error("JWT parsing failed");
            return false;
        }
        log.info("Security token was invalid, refresh.");
        return false;
    }

    /**
     * Gets a security token.
     * The cached token is returned while it is valid and the certificates are unchanged; otherwise the session keys
     * are refreshed and a new token is requested from the auth service.
     *
     * @return a valid security token.
     */
    @Override
    public String getSecurityToken() throws AuthServerUnavailableException {
        // The reloader is polled on every call, before the cached token is looked at, so a
        // certificate change always forces a new token.
        boolean certificatesUpdated = false;
        if (x509CertificateChainReloader != null && x509CertificateChainReloader.checkForUpdatedCertificates()) {
            log.info("Certificates are updated");
            certificatesUpdated = true;
        }

        // Fast path without locking. The local copy keeps the check and the return on the same
        // value even if another thread replaces the field meanwhile.
        String token = securityToken;
        if (!certificatesUpdated && isSecurityTokenValid(token)) {
            // get existing token if not expired & it's public key is the same as existing key.
            return token;
        }

        // Serializes refreshes on the instance. The re-check lets threads that waited on the lock
        // return the token written by the first refresher instead of each refreshing again.
        synchronized (this) {
            // don't create a new session key if there is one and the security token is valid.
            if (!certificatesUpdated && isSecurityTokenValid(securityToken)) {
                return securityToken;
            }

            try {
                log.info("Refreshing session keys.");
                // Keys are refreshed before the request so the new token's JWK matches the new
                // public key that isSecurityTokenValid compares against.
                sessionKeySupplier.refreshKeys();
                securityToken = getSecurityTokenFromServer();
                return securityToken;
            } catch (Exception e) {
                // After a certificate update, a failed refresh clears the cache. Later calls,
                // which may not see the update flag again, then retry instead of returning a token
                // tied to the old certificates.
                if (certificatesUpdated) {
                    securityToken = StringUtils.EMPTY;
                }
                throw e;
            }
        }
    }

    /**
     * The key id is "ST$" followed by the current security token, so this may refresh keys and
     * call the federation endpoint before the request is signed with the session key.
     */
    private Map<String, String> getSignedHeadersForOboRequest(OnBehalfOfRequest request) throws AuthServerUnavailableException {
        try {
            final String keyId = "ST$" + this.getSecurityToken();

            // The JSON serialization of the request, as UTF-8 bytes, is the body given to the
            // signer.
            final byte[] hash = Constants.OBJECT_MAPPER.writeValueAsString(request).getBytes(Constants.UTF8);
            Map<String, String> signedHeaders = new RequestSignerImpl(this.sessionKeySupplier)
                    .signRequest(keyId,
                            oboEndpoint,
                            "POST",
                            ImmutableMap.of(),
                            hash);
            // add user agent
            signedHeaders.put("User-Agent", this.globalBusinessUnit + "/" + this.applicationName + "/" + this.teamName);
            return signedHeaders;
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String getOboToken(Principal userPrincipal,
                              Principal servicePrincipal,
                              String targetServiceName,
                              Duration expiration)
            throws AuthServerUnavailableException {
        // Rejects a null or empty single name before wrapping it in a one-element set.
        Verify.verify(StringUtils.isNotEmpty(targetServiceName));
        return getOboToken(userPrincipal, servicePrincipal, ImmutableSet.of(targetServiceName), expiration);
    }

    @Override
    public String getOboToken(Principal userPrincipal,
                              Principal servicePrincipal,
                              Set<String> targetServiceNames,
                              Duration expiration)
            throws AuthServerUnavailableException {
        // OBO requests carry an empty delegate group set and no matching rules.
        return getOboOrDelegationToken(userPrincipal, servicePrincipal, expiration,
                targetServiceNames, ImmutableSet.of(), null, OnBehalfOfRequest.RequestType.OBO);
    }

    @Override
    public String getDelegationToken(Principal userPrincipal,
                                     Principal servicePrincipal,
                                     Set<String> targetServiceNames,
                                     Set<String> delegateGroups,
                                     Duration expiration) throws AuthServerUnavailableException {
        // Delegation by group needs a non-null, non-empty group set; matching rules are sent as
        // null.
        Verify.verify(delegateGroups != null, "Delegate groups is null");
        Verify.verify(!delegateGroups.isEmpty(), "Delegate groups set is empty");
        return getOboOrDelegationToken(userPrincipal, servicePrincipal, expiration, targetServiceNames, delegateGroups,
                null, OnBehalfOfRequest.RequestType.DELEGATION);
    }

    @Override
    public String getDelegationTokenWithMatchingRules(final Principal userPrincipal,
                                                      final Principal servicePrincipal,
                                                      final Set<String> targetServiceNames,
                                                      final Set<String> matchingRules,
                                                      final Duration expiration) throws AuthServerUnavailableException {
        // Delegation by matching rules needs a non-empty rule set; delegate groups are sent as
        // null, not empty.
        Verify.verify(matchingRules != null, "Matching rules are null");
        Verify.verify(!matchingRules.isEmpty(), "Matching rules set is empty");
        return getOboOrDelegationToken(userPrincipal, servicePrincipal, expiration, targetServiceNames, null,
                matchingRules, OnBehalfOfRequest.RequestType.DELEGATION);
    }

    /**
     * Picks the caller principal whose header claims are forwarded, attaches any OBO token it
     * carries, and posts a signed request to /v1/obo. Returns the token from the response.
     */
    private String getOboOrDelegationToken(Principal primaryPrincipal,
                                           Principal servicePrincipal,
                                           Duration expiration,
                                           Set<String> targetServiceNames,
                                           Set<String> delegateGroups,
                                           Set<String> matchingRules,
                                           OnBehalfOfRequest.RequestType requestType)
            throws AuthServerUnavailableException {
        Verify.verify(primaryPrincipal != null);
        if (targetServiceNames == null || targetServiceNames.size() == 0) {
            throw new IllegalArgumentException("Target service names is null or empty");
        }

        // With no service principal, the primary principal is the caller and no OBO token is sent.
        String oboToken = null;
        Principal caller = primaryPrincipal;
        if (servicePrincipal != null) {
            caller = servicePrincipal;
            if (log.isDebugEnabled()) {
                log.debug("Caller principal is of type '{}'", caller.getType().value());
                log.debug("Requesting obo token on behalf of principal '{}'", primaryPrincipal);
            }
            final Optional<String> oboClaim = servicePrincipal
                    .getClaimValue("h_opc-obo-token");
            // A service principal distinct from the primary must carry the h_opc-obo-token claim;
            // one equal to the primary may omit it.
            if (!oboClaim.isPresent() && !servicePrincipal.equals(primaryPrincipal)) {
                throw new IllegalArgumentException("Service principal does not have an obo token as a signed header");
            }

            if (oboClaim.isPresent()) {
                oboToken = oboClaim.get();
            }
        }

        final OnBehalfOfRequest request = OnBehalfOfRequest.builder()
                .requestHeaders(getRequestHeaders(caller))
                .oboToken(oboToken)
                .targetServiceNames(targetServiceNames)
                .delegateGroups(delegateGroups)
                .matchingRules(matchingRules)
                .expiration(expiration)
                .requestType(requestType)
                .build();

        log.info("Making obo/delegation request with payload '{}'", request);
        // The timer is keyed by /v1/obo. Because the signed headers are built inside it, any token
        // refresh they trigger is included in this timing.
        try (AuthMetricsTimer authMetricsTimer = new AuthMetricsTimer(this.authMetrics, this.oboEndpoint.toURL().getPath())) {
            SecurityToken securityToken = this.oboHttpClient.getResponse(
                    oboEndpoint,
                    HttpClient.RequestType.POST,
                    Optional.of(request),
                    Optional.of(getSignedHeadersForOboRequest(request)));
            return securityToken.getToken();
        } catch (HttpResponseException e) {
            // The RuntimeException is reached only if processAuthServerException returns without
            // throwing.
            AuthUtils.processAuthServerException(e);
            throw new RuntimeException("Failed to get OBO/delegation from the auth server for unknown reason");
        } catch (IOException e) {
            throw new AuthServerUnavailableException("Error happened calling the auth service", e);
        } catch (AuthClientException e) {
            throw e;
        }
    }

    /**
     * Only claims whose issuer equals "h", ignoring case, become headers. Every "h_" in the key is
     * removed, not just a prefix: "h_date" gives "date" and "h_x_h_y" gives "x_y". Keys that
     * collide after stripping keep the last value, and each value becomes a one-element list.
     */
    private static Map<String, List<String>> getRequestHeaders(Principal principal) {
        Map<String, List<String>> headerMap = new HashMap<>();
        principal.getClaims().stream().forEach(claim -> {
            if (claim.getIssuer() != null && claim.getIssuer().equalsIgnoreCase("h")) {
                headerMap.put(claim.getKey().replace("h_", ""), Arrays.asList(claim.getValue()));
            }
        });
        return headerMap;
    }

    /**
     * Requires the client to have been built with purpose DELEGATION_TOKEN. Sends a federation
     * request carrying the given delegation token with the current session key. The result is
     * returned without being cached or checked against the session key.
     */
    @Override
    public String getDelegationTokenWithInstanceOcid(final String delegationToken) throws AuthServerUnavailableException, NotAuthorizedException {
        Verify.verify(delegationToken != null, "Delegation token is null");
        Verify.verify(purpose == X509FederationRequest.Purpose.DELEGATION_TOKEN, "Purpose is not set to DELEGATION_TOKEN");
        return getSecurityTokenFromServer(delegationToken);
    }

}
