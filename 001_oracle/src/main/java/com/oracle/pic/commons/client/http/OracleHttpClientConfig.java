package com.oracle.pic.commons.client.http;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.pic.commons.client.authentication.ClientAuthenticationConfig;
import com.oracle.pic.commons.client.authentication.CompositeClientAuthenticationConfig;
import com.oracle.pic.commons.client.authentication.HardCodedAuthenticationConfig;
import com.oracle.pic.commons.client.http.auth.BearerTokenClientAuthenticationConfig;
import com.oracle.pic.commons.client.http.auth.TlsConfig;
import com.oracle.pic.commons.client.https.ClientBuilderConfig;
import com.oracle.pic.commons.client.proxy.ClientProxyConfig;
import com.oracle.pic.commons.client.retry.RetryConfig;
import com.oracle.pic.commons.pki.PkiCertificateProvider;
import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;

import javax.net.ssl.HostnameVerifier;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Jackson builds instances through the Builder below, so JSON input gets the same defaults as code
 * that calls builder() directly.
 */
@Value
@Builder(toBuilder = true, builderClassName = "Builder")
@JsonDeserialize(builder = OracleHttpClientConfig.Builder.class)
public class OracleHttpClientConfig {

    /**
     * 20 * 1000 ms is 20 seconds, used for both the connect and the read timeout.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT_IN_MILLIS = 20 * 1000;
    public static final int DEFAULT_READ_TIMEOUT_IN_MILLIS = 20 * 1000;

    /**
     * Only defaultConfig applies this value; builder() alone leaves asyncThreadPoolSize at 0.
     */
    private static final int DEFAULT_ASYNC_THREAD_POOL_SIZE = 2;

    /**
     * Stores the connection timeout configuration of the client. If the client is unable to connect to the server
     * within the configured time, a connection timeout will be thrown.
     */
    @JsonProperty
    private final int connectTimeoutInMilliseconds;

    /**
     * Stores the read timeout configuration of the client. If the client is unable to read data from the server within
     * the configured time, a read timeout will be thrown.
     */
    @JsonProperty
    private final int readTimeoutInMilliseconds;

    /**
     * authenticationConfig takes care of developing all the needed headers for a given service.
     */
    @JsonProperty
    private final ClientAuthenticationConfig authenticationConfig;

    /**
     * The proxy config to route HTTP traffic through an HTTP proxy host.
     */
    @JsonProperty
    private final ClientProxyConfig proxyConfig;

    /**
     * Configuration that influences the construction of the HttpClient.
     */
    @JsonProperty
    private final ClientBuilderConfig clientBuilderConfig;

    /**
     * Dynamic SSL Context Provider config. Holds paths where the client cert, key and intermediate cert
     * files are present, or a PKI certificate provider.
     */
    @JsonProperty
    private final DynamicSslContextProviderConfig dynamicSslContextProviderConfig;

    /**
     * The (mutual) TLS config
     */
    @JsonProperty
    private final TlsConfig tlsConfig;

    /**
     * The bearer token client authentication config
     */
    @JsonProperty
    private final BearerTokenClientAuthenticationConfig bearerTokenConfig;

    /**
     * The endpoint of the service.
     */
    @JsonProperty
    private final String endpoint;

    /**
     * The thread pool size for async requests.
     */
    @JsonProperty
    private final int asyncThreadPoolSize;

    /**
     * The retry configuration. This may be null.
     */
    @JsonProperty
    private final RetryConfig retryConfig;

    /**
     * Disables removing the Content-Length header when its value is 0.
     */
    @JsonProperty
    private final Boolean disableRemovingContentLengthHeaderWhenItsValueIsZero;

    /**
     * Custom host name verifier.
     */
    @JsonProperty
    private final HostnameVerifier hostnameVerifier;

    public static OracleHttpClientConfig defaultConfig(@NonNull String endpoint) {
        return OracleHttpClientConfig.builder()
                .authenticationConfig(CompositeClientAuthenticationConfig.builder()
                        .config(new HardCodedAuthenticationConfig())
                        .build())
                .endpoint(endpoint)
                .connectTimeoutInMilliseconds(DEFAULT_CONNECT_TIMEOUT_IN_MILLIS)
                .readTimeoutInMilliseconds(DEFAULT_READ_TIMEOUT_IN_MILLIS)
                .asyncThreadPoolSize(DEFAULT_ASYNC_THREAD_POOL_SIZE)
                .retryConfig(RetryConfig.builder().build())
                .build();
    }

    /**
     * With an empty prefix, JSON property names bind to builder methods that have the same names
     * as the fields.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        // Timeouts used when the builder doesn't set them
        int connectTimeoutInMilliseconds = DEFAULT_CONNECT_TIMEOUT_IN_MILLIS;
        int readTimeoutInMilliseconds = DEFAULT_READ_TIMEOUT_IN_MILLIS;
        /**
         * Declared here so the methods below can assign it. The Lombok setter writes this same
         * field, so whichever call comes last wins.
         */
        private DynamicSslContextProviderConfig dynamicSslContextProviderConfig;

        /**
         * Sets the dynamic SSL context provider config from the paths of the given TLS config; a null TLS config
         * leaves it unchanged.
         */
        public Builder dynamicSslContextProviderConfigFromTlsConfig(final TlsConfig tlsConfig) {
            if (tlsConfig != null) {
                // Replaces any value set earlier, either through the setter or the PKI method. It
                // copies only the paths and CA bundle and leaves the tlsConfig field unset.
                dynamicSslContextProviderConfig = new DynamicSslContextProviderConfig(
                        tlsConfig.getClientCertificatePath(),
                        tlsConfig.getPrivateKeyPath(),
                        tlsConfig.getClientIntermediateCertificatePath(),
                        tlsConfig.getCaBundle());
            }
            return this;
        }

        public Builder dynamicSslContextProviderConfigUsingPkiCertificateProvider(
                final PkiCertificateProvider certificateProvider, final String caBundlePath) {
            // Replaces any earlier value. The provider and path are passed on without any null
            // check here.
            dynamicSslContextProviderConfig = new DynamicSslContextProviderConfig(certificateProvider,
                    caBundlePath);
            return this;
        }
    }
}
