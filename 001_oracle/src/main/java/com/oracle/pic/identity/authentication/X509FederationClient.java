/*
 * Gets security tokens from an auth service by X.509 federation, and uses them to request
 * on-behalf-of and delegation tokens. The builder settles on exactly one base endpoint, and the
 * constructor turns it into a federation URI and an OBO URI. getSecurityToken keeps the current
 * token in a field and reuses it while it is outside the expiry buffer and its JWK claim matches
 * the session public key. Otherwise it takes a lock, refreshes the session keys and posts a
 * federation request signed with the leaf certificate's private key. OBO and delegation requests
 * are signed with the session key under a key id built from that cached token, and the tenant id
 * is parsed from the certificate subject on the first federation signing.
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
import com.oracle.pic.identity.authentication.http.RetryableHttpsClientWithDynamicTrustStore;
import com.oracle.pic.identity.authentication.key.SessionKeySupplier;
import com.oracle.pic.identity.authentication.key.X509CertificateAndRsaPrivateKey;
import com.oracle.pic.identity.authentication.key.X509CertificateChainReloader;
import com.oracle.pic.identity.authentication.key.X509CertificateChainSupplier;
import com.oracle.pic.identity.authentication.key.jwk.JWKs;
import com.oracle.pic.identity.authentication.signedRequest.RequestSignerImpl;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A client that begins the federation protocol using X.509 certificates to register a security token
 * for a signing key provided by the caller.
 * The `X509Federation` protocol works like this:
 * 1. Generate a session key pair that will be (re)used for a period of time.
 * 2. Get security token using the session's pub key and a signed x509 federation request.
 * 3. Send request downstream with the security token to validate request.
 */
public class X509FederationClient implements FederationClient {
    private static final Logger log = LoggerFactory.getLogger(X509FederationClient.class);
    /**
     * Shared by every instance; it only parses cached tokens to read their expiry and JWK claims.
     */
    private static final JWTParser JWT_PARSER = JWTs.parser();
    /**
     * Put in front of the public domain name that EndpointUtils returns for a region.
     */
    private static final String OVERLAY_HTTPS_AUTH_PREFIX = "https://auth.";
    /**
     * Put in front of the substrate domain name that EndpointUtils returns for an availability
     * domain.
     */
    private static final String SERVICE_ENCLAVE_HTTPS_AUTH_PREFIX = "https://authservice.svc.";

    private final X509CertificateChainSupplier x509CertificateChainSupplier;
    /**
     * May be null. When it is null, certificates are never rechecked and only token validity
     * decides when to refresh.
     */
    private final X509CertificateChainReloader x509CertificateChainReloader;
    private final SessionKeySupplier sessionKeySupplier;
    private final HttpClient<X509FederationRequest, SecurityToken> federationHttpClient;
    private final HttpClient<OnBehalfOfRequest, SecurityToken> oboHttpClient;
    private final URI federationEndpoint;
    private final URI oboEndpoint;
    /**
     * A token counts as expired this many seconds before its real expiry, so it is not sent just
     * as it runs out.
     */
    private final int expirationBufferInSeconds;
    private final X509FederationRequest.Purpose purpose;
    /**
     * The cached token. Null or empty counts as invalid, which forces a server call. It is set to
     * "" when a refresh after a certificate update fails.
     */
    private String securityToken;
    private String globalBusinessUnit;
    private String teamName;
    private String applicationName;
    /**
     * Filled on the first federation signing and reused for every later key id.
     */
    private String tenantId;

    /**
     * Builder for {@link X509FederationClient}.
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
         * Default buffer when the caller sets none.
         */
        private int expirationBufferInSeconds = 5;
        private X509FederationRequest.Purpose purpose;
        /**
         * Can only be switched on through serviceEnclave(); it then requires availabilityDomain,
         * unless that check is met some other way.
         */
        private boolean isServiceEnclave = false;
        private AvailabilityDomain availabilityDomain;
        private String globalBusinessUnit;
        private String teamName;
        private String applicationName;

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

        /**
         * The endpoint is resolved first, so an invalid endpoint setup fails before any HTTP
         * client is created. HTTP clients that were not supplied are built with the default retry
         * policy and the optional trust root config. They are stored back in the builder fields,
         * so a second build() reuses them.
         */
        public X509FederationClient build() {
            final String endpoint = getAuthServiceEndpoint();
            HttpRetryPolicy httpClientRetryPolicy = httpRetryPolicy;
            if (httpClientRetryPolicy == null) {
                httpClientRetryPolicy = HttpRetryPolicy.DEFAULT_RETRY_POLICY;
            }
            if (federationHttpClient == null) {
                federationHttpClient = new RetryableHttpsClientWithDynamicTrustStore<>(SecurityToken.class,
                        httpClientRetryPolicy, trustRootConfig);
            }
            if (oboHttpClient == null) {
                oboHttpClient = new RetryableHttpsClientWithDynamicTrustStore<>(SecurityToken.class,
                        httpClientRetryPolicy, trustRootConfig);
            }

            // The constructor rejects null globalBusinessUnit, teamName and applicationName, so
            // the builder must set all three even though it has no defaults for them.
            return new X509FederationClient(endpoint,
                    x509CertificateChainSupplier, x509CertificateChainReloader, sessionKeySupplier,
                    federationHttpClient, oboHttpClient, expirationBufferInSeconds,
                    purpose, globalBusinessUnit, teamName, applicationName);
        }

        /**
         * Figures out the authservice endpoint
         *
         * Cases:
         * 1. If the endpoint is overidden, use it
         * 2. If the builder is being used to construct a client for the service enclave Auth Service
         * 3. If the region is set
         * @return the endpoint to be hit
         */
        private String getAuthServiceEndpoint() {
            // A service-enclave client needs an availability domain, because the substrate domain
            // name is looked up from it. Verify throws VerifyException when this fails.
            Verify.verify(!isServiceEnclave || availabilityDomain != null,
                    "Service Enclave customers must specify the AD in which the service is run in or use an endpoint override");
            // this is to make sure the 3 modes of creating the endpoints are mutually exclusive.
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
            Verify.verify(numberEndpointOverridesSet == 1,
                    "Only 1 endpoint overridecan be set. " +
                    "ie) you cannot set an override endpoint and that it is in the Service Enclave " +
                    "or specify a region. These 3 are mutually exclusive.");
            // After the check exactly one branch below can match, so the order of these branches
            // does not decide which source wins.
            if (StringUtils.isNotBlank(authServiceEndpoint)) {
                return authServiceEndpoint;
            }
            if (isServiceEnclave) {
                final Optional<String> substrateEndpoint =
                        EndpointUtils.getSubstrateDomainName(availabilityDomain);
                if (substrateEndpoint.isPresent()) {
                    return SERVICE_ENCLAVE_HTTPS_AUTH_PREFIX + substrateEndpoint.get();
                }
                throw new IllegalStateException("No endpoint found for availabilityDomain: " +
                        availabilityDomain.getName());
            }
            if (region != null) {
                // SEA gets a fixed host instead of a looked-up public domain name.
                if (region.equals(Region.SEA)) {
                    return "https://auth.r1.oracleiaas.com";
                } else {
                    final Optional<String> publicEndpoints =
                            EndpointUtils.getPublicDomainName(region);
                    if (publicEndpoints.isPresent()) {
                        return OVERLAY_HTTPS_AUTH_PREFIX + publicEndpoints.get();
                    }
                }
            }
            // Reached when a region has no public domain name in EndpointUtils.
            throw new IllegalStateException("Couldn't find a valid endpoint for this builder.");
        }
    }

    /**
     * @return An {@link X509FederationClient.Builder}.
     */
    public static Builder builder() {
        return new Builder();
    }

    private X509FederationClient(String federationEndpoint,
                                 X509CertificateChainSupplier x509CertificateChainSupplier,
                                 X509CertificateChainReloader x509CertificateChainReloader,
                                 SessionKeySupplier sessionKeySupplier,
                                 HttpClient<X509FederationRequest, SecurityToken> federationHttpClient,
                                 HttpClient<OnBehalfOfRequest, SecurityToken> oboHttpClient,
                                 int expirationBufferInSeconds,
                                 X509FederationRequest.Purpose purpose,
                                 String globalBusinessUnit,
                                 String teamName,
                                 String applicationName) {
        // A blank-but-nonempty string passes here, yet the builder never produces one, because it
        // only uses an override that is not blank.
        Verify.verify(StringUtils.isNotEmpty(federationEndpoint));
        this.x509CertificateChainSupplier = Preconditions.checkNotNull(x509CertificateChainSupplier);
        // The reloader alone is optional. The other collaborators and the User-Agent parts fail
        // fast with NullPointerException.
        this.x509CertificateChainReloader = x509CertificateChainReloader;
        this.sessionKeySupplier = Preconditions.checkNotNull(sessionKeySupplier);
        this.federationHttpClient = Preconditions.checkNotNull(federationHttpClient);
        this.oboHttpClient = Preconditions.checkNotNull(oboHttpClient);
        this.globalBusinessUnit = Preconditions.checkNotNull(globalBusinessUnit);
        this.teamName = Preconditions.checkNotNull(teamName);
        this.applicationName = Preconditions.checkNotNull(applicationName);
        try {
            // Both URIs hang off base + "/v1", giving base/v1/x509 and base/v1/obo. A base without
            // a scheme is not absolute and is rejected here.
            URI endpoint = new URI(federationEndpoint + "/v1");
            if (!endpoint.isAbsolute()) {
                throw new IllegalArgumentException(
                        String.format("STS URI '%s' must be absolute.", endpoint));
            }
            this.federationEndpoint = new URI(endpoint + "/x509");
            this.oboEndpoint = new URI(endpoint + "/obo");
        } catch (URISyntaxException e) {
            log.error("Couldn't construct URI", e);
            // The checked syntax error becomes an unchecked exception, so a malformed endpoint
            // fails construction.
            throw new RuntimeException("Couldn't construct URI from: " + federationEndpoint);
        }
        this.expirationBufferInSeconds = expirationBufferInSeconds;
        // A null purpose falls back to DEFAULT.
        this.purpose = purpose == null ? X509FederationRequest.Purpose.DEFAULT : purpose;
    }

    /**
     * Looks up the tenant in the certificate subject: first an OU value keyed by the OPC tenant
     * claim, then an O value keyed by the OPC identity claim. Returns null when neither matches or
     * the certificate cannot be encoded; that error is only logged at info.
     */
    private String parseTenantId(X509CertificateAndRsaPrivateKey certAndKey) {
        Verify.verifyNotNull(certAndKey, "Certificate cannot be null");
        X509Certificate cert = certAndKey.getX509Certificate();
        Verify.verifyNotNull(cert, "Certificate cannot be null");
        try {
            final X500Name x500Name = new JcaX509CertificateHolder(cert).getSubject();
            String id = parseValue(AuthUtils.getX509CertificateValues(x500Name, BCStyle.OU),
                    ClaimType.OPC_TENANT.value());
            if (StringUtils.isNotEmpty(id)) {
                return id;
            }
            return parseValue(AuthUtils.getX509CertificateValues(x500Name, BCStyle.O),
                    ClaimType.OPC_IDENTITY.value());
        } catch (CertificateEncodingException ex) {
            log.info(ex.getMessage());
            return null;
        }
    }

    /**
     * The first entry that starts with the key wins, and it yields the text between its first and
     * second colon. For example, "key:abc:def" gives "abc". An entry with no colon is passed over,
     * and no match returns null.
     */
    private String parseValue(List<String> list, String key) {
        for (final String keyValuePair : list) {
            if (keyValuePair.startsWith(key)) {
                String[] mapArr = keyValuePair.split(":");
                if (mapArr.length > 1) {
                    return mapArr[1];
                }
            }
        }
        return null;
    }

    /**
     * Gets signed headers for x509 federation request
     * - the signing key id comes from the x509 certificate.
     * - the body hash comes from the serialized request.
     * - the body includes intermediates and the host cert.
     *
     * @param leafCertificate leaf certificate
     * @param request x509 federation request
     * @return A map from request headers
     */
    private Map<String, String> getSignedHeaders(X509CertificateAndRsaPrivateKey leafCertificate,
                                                 X509FederationRequest request) {

        try {
            // tenancy-id/fed-x509/leaf-cert-fingerprint
            tenantId = StringUtils.isEmpty(tenantId) ?
                    parseTenantId(x509CertificateChainSupplier.get().get(0)) : tenantId;
            // For tenant T and leaf fingerprint F, the key id is "T/fed-x509/F".
            String keyId = String.format("%s/fed-x509/%s",
                    tenantId,
                    AuthUtils.getFingerPrint(leafCertificate.getX509Certificate()));

            // The UTF-8 bytes of the request's JSON form are what the signer receives as the body,
            // so the signature covers the request content.
            final byte[] hash = Constants.OBJECT_MAPPER.writeValueAsString(request).getBytes(Charsets.UTF_8);
            // Signed with the leaf certificate's private key, for a POST to the federation URI
            // with no extra headers to sign.
            final Map<String, String> signedHeaders =
                    new RequestSignerImpl(leafCertificate)
                        .signRequest(keyId, federationEndpoint, "POST", ImmutableMap.of(), hash);
            // Added to the returned map after signing, so it is not among the headers the signer
            // covered.
            signedHeaders.put("User-Agent", globalBusinessUnit + "/" + applicationName + "/" + teamName);
            return signedHeaders;
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * Gets signed headers for obo federation request
     *
     * @param request the obo request object
     * @return A map from request headers
     * @throws AuthServerUnavailableException if STS fails to get the security token
     */
    private Map<String, String> getSignedHeadersForOboRequest(OnBehalfOfRequest request) throws AuthServerUnavailableException {
        try {
            // The key id carries the cached security token. Fetching it can trigger a full
            // federation refresh first, which is where AuthServerUnavailableException can come
            // from.
            String keyId = "ST$" + getSecurityToken();

            final byte[] hash = Constants.OBJECT_MAPPER.writeValueAsString(request).getBytes(Constants.UTF8);
            // Signed with the session key. This matches because getSecurityToken only returns a
            // token whose JWK claim equals the session public key, or one just fetched for the
            // freshly refreshed keys.
            final Map<String, String> signedHeaders =
                    new RequestSignerImpl(sessionKeySupplier)
                            .signRequest(keyId, oboEndpoint, "POST", ImmutableMap.of(), hash);

            // As for federation requests, this header is added after signing.
            signedHeaders.put("User-Agent", globalBusinessUnit + "/" + applicationName + "/" + teamName);
            return signedHeaders;
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * Get the SecurityToken received from STS
     *
     * @return security token
     * @throws AuthServerUnavailableException if the call to STS failed
     */
    private String getSecurityTokenFromServer() throws AuthServerUnavailableException {
        log.info("Getting security token from the auth service at '{}'", federationEndpoint);
        // The session key must already exist; getSecurityToken calls refreshKeys before coming
        // here.
        final Optional<RSAPublicKey> publicKey = sessionKeySupplier.getPublicKey();
        if (!publicKey.isPresent()) {
            log.error("Session public key is not present");
            throw new IllegalArgumentException("Session public key is not present");
        }

        // required for signing cannot be null.
        final List<X509CertificateAndRsaPrivateKey> certificates = x509CertificateChainSupplier.get();
        if (certificates.isEmpty()) {
            log.error("Leaf certificate is not present");
            throw new IllegalArgumentException("Leaf certificate is not present");
        }

        final X509CertificateAndRsaPrivateKey leafCertificate = certificates.get(0);
        if (!leafCertificate.getRsaPrivateKey().isPresent()) {
            log.error("Leaf certificate's private key is not present");
            throw new IllegalArgumentException("Leaf certificate's private key is not present");
        }

        // Every certificate in the chain is checked for expiry before any network call.
        certificates.stream().forEach(c -> AuthUtils.validateExpiration(c.getX509Certificate()));

        try {
            Set<String> intermediateStrings;
            // optional, but if supplied then must be a sequence
            if (certificates.size() > 1) {
                log.info("Intermediate certificate(s) were supplied");
                // The set holds each Base64-encoded intermediate once.
                final Set<String> intermediates = new ConcurrentSkipListSet<>();
                certificates.stream().skip(1).forEach(x509CertificateAndRsaPrivateKey -> {
                    try {
                        intermediates.add(Base64.getEncoder().encodeToString(
                                x509CertificateAndRsaPrivateKey.getX509Certificate().getEncoded()));
                    } catch (CertificateEncodingException e) {
                        log.error("Failed to get encoded x509 certificate");
                        // Rethrown unchecked because a checked exception cannot leave the forEach
                        // lambda.
                        throw new IllegalArgumentException("Failed to get encoded x509 certificate", e);
                    }
                });
                intermediateStrings = intermediates;
            } else {
                intermediateStrings = Collections.emptySet();
            }

            // The request carries the session public key, the leaf certificate, the intermediates
            // and the purpose, all Base64-encoded where they are keys or certificates.
            final X509FederationRequest federationRequest = new X509FederationRequest(
                    Base64.getEncoder().encodeToString(publicKey.get().getEncoded()),
                    Base64.getEncoder().encodeToString(leafCertificate.getX509Certificate().getEncoded()),
                    intermediateStrings,
                    purpose);

            // The signed headers are computed from the same request object that is sent as the
            // body.
            final SecurityToken securityToken = federationHttpClient.getResponse(federationEndpoint,
                    HttpClient.RequestType.POST,
                    Optional.of(federationRequest),
                    Optional.of(getSignedHeaders(leafCertificate, federationRequest)));
            return securityToken.getToken();
        } catch (CertificateException e) {
            log.info("Failed to get encoded x509 certificate");
            throw new IllegalArgumentException("Failed to get encoded x509 certificate", e);
        } catch (HttpResponseException e) {
            // The helper gets first chance to turn the HTTP error into its own exception. If it
            // returns instead of throwing, a generic RuntimeException follows.
            AuthUtils.processAuthServerException(e);
            throw new RuntimeException("Failed to get security token from the auth server for unknown reason");
        } catch (IOException e) {
            // Transport failures that are not HTTP error responses become
            // AuthServerUnavailableException.
            throw new AuthServerUnavailableException("Error happened calling the auth service", e);
        }
    }

    /**
     * Tests whether the given public keys are equal
     *
     * @param a first RSA public key
     * @param b second RSA public key
     * @return whether the given public keys are equal
     */
    private boolean isEqualPublicKey(RSAPublicKey a, RSAPublicKey b) {
        // Both keys must be present; a null key throws instead of returning false.
        if (a == null || b == null) {
            throw new IllegalArgumentException("Public key cannot be null");
        }
        // Keys are equal only when their encoded forms match byte for byte.
        return Arrays.equals(a.getEncoded(), b.getEncoded());
    }

    /**
     * Tests whether the security token is valid.
     *
     * The token is valid if it is not expired or about to expire, and it
     * contains the right JWK.
     * @return whether the security token is valid
     */
    private boolean isSecurityTokenValid(String token) {
        // Covers the first call, when no token has been fetched yet, and the "" left after a
        // failed refresh.
        if (StringUtils.isEmpty(token)) {
            log.debug("Security token is not valid.");
            return false;
        }
        try {
            final JWT jwt = JWT_PARSER.parse(token);
            final Claims claims = jwt.getClaims();
            final Optional<Date> exp = claims.getExpiration();
            if (!exp.isPresent()) {
                // A token without an expiry claim is never trusted, which forces a new one.
                return false;
            }
            // Treat the token as expired once it is within the expiration buffer of its actual expiry.
            final Calendar safeExpirationTime = Calendar.getInstance();
            // With a buffer of 5 and the time now at 12:00:00, the cutoff is 12:00:05. An expiry
            // of 12:00:05 or earlier is rejected, while 12:00:06 passes.
            safeExpirationTime.add(Calendar.SECOND, expirationBufferInSeconds);
            if (!exp.get().after(safeExpirationTime.getTime())) {
                return false;
            }
            log.debug("Security token is not expired");

            final Optional<String> jwk = claims.getClaim(ClaimType.JWK.value());
            if (!jwk.isPresent()) {
                return false;
            }

            // The JWK claim is JSON for the public key the token was issued for.
            final Optional<RSAPublicKey> jwkRsa = JWKs.toPublicKeyFromJson(jwk.get());
            // Only allow valid token whose public key matches with the public key.
            if (!jwkRsa.isPresent() ||
                    !isEqualPublicKey(jwkRsa.get(), sessionKeySupplier.getPublicKey().get())) {
                return false;
            }


            log.debug("Security token is still valid. Public key matches with the JWK.");
            return true;
        } catch (JWTParseException e) {
            log.error("JWT parsing failed");
            return false;
        }
    }

    /**
     * Gets a valid security token string by either returning the cached result if it already exists and not expiring soon,
     * or recompute a new token.
     *
     * @return a valid security token
     */
    @Override
    public String getSecurityToken() throws AuthServerUnavailableException {
        boolean certificatesUpdated = false;
        // The reloader is asked on every call. A reported update forces a new token even when the
        // cached one is still valid.
        if (x509CertificateChainReloader != null && x509CertificateChainReloader.checkForUpdatedCertificates()) {
            log.info("Certificates are updated");
            certificatesUpdated = true;
        }
        // The field is read once into a local, so the fast path returns the same value it checked.
        final String token = securityToken;
        if (certificatesUpdated || !isSecurityTokenValid(token)) {
            // Checked again under the lock, so threads that all saw an invalid token make a single
            // server call. Those that arrive later return the token the first thread stored.
            synchronized (this) {
                if (certificatesUpdated || !isSecurityTokenValid(securityToken)) {
                    try {
                        log.debug("Refreshing session keys.");
                        // Keys are refreshed before the federation call, so the new token is bound
                        // to the new session public key.
                        sessionKeySupplier.refreshKeys();
                        securityToken = getSecurityTokenFromServer();
                        return securityToken;
                    } catch (Exception e) {
                        // After a certificate update, a failed fetch leaves "" cached, so the next
                        // call tries again even if the reloader reports no new change.
                        if (certificatesUpdated) {
                            securityToken = "";
                        }
                        // The try block throws only AuthServerUnavailableException and unchecked
                        // exceptions, so rethrowing the caught Exception fits the method's throws
                        // clause.
                        throw e;
                    }
                } else {
                    return securityToken;
                }
            }
        } else {
            return token;
        }
    }

    @Override
    public String getOboToken(final Principal userPrincipal, final Principal servicePrincipal,
                              final String targetServiceName, final Duration expiration)
            throws AuthServerUnavailableException {
        // A single name must not be null or empty, and is wrapped in a one-element set.
        Verify.verify(StringUtils.isNotEmpty(targetServiceName));
        return getOboToken(userPrincipal, servicePrincipal, ImmutableSet.of(targetServiceName), expiration);
    }

    @Override
    public String getOboToken(final Principal userPrincipal, final Principal servicePrincipal,
                              final Set<String> targetServiceNames, final Duration expiration)
            throws AuthServerUnavailableException {
        // OBO requests always send an empty set of delegate groups.
        return getOboOrDelegationToken(userPrincipal, servicePrincipal, expiration, targetServiceNames,
                ImmutableSet.of(), OnBehalfOfRequest.RequestType.OBO);
    }

    @Override
    public String getDelegationToken(final Principal userPrincipal, final Principal servicePrincipal,
                                     final Set<String> targetServiceNames, final Set<String> delegateGroups,
                                     final Duration expiration)
            throws AuthServerUnavailableException {
        // Delegate groups must not be null; the target names are checked in the shared method.
        Verify.verify(delegateGroups != null, "Delegate groups is null");
        return getOboOrDelegationToken(userPrincipal, servicePrincipal, expiration, targetServiceNames, delegateGroups,
                OnBehalfOfRequest.RequestType.DELEGATION);
    }

    private String getOboOrDelegationToken(final Principal primaryPrincipal, final Principal servicePrincipal,
                                           final Duration expiration, final Set<String> targetServiceNames,
                                           final Set<String> delegateGroups,
                                           final OnBehalfOfRequest.RequestType requestType)
            throws AuthServerUnavailableException {
        // A null primary principal fails with VerifyException.
        Verify.verify(primaryPrincipal != null);
        // Null or empty target names are rejected before any request is built.
        if (targetServiceNames == null || targetServiceNames.size() == 0) {
            throw new IllegalArgumentException("Target service names is null or empty");
        }

        String oboToken = null;
        // Gets the request headers from principal
        Principal caller = primaryPrincipal;    // If we have a user, the primary principal is always the caller
        if (servicePrincipal != null) {
            caller = servicePrincipal;          // Service principal is the caller
            if (log.isDebugEnabled()) {
                log.debug("Caller principal is of type '{}'", caller.getType().value());
                log.debug("Requesting obo token on behalf of principal '{}'", primaryPrincipal);
            }

            // The service principal may carry an OBO token as a header claim. It is required
            // unless the service principal equals the primary one. For example, a service acting
            // for a different user without that claim is rejected, while a service acting for
            // itself proceeds with a null OBO token.
            Optional<String> oboClaim = servicePrincipal.getClaimValue("h_opc-obo-token");
            if (!oboClaim.isPresent() && !servicePrincipal.equals(primaryPrincipal)) {
                // throw exception if oboToken is not present and the primary principal and service principal are different
                throw new IllegalArgumentException("Service principal does not have an obo token as a signed header");
            }

            if (oboClaim.isPresent()) {
                oboToken = oboClaim.get();
            }
        }

        // The caller's header claims go into the request. The primary principal appears only when
        // it is also the caller.
        final OnBehalfOfRequest request = OnBehalfOfRequest.builder()
                .requestHeaders(getRequestHeaders(caller))
                .oboToken(oboToken) // oboToken is mandatory if the principal is a service with obo token.
                .targetServiceNames(targetServiceNames)
                .delegateGroups(delegateGroups)
                .expiration(expiration)
                .requestType(requestType)
                .build();

        log.info("Making obo/delegation request of type '{}' for target services '{}'", requestType,
                targetServiceNames);
        try {
            // Building the signed headers may first refresh the security token through
            // getSecurityToken.
            final SecurityToken securityToken = oboHttpClient.getResponse(
                    oboEndpoint,
                    HttpClient.RequestType.POST,
                    Optional.of(request),
                    Optional.of(getSignedHeadersForOboRequest(request)));

            return securityToken.getToken();
        } catch (HttpResponseException e) {
            // Handled as in the federation path: the helper may throw its own exception, and
            // otherwise a generic RuntimeException is thrown.
            AuthUtils.processAuthServerException(e);
            throw new RuntimeException("Failed to get OBO/delegation from the auth server for unknown reason");
        } catch (IOException e) {
            throw new AuthServerUnavailableException("Error happened calling the auth service", e);
        } catch (AuthClientException e) {
            // Client errors are passed through unchanged, instead of being caught by any broader
            // handler.
            throw e;
        }
    }

    /**
     * Keeps only claims whose issuer is "h", matched without regard to case, and removes every
     * "h_" from the key, so "h_opc-obo-token" becomes "opc-obo-token". Each value becomes a
     * one-element list, and a later claim with the same cleaned key replaces an earlier one.
     */
    private static Map<String, List<String>> getRequestHeaders(Principal principal) {
        final Map<String, List<String>> headerMap = new HashMap<>();
        principal.getClaims().stream().forEach(claim -> {
            if (claim.getIssuer() != null && claim.getIssuer().equalsIgnoreCase("h")) {
                headerMap.put(claim.getKey().replace("h_", ""), Arrays.asList(claim.getValue()));
            }
        });
        return headerMap;
    }
}
