/*
 * Holds the immutable settings for an HTTP client: timeouts, endpoint, authentication, proxy, TLS
 * and dynamic SSL context, retry, async pool size and related hooks. Lombok generates getters, a
 * builder and toBuilder. Jackson deserializes through that builder using setter names without a
 * prefix, so JSON fields map straight to the property names. defaultConfig fills in a baseline,
 * and the hand-written Builder part adds timeout defaults and two ways to derive the dynamic SSL
 * context configuration.
 */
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
import com.oracle.pic.commons.ssl.DynamicSslContextProvider;
import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;

import java.util.function.BiConsumer;

import javax.net.ssl.HostnameVerifier;

import lombok.NonNull;
import lombok.Value;

@Value
@lombok.Builder(toBuilder = true, builderClassName = "Builder")
@JsonDeserialize(builder = OracleHttpClientConfig.Builder.class)
public class OracleHttpClientConfig {

    /**
     * 20 * 1000 is 20,000 ms, that is 20 seconds; the builder also starts from these two values.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT_IN_MILLIS = 20 * 1000;
    public static final int DEFAULT_READ_TIMEOUT_IN_MILLIS = 20 * 1000;
    /**
     * Unlike the timeouts, the builder has no default for the pool size, so builder().build()
     * yields 0 and only defaultConfig sets 2.
     */
    private static final int DEFAULT_ASYNC_THREAD_POOL_SIZE = 2;

    @JsonProperty
    private final int connectTimeoutInMilliseconds;
    @JsonProperty
    private final int readTimeoutInMilliseconds;
    @JsonProperty
    private final ClientAuthenticationConfig authenticationConfig;
    @JsonProperty
    private final ClientProxyConfig proxyConfig;
    @JsonProperty
    private final ClientBuilderConfig clientBuilderConfig;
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
     * A Boolean rather than a boolean, so an unset value stays null and is distinct from false.
     */
    @JsonProperty
    private final Boolean disableRemovingContentLengthHeaderWhenItsValueIsZero;
    @JsonProperty
    private final HostnameVerifier hostnameVerifier;
    @JsonProperty
    private final BiConsumer<DynamicSslContextProvider, Object> sslContextGcCallback;

    /**
     * Defaults should be pretty much good. Override if necessary
     * @param endpoint The endpoint to be called by this client: Never <code>null</code>.
     */
    public static OracleHttpClientConfig defaultConfig(@NonNull String endpoint) {
        // Proxy, TLS, bearer token and dynamic SSL settings stay null here; the @NonNull parameter
        // makes a null endpoint throw NullPointerException before anything is built.
        return OracleHttpClientConfig.builder()
                .authenticationConfig(
                        CompositeClientAuthenticationConfig.builder()
                                .config(new HardCodedAuthenticationConfig())
                                .build()
                )
                .endpoint(endpoint)
                .connectTimeoutInMilliseconds(DEFAULT_CONNECT_TIMEOUT_IN_MILLIS)
                .readTimeoutInMilliseconds(DEFAULT_READ_TIMEOUT_IN_MILLIS)
                .asyncThreadPoolSize(DEFAULT_ASYNC_THREAD_POOL_SIZE)
                .retryConfig(RetryConfig.builder().build())
                .build();
    }

    @JsonPOJOBuilder(withPrefix = "")
    @SuppressWarnings("checkstyle:hideutilityclassconstructor")
    public static class Builder {
        // Fields declared here keep their default values; Lombok generates the rest of the builder.
        int connectTimeoutInMilliseconds = OracleHttpClientConfig.DEFAULT_CONNECT_TIMEOUT_IN_MILLIS;
        int readTimeoutInMilliseconds = OracleHttpClientConfig.DEFAULT_READ_TIMEOUT_IN_MILLIS;
        /**
         * Declared here so the two methods below can assign it; the generated setter of the same
         * name writes the same field, so whichever call comes last wins.
         */
        private DynamicSslContextProviderConfig dynamicSslContextProviderConfig;

        /**
         * Takes all the Ssl certificates and keys paths from an existing TlsConfig and creates a
         * DynamicSslContextProviderConfig object that uses them.
         */
        public Builder dynamicSslContextProviderConfigFromTlsConfig(TlsConfig tlsConfig) {
            // A null TlsConfig leaves any earlier value in place; this method never sets the
            // tlsConfig field itself.
            if (tlsConfig != null) {
                this.dynamicSslContextProviderConfig = new DynamicSslContextProviderConfig(tlsConfig.getClientCertificatePath(),
                        tlsConfig.getPrivateKeyPath(),
                        tlsConfig.getClientIntermediateCertificatePath(),
                        tlsConfig.getCaBundle());
            }
            return this;
        }

        public Builder dynamicSslContextProviderConfigUsingPkiCertificateProvider(PkiCertificateProvider certificateProvider, String caBundlePath) {
            // Certificates come from the given provider rather than from fixed file paths, with
            // caBundlePath passed alongside.
            this.dynamicSslContextProviderConfig = new DynamicSslContextProviderConfig(certificateProvider, caBundlePath);
            return this;
        }
    }

}
