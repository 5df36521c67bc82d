package com.oracle.pic.identity.authentication;

import com.oracle.pic.commons.http.HttpRetryPolicy;
import com.oracle.pic.identity.authentication.key.KeySupplier;
import com.oracle.pic.identity.authentication.offline.OfflineIdentitySupplier;

import java.net.URI;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticates signed requests and tokens.
 *
 * Unless an offline identity document is configured, either a key service url or a
 * {@link com.oracle.pic.identity.authentication.key.KeySupplier} has to be specified.
 * If both are specified, the supplied key is used.
 * <p>
 * Example way to use this client:
 * <pre>
 * {@code
 * // create an instance
 * AuthenticatorClient authenticatorClient = new AuthenticatorClient.Builder()
 *                             .keyServiceUrl(URI.create(keyServiceUrl))
 *                             .build();
 *
 * // authenticate
 * SecurityContext context = authenticatorClient.authenticate(method, uri, headers, computedBodySHA256);
 *}
 *</pre>
 */
@ParametersAreNonnullByDefault
public abstract class AuthenticatorClient {

    /**
     * Authenticates a request.
     *
     * @param method HTTP method
     * @param requestUri The URI of the incoming request
     * @param headers a map of the header and its value
     * @param computedBodySHA256 computed body sha for the request
     * @return the SecurityContext
     */
    @Nonnull
    public abstract SecurityContext authenticate(
            String method,
            URI requestUri,
            Map<String, List<String>> headers,
            Optional<String> computedBodySHA256);

    /**
     * Intended only for Casper; validates the signed headers against the Casper header validator.
     * @param method HTTP method
     * @param requestUri The URI of the incoming request
     * @param headers a map of the header and its value
     * @param computedBodySHA256 computed body sha for the request
     * @return the SecurityContext
     */
    @Nonnull
    public abstract SecurityContext authenticateCasper(
            String method,
            URI requestUri,
            Map<String, List<String>> headers,
            Optional<String> computedBodySHA256);

    /**
     * Authenticates an obo token.
     *
     * @param token obo token
     * @return the SecurityContext
     */
    public abstract SecurityContext authenticateOboToken(String token);

    /**
     * Close this client.
     */
    public abstract void close();

    /**
     * Builder for AuthenticatorClient
     */
    public static class Builder {

        /**
         * Only used by build() to note when both a key service url and a key supplier are given.
         */
        private static final Logger log = LoggerFactory.getLogger(Builder.class);

        /**
         * Retry defaults are read once, when the class loads, from the shared default retry
         * policy. build() uses them for any retry setting left unset.
         */
        private static final Duration DEFAULT_INITIAL_BACK_OFF = HttpRetryPolicy.DEFAULT_RETRY_POLICY
                .getInitialBackOff();
        private static final Duration DEFAULT_MAX_DURATION = HttpRetryPolicy.DEFAULT_RETRY_POLICY.getTimeOut();
        private static final Duration DEFAULT_MAX_ELAPSED_TIME = HttpRetryPolicy.DEFAULT_RETRY_POLICY
                .getMaxElapsedTime();
        private static final double DEFAULT_MULTIPLIER = HttpRetryPolicy.DEFAULT_RETRY_POLICY.getMultiplier();

        // Default user key cache settings
        private static final Long DEFAULT_USER_KEY_CACHE_MAXIMUM_SIZE = 1000L;
        /**
         * Defaults keep refresh (1 minute) below expire (10 minutes), so the check in build()
         * passes when nothing is set.
         */
        private static final Duration DEFAULT_USER_KEY_CACHE_REFRESH = Duration.ofMinutes(1);
        private static final Duration DEFAULT_USER_KEY_CACHE_EXPIRE = Duration.ofMinutes(10);

        // Default auth service key cache settings
        private static final Long DEFAULT_AUTH_SERVICE_KEY_CACHE_MAXIMUM_SIZE = 10L;
        /**
         * Defaults keep refresh (1 minute) below expire (30 minutes), so the check in build()
         * passes when nothing is set.
         */
        private static final Duration DEFAULT_AUTH_SERVICE_KEY_CACHE_REFRESH = Duration.ofMinutes(1);
        private static final Duration DEFAULT_AUTH_SERVICE_KEY_CACHE_EXPIRE = Duration.ofMinutes(30);

        /**
         * An empty Optional means "not set". build() swaps in the default or null at that point.
         */
        private Optional<KeySupplier<RSAPublicKey>> keySupplier = Optional.empty();
        private Optional<URI> keyServiceUrl = Optional.empty();

        private Optional<Duration> maxDuration = Optional.empty();
        private Optional<Duration> initialBackOff = Optional.empty();
        private Optional<Duration> maxElapsedTime = Optional.empty();
        private Optional<Double> multiplier = Optional.empty();

        private boolean directX509CertificateAuthenticationEnabled = false;
        /**
         * A plain nullable field, not an Optional. When it is non-null, build() skips the check
         * that a key service url or key supplier is present.
         */
        private OfflineIdentitySupplier offlineIdentitySupplier;
        private Optional<ServiceAuthenticationClient> serviceAuthenticationClient = Optional.empty();

        private Optional<Long> userKeyCacheMaximumSize = Optional.empty();
        private Optional<Duration> userKeyCacheRefresh = Optional.empty();
        private Optional<Duration> userKeyCacheExpire = Optional.empty();
        private Optional<Long> authServiceKeyCacheMaximumSize = Optional.empty();
        private Optional<Duration> authServiceKeyCacheRefresh = Optional.empty();
        private Optional<Duration> authServiceKeyCacheExpire = Optional.empty();
        private Optional<String> rootCertPath = Optional.empty();

        /**
         * Either this or {@link #keySupplier(KeySupplier)}, or {@link #offlineDocument(OfflineIdentitySupplier)} is required
         *
         * @param keyServiceUrl the keyServiceUrl to set
         * @return the builder itself
         */
        public Builder keyServiceUrl(URI keyServiceUrl) {
            // Uses ofNullable, so passing null clears an earlier url instead of failing.
            this.keyServiceUrl = Optional.ofNullable(keyServiceUrl);
            return this;
        }

        /**
         * @param serviceAuthenticationClient the serviceAuthenticationClient to set
         * @return the builder itself
         */
        public Builder serviceAuthenticationClient(ServiceAuthenticationClient serviceAuthenticationClient) {
            // Passing null clears an earlier client; the built config then returns null for it.
            this.serviceAuthenticationClient = Optional.ofNullable(serviceAuthenticationClient);
            return this;
        }

        /**
         * Used to read keys from any local cache if you have one.
         *
         * @param keySupplier the keySupplier to set
         * @return the builder itself
         */
        public Builder keySupplier(KeySupplier<RSAPublicKey> keySupplier) {
            // Passing null clears an earlier supplier.
            this.keySupplier = Optional.ofNullable(keySupplier);
            return this;
        }

        /**
         * @param maxDuration the maxDuration to set
         * @return the builder
         */
        public Builder keyRetrievalMaxDuration(Duration maxDuration) {
            // Uses Optional.of, so a null argument throws NullPointerException right away. The
            // same applies to the other Duration, Long and String setters below.
            this.maxDuration = Optional.of(maxDuration);
            return this;
        }

        /**
         * @param initialBackOff the initialBackOff to set
         * @return the builder
         */
        public Builder keyRetrievalInitialBackOff(Duration initialBackOff) {
            this.initialBackOff = Optional.of(initialBackOff);
            return this;
        }

        /**
         * @param maxElapsedTime the maxElapsedTime to set
         * @return the builder
         */
        public Builder keyRetrievalMaxElapsedTime(Duration maxElapsedTime) {
            this.maxElapsedTime = Optional.of(maxElapsedTime);
            return this;
        }

        /**
         * @param multiplier the multiplier to set
         * @return the builder
         */
        public Builder multiplier(double multiplier) {
            // The primitive argument is boxed and can never be null.
            this.multiplier = Optional.of(multiplier);
            return this;
        }

        /**
         * Set the offline identity document if you are not able to talk to the KeyService.
         * @param offlineIdentitySupplier the provider that will return the offline identity document
         * @return the builder itself
         */
        public Builder offlineDocument(OfflineIdentitySupplier offlineIdentitySupplier) {
            // The last call wins; passing null turns offline mode off again.
            this.offlineIdentitySupplier = offlineIdentitySupplier;
            return this;
        }

        /**
         * Enables the mechanism to verify signed requests with x.509 certificates attached to them.
         * Disabled by default.
         * @return the builder itself
         */
        public Builder enableDirectX509CertificateAuthentication() {
            // This builder has no way to turn the flag off again once it is on.
            directX509CertificateAuthenticationEnabled = true;
            return this;
        }

        /**
         * Sets the maximum size of user key cache.
         *
         * @param userKeyCacheMaximumSize maximum size of user key cache
         * @return the builder itself
         */
        public Builder userKeyCacheMaximumSize(Long userKeyCacheMaximumSize) {
            this.userKeyCacheMaximumSize = Optional.of(userKeyCacheMaximumSize);
            return this;
        }

        /**
         * Sets the duration that determines when the cached user keys should be refreshed.
         *
         * @param userKeyCacheRefresh duration after which user keys in cache should be refreshed
         * @return the builder itself
         */
        public Builder userKeyCacheRefresh(Duration userKeyCacheRefresh) {
            this.userKeyCacheRefresh = Optional.of(userKeyCacheRefresh);
            return this;
        }

        /**
         * Sets the duration that defines how long to cache user keys for.
         *
         * @param userKeyCacheExpire duration after which user keys in cache should expire
         * @return the builder itself
         */
        public Builder userKeyCacheExpire(Duration userKeyCacheExpire) {
            this.userKeyCacheExpire = Optional.of(userKeyCacheExpire);
            return this;
        }

        /**
         * Sets the maximum size of auth service key cache.
         *
         * @param authServiceKeyCacheMaximumSize maximum size of auth service key cache
         * @return the builder itself
         */
        public Builder authServiceKeyCacheMaximumSize(Long authServiceKeyCacheMaximumSize) {
            this.authServiceKeyCacheMaximumSize = Optional.of(authServiceKeyCacheMaximumSize);
            return this;
        }

        /**
         * Sets the duration that determines when the cached auth service keys should be refreshed.
         *
         * @param authServiceKeyCacheRefresh duration after which auth service keys in cache should be refreshed
         * @return the builder itself
         */
        public Builder authServiceKeyCacheRefresh(Duration authServiceKeyCacheRefresh) {
            this.authServiceKeyCacheRefresh = Optional.of(authServiceKeyCacheRefresh);
            return this;
        }

        /**
         * Sets the duration that defines how long to cache auth service keys for.
         *
         * @param authServiceKeyCacheExpire duration after which auth service keys in cache should expire
         * @return the builder itself
         */
        public Builder authServiceKeyCacheExpire(Duration authServiceKeyCacheExpire) {
            this.authServiceKeyCacheExpire = Optional.of(authServiceKeyCacheExpire);
            return this;
        }

        /**
         * Sets the path for the root cert.
         *
         * @param rootCertPath the path for root cert
         * @return the builder
         */
        public Builder rootCertPath(String rootCertPath) {
            // Optional.of rejects null. To get the default path back, build from a new builder.
            this.rootCertPath = Optional.of(rootCertPath);
            return this;
        }

        /**
         * build an AuthenticatorClient based on specified configuration.
         *
         * @return a {@link AuthenticatorClient}
         */
        public AuthenticatorClient build() {

            // wire up configuration so that it can be used elsewhere in the implementation
            final Duration maxDuration = this.maxDuration.orElse(DEFAULT_MAX_DURATION);
            final Duration initialBackOff = this.initialBackOff.orElse(DEFAULT_INITIAL_BACK_OFF);
            final Duration maxElapsedTime = this.maxElapsedTime.orElse(DEFAULT_MAX_ELAPSED_TIME);
            final double multiplier = this.multiplier.orElse(DEFAULT_MULTIPLIER);
            final URI keyServiceUrl = this.keyServiceUrl.orElse(null);
            final Optional<KeySupplier<RSAPublicKey>> keySupplier = this.keySupplier;
            final OfflineIdentitySupplier offlineIdentitySupplier =
                    this.offlineIdentitySupplier;
            final ServiceAuthenticationClient serviceAuthenticationClient =
                    this.serviceAuthenticationClient.orElse(null);
            final long userKeyCacheMaximumSize =
                    this.userKeyCacheMaximumSize.orElse(DEFAULT_USER_KEY_CACHE_MAXIMUM_SIZE);
            final Duration userKeyCacheRefresh =
                    this.userKeyCacheRefresh.orElse(DEFAULT_USER_KEY_CACHE_REFRESH);
            final Duration userKeyCacheExpire =
                    this.userKeyCacheExpire.orElse(DEFAULT_USER_KEY_CACHE_EXPIRE);
            // The check runs only when the cache is enabled (size > 0). Equal durations pass,
            // because only refresh > expire fails. Example: refresh 15m with expire 10m and the
            // default size of 1000 throws. The message reports whole seconds only.
            if (userKeyCacheMaximumSize > 0 && userKeyCacheRefresh.compareTo(userKeyCacheExpire) > 0) {
                throw new IllegalStateException(String.format("User public key cache refresh duration (%d seconds) " +
                                "cannot be more than expiration duration (%d seconds).",
                        userKeyCacheRefresh.getSeconds(), userKeyCacheExpire.getSeconds()));
            }
            final long authServiceKeyCacheMaximumSize =
                    this.authServiceKeyCacheMaximumSize.orElse(DEFAULT_AUTH_SERVICE_KEY_CACHE_MAXIMUM_SIZE);
            final Duration authServiceKeyCacheRefresh =
                    this.authServiceKeyCacheRefresh.orElse(DEFAULT_AUTH_SERVICE_KEY_CACHE_REFRESH);
            final Duration authServiceKeyCacheExpire =
                    this.authServiceKeyCacheExpire.orElse(DEFAULT_AUTH_SERVICE_KEY_CACHE_EXPIRE);
            // Default CA bundle path, used when rootCertPath() was never called.
            final String rootCertPath = this.rootCertPath.orElse("/etc/oci-pki/ca-bundle.pem");
            // Same rule as the user key cache. A size of 0 or below skips the refresh/expire check
            // entirely.
            if (authServiceKeyCacheMaximumSize > 0 && authServiceKeyCacheRefresh.compareTo(authServiceKeyCacheExpire) > 0) {
                throw new IllegalStateException(String.format("Auth service public key cache refresh duration (%d seconds) " +
                                "cannot be more than expiration duration (%d seconds).",
                        authServiceKeyCacheRefresh.getSeconds(), authServiceKeyCacheExpire.getSeconds()));
            }

            // verify configuration
            if (offlineIdentitySupplier == null) {
                // Without an offline document, at least one key source is required. With one, both
                // key sources may be absent.
                if (keyServiceUrl == null && !keySupplier.isPresent()) {
                    throw new IllegalStateException("Either key service url or a key supplier has to be specified");
                }

                // Both sources set is not an error. It is only logged, and the config passes on
                // both the url and the supplier.
                if (keyServiceUrl != null && keySupplier.isPresent()) {
                    log.info("Both key service url and key supplier have been specified. The supplied key will be used.");
                }
            }
            // All values are copied into final locals before the anonymous config captures them.
            // Builder calls made after build() therefore do not change a client that is already
            // built.
            final boolean directX509CertificateAuthenticationEnabled =
                    this.directX509CertificateAuthenticationEnabled;
            return new AuthenticatorClientImpl(new AuthenticatorConfig() {
                @Override
                public URI getKeyServiceUri() {
                    // Throws on use instead of returning null. With a key supplier only or
                    // offline-only, build() succeeds, and this fails only if something asks for
                    // the url.
                    if (keyServiceUrl == null) {
                        throw new IllegalStateException("Accessing key service url when it is not configured.");
                    }
                    return keyServiceUrl;
                }

                @Override
                public Optional<KeySupplier<RSAPublicKey>> getKeySupplier() {
                    return keySupplier;
                }

                @Override
                public Duration getKeyRetrievalMaxDuration() {
                    return maxDuration;
                }

                @Override
                public Duration getKeyRetrievalInitialBackOffInterval() {
                    return initialBackOff;
                }

                @Override
                public Duration getKeyRetrievalMaxElapsedTime() {
                    return maxElapsedTime;
                }

                @Override
                public double getMultiplier() {
                    return multiplier;
                }

                @Override
                public OfflineIdentitySupplier getOfflineIdentityDocument() {
                    // Returns null when no offline document was configured.
                    return offlineIdentitySupplier;
                }

                @Override
                public ServiceAuthenticationClient getServiceAuthenticationClient() {
                    // Returns null when no service authentication client was set.
                    return serviceAuthenticationClient;
                }

                @Override
                public boolean isDirectX509CertificateAuthenticationEnabled() {
                    return directX509CertificateAuthenticationEnabled;
                }

                @Override
                public long getUserKeyCacheMaximumSize() {
                    return userKeyCacheMaximumSize;
                }

                @Override
                public Duration getUserKeyCacheRefresh() {
                    return userKeyCacheRefresh;
                }

                @Override
                public Duration getUserKeyCacheExpire() {
                    return userKeyCacheExpire;
                }

                @Override
                public long getAuthServiceKeyCacheMaximumSize() {
                    return authServiceKeyCacheMaximumSize;
                }

                @Override
                public Duration getAuthServiceKeyCacheRefresh() {
                    return authServiceKeyCacheRefresh;
                }

                @Override
                public Duration getAuthServiceKeyCacheExpire() {
                    return authServiceKeyCacheExpire;
                }

                @Override
                public String getRootCertPath() {
                    return rootCertPath;
                }
            });
        }
    }
}
