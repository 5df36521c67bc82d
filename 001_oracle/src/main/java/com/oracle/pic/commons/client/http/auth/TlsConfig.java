package com.oracle.pic.commons.client.http.auth;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.annotation.Nullable;

import lombok.NonNull;

/**
 * Holds configuration for a client to talk to a server with TLS or mutual TLS from the client.
 */
@JsonDeserialize(builder = TlsConfig.Builder.class)
@lombok.Builder(builderClassName = "Builder")
@lombok.Value
@lombok.EqualsAndHashCode
@lombok.ToString
public class TlsConfig {

    /**
     * Environment variable holding the path of the CA bundle.
     */
    private static final String ENV_VAR_CA_KEY = "TLS_CA_PEM_PATH";

    /**
     * Path to client's certificate file
     */
    @Nullable
    @JsonProperty
    private final String clientCertificatePath;

    /**
     * Path to client's intermediate certificate file
     */
    @Nullable
    @JsonProperty
    private final String clientIntermediateCertificatePath;

    /**
     * Path to the private key for the client's certificate
     */
    @Nullable
    @JsonProperty
    private final String privateKeyPath;

    /**
     * The passphrase to the private key, if encrypted
     */
    @Nullable
    @JsonProperty
    private final char[] privateKeyPassphrase;

    /**
     * Path to a concatenated chain of PEM files that specifies which CAs are trusted to sign the server's certificate.
     */
    @JsonProperty
    @NonNull
    private final String caBundle;


    /**
     * Returns a TlsConfig object which is constructed from env variables.
     * Only the path for the caBundle file is taken from the environment; no mTLS settings are.
     *
     * @return constructed TLSConfig
     */
    public static TlsConfig fromEnvironmentVariables() {
        // If TLS_CA_PEM_PATH is unset, build() fails the @NonNull check on caBundle, so check
        // isTlsTrustConfiguredThroughEnvVars() first.
        String serverCaPemPathEnvVar = System.getenv(ENV_VAR_CA_KEY);
        return TlsConfig.builder()
                .caBundle(serverCaPemPathEnvVar)
                .build();
    }

    public static boolean isTlsTrustConfiguredThroughEnvVars() {
        return System.getenv(ENV_VAR_CA_KEY) != null;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

    }
}
