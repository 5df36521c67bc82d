/*
 * Fetches an RSA public key by key id from the auth service's token key endpoint and parses the
 * JSON body as a JWK. The constructor fixes the base URL, a retrying HTTPS client and optional
 * request signing, and passes the auth service key cache limits to CachingKeySupplier. loadValue
 * then appends "/" plus the key id to the base path, signs the request when a
 * ServiceAuthenticationClient is configured, times the call and converts the response. HTTP error
 * statuses go to AuthUtils.processAuthServerException, and other I/O failures become
 * AuthServerUnavailableException.
 */
package com.oracle.pic.identity.authentication.key;

import com.google.api.client.http.HttpResponseException;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.oracle.pic.commons.http.HttpClient;
import com.oracle.pic.commons.http.HttpRetryPolicy;
import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;
import com.oracle.pic.identity.authentication.AuthUtils;
import com.oracle.pic.identity.authentication.AuthenticatorConfig;
import com.oracle.pic.identity.authentication.Constants;
import com.oracle.pic.identity.authentication.ServiceAuthenticationClient;
import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;
import com.oracle.pic.identity.authentication.http.RetryableHttpsClientWithDynamicTrustStore;
import com.oracle.pic.identity.authentication.key.jwk.JWKs;
import com.oracle.pic.identity.authentication.metrics.AuthMetrics;
import com.oracle.pic.identity.authentication.metrics.AuthMetricsTimer;
import com.oracle.pic.identity.authentication.metrics.NoopAuthMetricsImpl;
import com.oracle.pic.identity.authentication.signedRequest.KeyIdType;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieve a public key from the auth service specified in the configuration
 */
@ParametersAreNonnullByDefault
public class TokenKeyServiceRSAPublicKeySupplier extends CachingKeySupplier<RSAPublicKey> {
    private static final Logger log = LoggerFactory.getLogger(TokenKeyServiceRSAPublicKeySupplier.class);

    /**
     * Base URL made of the configured key service URI with its path replaced by the token key
     * path; each lookup adds "/" plus the key id to it.
     */
    private final URI keyServiceUrl;
    private final HttpClient<Void, String> httpClient;
    /**
     * Null when no signing client is configured, in which case requests go out with no extra
     * headers.
     */
    private final ServiceAuthenticationClient serviceAuthenticationClient;
    private final AuthMetrics authMetrics;

    /**
     * Uses a no-op metrics implementation, so calls are still timed but nothing is recorded.
     */
    TokenKeyServiceRSAPublicKeySupplier(AuthenticatorConfig config) {
        this(config, new NoopAuthMetricsImpl());
    }

    TokenKeyServiceRSAPublicKeySupplier(AuthenticatorConfig config, AuthMetrics authMetrics) {
        // Cache size, refresh and expiry come from the auth service key cache settings, kept apart
        // from the user key cache settings.
        super(config.getAuthServiceKeyCacheMaximumSize(), config.getAuthServiceKeyCacheRefresh(), config.getAuthServiceKeyCacheExpire());
        this.keyServiceUrl = createKeyServiceUrl(config);
        // A randomization factor of 0.0 removes jitter, so the waits between retries follow only
        // from the initial backoff and the multiplier, within the configured elapsed-time and
        // duration limits.
        HttpRetryPolicy httpRetryPolicy = HttpRetryPolicy.builder()
                .initialBackOff(config.getKeyRetrievalInitialBackOffInterval())
                .maxElapsedTime(config.getKeyRetrievalMaxElapsedTime())
                .multiplier(config.getMultiplier())
                .timeOut(config.getKeyRetrievalMaxDuration())
                .randomizationFactor(0.0)
                .multiplier(config.getMultiplier())
                .build();
        // With no root cert path, null is passed in place of a trust store config; otherwise the
        // root cert at that path is used, checked as Constants.DEFAULT_ROOT_CERT_CHECK sets.
        this.httpClient = new RetryableHttpsClientWithDynamicTrustStore<>(String.class,
                httpRetryPolicy,
                config.getRootCertPath() == null ? null :
                        new DynamicSslContextProviderConfig(null,
                                null,
                                null,
                                config.getRootCertPath(),
                                Constants.DEFAULT_ROOT_CERT_CHECK));
        this.serviceAuthenticationClient = config.getServiceAuthenticationClient();
        this.authMetrics = authMetrics;
    }

    /**
     * setPath replaces any path already in the key service URI rather than adding to it. A syntax
     * error is wrapped unchecked, so a bad URI fails construction.
     */
    private static URI createKeyServiceUrl(AuthenticatorConfig config) {
        try {
            return new URIBuilder(config.getKeyServiceUri())
                    .setPath(config.getTokenKeyPath())
                    .build();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    @Nonnull
    @Override
    public Optional<RSAPublicKey> loadValue(@Nonnull String keyId) throws AuthServerUnavailableException {
        try {
            // This check sits inside the try, but its IllegalArgumentException matches none of the
            // catches below and reaches the caller unchanged.
            Preconditions.checkArgument(keyId != null, "keyId must not be null");
            // Example: a base path of "/keys" and a key id of "k1" give "/keys/k1".
            final URI fullKeyServiceUri = new URIBuilder(keyServiceUrl)
                    .setPath(keyServiceUrl.getPath() + "/" + keyId)
                    .build();

            Map<String, String> headers = ImmutableMap.of();
            if (serviceAuthenticationClient != null) {
                // If using authentication library outside of service enclave, then the serviceAuthenticationClient exists.
                log.info("Getting signed headers to make auth-service call from outside service enclave");
                // Signing has to follow URI construction because the signature covers the exact
                // method and full URI being requested.
                headers = serviceAuthenticationClient.getSignedRequestHeaders("GET", fullKeyServiceUri, ImmutableMap.of(), null);
            }

            log.debug("Attempting to get key '{}' from '{}'", keyId, fullKeyServiceUri);
            String publicKey;
            // try-with-resources closes the timer even when the request throws, so failed calls
            // are timed too; the timer is tagged with the URL path only.
            try (AuthMetricsTimer authMetricsTimer = new AuthMetricsTimer(authMetrics, fullKeyServiceUri.toURL().getPath())) {
                publicKey = httpClient.getResponse(fullKeyServiceUri, HttpClient.RequestType.GET, Optional.empty(), Optional.of(headers));
            }
            log.debug("De-serializing jwk from response");
            // Whether the Optional holds a key is decided by the JWK parser.
            return JWKs.toPublicKeyFromJson(publicKey);
        } catch (HttpResponseException ex) {
            log.info("Encountered HttpResponseException getting keyId '{}'", keyId);
            // The response's opc-request-id is logged so the failed call can be matched to the
            // server's records.
            if (ex.getHeaders().containsKey("opc-request-id")) {
                log.info("Response opc-request-id '{}'", ex.getHeaders().getHeaderStringValues("opc-request-id"));
            }
            switch (ex.getStatusCode()) {
                case 404:
                    log.info("Did not find key with id : '{}'", keyId);
                    // A 404 for an id that still fits a known KeyIdType format is logged as a
                    // warning about a possible forged token, not just a missing key.
                    Optional<KeyIdType> keyIdType = KeyIdType.forKeyId(keyId);
                    if (keyIdType.isPresent()) {
                        log.warn("Key id matches type '{}'. Someone is trying to forge a token. Key id '{}'", keyIdType.get().name(), keyId);
                    }
                    break;
                default:
                    break;
            }
            // processAuthServerException turns the status into an exception; the RuntimeException
            // below runs only if that method returns.
            AuthUtils.processAuthServerException(ex);
            throw new RuntimeException("Failed to get key from the auth server for unknown reason");
        } catch (URISyntaxException e) {
            log.error("Got exception trying to get key for keyId '{}': {}", keyId, e.getMessage());
            throw new RuntimeException(e);
        } catch (IOException e) {
            log.error("IOException happened calling auth service. {}", e.getMessage());
            // Network and read failures, other than HTTP error statuses, are reported as the auth
            // server being unavailable.
            throw new AuthServerUnavailableException(e);
        }
    }
}
