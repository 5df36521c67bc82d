/*
 * Fetches a user's RSA public key by key id from the auth service's user key endpoint, where the
 * body is a PEM-encoded X.509 public key. The constructor sets up the base URL, a retrying HTTPS
 * client, optional request signing and the user key cache limits passed to CachingKeySupplier.
 * loadValue builds the per-key URL, signs it when needed, times the call, checks the body is not
 * blank, reads the PEM block and builds the key with the JCA RSA KeyFactory. HTTP error statuses
 * go to AuthUtils.processAuthServerException, I/O failures become AuthServerUnavailableException,
 * and a body with no PEM block becomes AuthClientBadRequestException.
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
import com.oracle.pic.identity.authentication.error.AuthClientBadRequestException;
import com.oracle.pic.identity.authentication.error.AuthServerBadDataException;
import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;
import com.oracle.pic.identity.authentication.http.RetryableHttpsClientWithDynamicTrustStore;
import com.oracle.pic.identity.authentication.metrics.AuthMetrics;
import com.oracle.pic.identity.authentication.metrics.AuthMetricsTimer;
import com.oracle.pic.identity.authentication.metrics.NoopAuthMetricsImpl;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.http.client.utils.URIBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KeySupplier implementation that talks to public key service in auth service.
 *
 */
@ParametersAreNonnullByDefault
public class UserKeyServiceRSAPublicKeySupplier extends CachingKeySupplier<RSAPublicKey> {
    private static final Logger log = LoggerFactory.getLogger(UserKeyServiceRSAPublicKeySupplier.class);

    /**
     * Base URL: the key service URI with its path replaced by the user key path; lookups add "/"
     * plus the key id.
     */
    private final URI keyServiceUrl;
    private final HttpClient<Void, String> httpClient;
    /**
     * Null when no signing client is configured; requests are then sent with an empty header map.
     */
    private final ServiceAuthenticationClient serviceAuthenticationClient;
    private final AuthMetrics authMetrics;

    UserKeyServiceRSAPublicKeySupplier(AuthenticatorConfig config) {
        this(config, new NoopAuthMetricsImpl());
    }

    UserKeyServiceRSAPublicKeySupplier(AuthenticatorConfig config, AuthMetrics authMetrics) {
        // Uses the user key cache settings, separate from the token key cache.
        super(config.getUserKeyCacheMaximumSize(), config.getUserKeyCacheRefresh(), config.getUserKeyCacheExpire());
        this.keyServiceUrl = createKeyServiceUrl(config);
        // Zero randomization makes retry waits depend only on the initial backoff and the
        // multiplier, within the elapsed-time and duration limits.
        HttpRetryPolicy httpRetryPolicy = HttpRetryPolicy.builder()
                .initialBackOff(config.getKeyRetrievalInitialBackOffInterval())
                .maxElapsedTime(config.getKeyRetrievalMaxElapsedTime())
                .timeOut(config.getKeyRetrievalMaxDuration())
                .randomizationFactor(0.0)
                .multiplier(config.getMultiplier())
                .build();

        // A null root cert path passes null in place of a trust store config; otherwise the root
        // cert at that path is used.
        this.httpClient = new RetryableHttpsClientWithDynamicTrustStore<>(String.class,
                httpRetryPolicy,
                config.getRootCertPath() == null ? null :
                        new DynamicSslContextProviderConfig(null,
                                null,
                                null,
                                config.getRootCertPath(),
                                Constants.DEFAULT_ROOT_CERT_CHECK)
                );
        this.serviceAuthenticationClient = config.getServiceAuthenticationClient();
        this.authMetrics = authMetrics;
    }

    /**
     * setPath replaces any path in the configured URI; a syntax error is wrapped unchecked so
     * construction fails at once.
     */
    private URI createKeyServiceUrl(AuthenticatorConfig config) {
        try {
            return new URIBuilder(config.getKeyServiceUri())
                    .setPath(config.getUserKeyPath())
                    .build();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    @Nonnull
    @Override
    public Optional<RSAPublicKey> loadValue(@Nonnull String keyId) throws AuthServerUnavailableException {
        try {
            // Inside the try, but IllegalArgumentException is caught by none of the handlers below
            // and goes to the caller as is.
            Preconditions.checkArgument(keyId != null, "keyId must not be null");
            // Example: base path "/users/keys" and key id "k1" give "/users/keys/k1".
            final URI fullKeyServiceUri = new URIBuilder(keyServiceUrl)
                    .setPath(keyServiceUrl.getPath() + "/" + keyId)
                    .build();
            log.debug("Attempting to get key with keyId '{}' from '{}'", keyId, fullKeyServiceUri);

            Map<String, String> headers = ImmutableMap.of();
            if (serviceAuthenticationClient != null) {
                // If using authentication library outside of service enclave, then the serviceAuthenticationClient exists.
                log.info("Getting signed headers to make auth-service call from outside service enclave");
                // The signature covers the final URI, so signing must happen after the URI is
                // built.
                headers = serviceAuthenticationClient.getSignedRequestHeaders("GET", fullKeyServiceUri, ImmutableMap.of(), null);
            }

            String publicKeyPem;
            // The timer closes even when the request throws, so failed calls are timed as well.
            try (AuthMetricsTimer timer = new AuthMetricsTimer(authMetrics, fullKeyServiceUri.toURL().getPath())) {
                publicKeyPem = httpClient.getResponse(fullKeyServiceUri,
                        HttpClient.RequestType.GET, Optional.empty(), Optional.of(headers));
            }

            // A null, empty or whitespace-only body fails with IllegalArgumentException, which is
            // not turned into an auth exception here.
            Preconditions.checkArgument(publicKeyPem != null && !publicKeyPem.trim().isEmpty(),
                    "Received invalid key from Key Service for keyId : '%s'", keyId);
            log.debug("Got public key for keyId '{}'", keyId);
            // Convert public key into java RSAPublicKey
            PemReader pemReader = new PemReader(new StringReader(publicKeyPem));
            // readPemObject returns null when the text holds no PEM block, for example raw base64
            // with no BEGIN/END lines.
            PemObject pemObject = pemReader.readPemObject();
            if (pemObject == null) {
                String message = "Invalid key '" + publicKeyPem + "' received from Key Service for keyID '" +
                        keyId + "' ";
                log.error(message);
                // Caught lower in this method and rethrown as AuthClientBadRequestException.
                throw new AuthServerBadDataException(message);
            }
            // The decoded PEM content is read as a DER X.509 SubjectPublicKeyInfo, which
            // X509EncodedKeySpec expects.
            byte[] publicKeyBytes = pemObject.getContent();
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            return Optional.of((RSAPublicKey) keyFactory.generatePublic(publicKeySpec));
        } catch (HttpResponseException ex) {
            switch (ex.getStatusCode()) {
                case 404:
                    log.error("Did not find key with id : '{}'", keyId);
                    break;
                default:
                    log.error("HttpResponseException when getting keyId '{}': {}", keyId, ex.getMessage());
                    break;
            }
            // Maps the status to an exception; the RuntimeException that follows runs only if this
            // method returns.
            AuthUtils.processAuthServerException(ex);
            throw new RuntimeException("Failed to get key from the auth server for unknown reason");
        } catch (InvalidKeySpecException | NoSuchAlgorithmException | URISyntaxException e) {
            log.info("Got exception trying to get key for keyId '{}': {}", keyId, e.getMessage());
            throw new RuntimeException(e);
        } catch (IOException e) {
            // Network and read failures are reported as the auth server being unavailable, which
            // keeps them apart from bad key data.
            log.error("IOException happened calling auth service. {}", e.getMessage());
            throw new AuthServerUnavailableException(e);
        } catch (AuthServerBadDataException e) {
            throw new AuthClientBadRequestException(e);
        }
    }
}
