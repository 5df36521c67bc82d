/*
 * Immutable settings for an HTTP client: timeouts, proxy, dynamic SSL and static TLS sources,
 * bearer-token auth, endpoint, async thread count, retry policy, a Content-Length toggle and a
 * hostname verifier. Instances come from the Lombok builder, which Jackson also uses for
 * deserialization, or from defaultConfig for a given endpoint, and toBuilder gives an editable
 * copy. toPublicSdkConfiguration maps the timeouts, thread count and retry settings onto the
 * public SDK ClientConfiguration. OracleHttpClientConfigConfigurator reads the remaining fields
 * through their getters.
 */
package com.oracle.bmc.internal.client.http;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.auth.bearer.BearerTokenClientAuthenticationConfig;
import com.oracle.bmc.auth.tls.TlsConfig;
import com.oracle.bmc.internal.client.proxy.ClientProxyConfig;
import com.oracle.bmc.internal.client.retry.CustomRetryCondition;
import com.oracle.bmc.internal.client.retry.RetryConfig;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.waiter.ExponentialBackoffDelayStrategy;
import com.oracle.bmc.waiter.MaxAttemptsTerminationStrategy;
import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;

import javax.net.ssl.HostnameVerifier;

import lombok.NonNull;
import lombok.Value;

/**
 * Configuration class for the OracleHttpClient.
 */
@Value
@lombok.Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = OracleHttpClientConfig.Builder.class)
public class OracleHttpClientConfig {
    /**
     * Defaults of 20000 ms (20 seconds), used by defaultConfig and also as the builder's starting
     * values, so a builder that never sets them still gets them.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT_IN_MILLIS = 20000;
    public static final int DEFAULT_READ_TIMEOUT_IN_MILLIS = 20000;

    /**
     * Only defaultConfig applies this value; a config made directly through the builder without
     * asyncThreadPoolSize gets 0.
     */
    private static final int DEFAULT_ASYNC_THREAD_POOL_SIZE = 2;

    @JsonProperty
    private final int connectTimeoutInMilliseconds;
    @JsonProperty
    private final int readTimeoutInMilliseconds;
    @JsonProperty
    private final ClientProxyConfig proxyConfig;
    @JsonProperty
    private final DynamicSslContextProviderConfig dynamicSslContextProviderConfig;
    @JsonProperty
    private final TlsConfig tlsConfig;
    @JsonProperty
    private final BearerTokenClientAuthenticationConfig bearerTokenConfig;
    @JsonProperty
    private final String endpoint;
    @JsonProperty
    private final int asyncThreadPoolSize;
    @JsonProperty
    private final RetryConfig retryConfig;
    /**
     * Boxed so that unset (null) is distinct from false; the configurator treats null like false
     * and keeps removing zero-valued Content-Length headers.
     */
    @JsonProperty
    private final Boolean disableRemovingContentLengthHeaderWhenItsValueIsZero;
    /**
     * Handed straight to ClientBuilder.hostnameVerifier by the configurator, including when it is
     * null.
     */
    @JsonProperty
    private final HostnameVerifier hostnameVerifier;

    /**
     * Generate the default configuration for the given endpoint.
     * @param endpoint URL
     * @return default config
     */
    public static OracleHttpClientConfig defaultConfig(@NonNull String endpoint) {
        // Sets both timeouts explicitly and attaches an all-default RetryConfig, so configs made
        // here always take the retry-strategy branch in toPublicSdkConfiguration.
        return OracleHttpClientConfig.builder()
                .endpoint(endpoint)
                .connectTimeoutInMilliseconds(DEFAULT_CONNECT_TIMEOUT_IN_MILLIS)
                .readTimeoutInMilliseconds(DEFAULT_READ_TIMEOUT_IN_MILLIS)
                .asyncThreadPoolSize(DEFAULT_ASYNC_THREAD_POOL_SIZE)
                .retryConfig(RetryConfig.builder().build())
                .build();
    }

    /**
     * Copies only connect timeout, read timeout and async thread count, one-to-one; proxy, TLS,
     * bearer token, endpoint and hostname verifier are not carried over.
     */
    public ClientConfiguration toPublicSdkConfiguration() {
        final ClientConfiguration.ClientConfigurationBuilder builder =
                ClientConfiguration.builder()
                        .connectionTimeoutMillis(getConnectTimeoutInMilliseconds())
                        .readTimeoutMillis(getReadTimeoutInMilliseconds())
                        .maxAsyncThreads(getAsyncThreadPoolSize());

        RetryConfiguration.Builder retryBuilder = RetryConfiguration.builder();
        // The retry condition is installed even when retryConfig is null, in which case it is
        // constructed with null.
        retryBuilder.retryCondition(new CustomRetryCondition(retryConfig));

        // Termination and delay strategies are set only when a retryConfig exists; otherwise the
        // RetryConfiguration builder's own defaults stay in place. The maxRetries value is passed
        // unchanged as the attempt limit, and maxRetryDelayInMs as the backoff cap.
        if (retryConfig != null) {
            retryBuilder.terminationStrategy(
                    new MaxAttemptsTerminationStrategy(retryConfig.getMaxRetries()));
            retryBuilder.delayStrategy(
                    new ExponentialBackoffDelayStrategy(retryConfig.getMaxRetryDelayInMs()));
        }

        builder.retryConfiguration(retryBuilder.build());

        return builder.build();
    }

    /**
     * An empty prefix makes Jackson call builder methods named exactly like the JSON properties,
     * such as endpoint(...) rather than withEndpoint(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Initializers on these builder fields become the builder's starting values; Lombok
         * generates the rest of this class around them.
         */
        int connectTimeoutInMilliseconds = DEFAULT_CONNECT_TIMEOUT_IN_MILLIS;
        int readTimeoutInMilliseconds = DEFAULT_READ_TIMEOUT_IN_MILLIS;

        private DynamicSslContextProviderConfig dynamicSslContextProviderConfig;

        /**
         * Sets the DynamicSslContextProviderConfig from the paths of the given TlsConfig, if it
         * is not null.
         */
        public Builder dynamicSslContextProviderConfigFromTlsConfig(TlsConfig tlsConfig) {
            // A null tlsConfig leaves any earlier dynamicSslContextProviderConfig untouched
            // instead of clearing it.
            if (tlsConfig != null) {
                // Passes the four TlsConfig values in this order: client certificate path, private
                // key path, intermediate certificate path, CA bundle. The builder's tlsConfig
                // field itself is not set by this call.
                this.dynamicSslContextProviderConfig =
                        new DynamicSslContextProviderConfig(
                                tlsConfig.getClientCertificatePath(),
                                tlsConfig.getPrivateKeyPath(),
                                tlsConfig.getClientIntermediateCertificatePath(),
                                tlsConfig.getCaBundle());
            }
            return this;
        }
    }

    /**
     * Lists every field through its getter, so nested configs and the hostname verifier appear
     * through their own toString.
     */
    @Override
    public String toString() {
        return "OracleHttpClientConfig(connectTimeoutInMilliseconds="
                + getConnectTimeoutInMilliseconds()
                + ", readTimeoutInMilliseconds="
                + getReadTimeoutInMilliseconds()
                + ", proxyConfig="
                + getProxyConfig()
                + ", dynamicSslContextProviderConfig="
                + getDynamicSslContextProviderConfig()
                + ", tlsConfig="
                + getTlsConfig()
                + ", bearerTokenConfig="
                + getBearerTokenConfig()
                + ", endpoint="
                + getEndpoint()
                + ", asyncThreadPoolSize="
                + getAsyncThreadPoolSize()
                + ", retryConfig="
                + getRetryConfig()
                + ", disableRemovingContentLengthHeaderWhenItsValueIsZero="
                + getDisableRemovingContentLengthHeaderWhenItsValueIsZero()
                + ", hostnameVerifier="
                + getHostnameVerifier()
                + ")";
    }
}
