/*
 * Describes an HTTPS proxy by URI and optional credentials. A mutable Builder collects the values
 * through chained setters, and build() copies them into an instance whose fields are final. Both
 * the generated toString and the Builder's own toString leave the password out of their text.
 */
package com.oracle.pic.commons.client.proxy;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Traffic Proxy configurations for client-side HTTPS calls.
 */

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type"
)
@EqualsAndHashCode
@ToString(exclude = "proxyPassword")
public final class ClientProxyConfig {
    // Proxy URI for HTTPS protocol in the format of <host[:port]>
    @JsonProperty
    @Getter
    private final String proxyUri;
    // Username needed for proxy connections that require authentication
    @JsonProperty
    @Getter
    private final String proxyUsername;
    // Password needed for proxy connections that require authentication
    @JsonProperty
    @Getter
    private final String proxyPassword;


    /**
     * This constructor is package-private, so code outside the package creates instances through
     * builder(). No value is checked, so any field may be null.
     */
    ClientProxyConfig(
            String proxyUri,
            String proxyUsername,
            String proxyPassword) {
        this.proxyUri = proxyUri;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter returns this same Builder for chaining, and a field that is never set stays
     * null. Each call to build() makes a new config from the current values.
     */
    public static class Builder {
        private String proxyUri;
        private String proxyUsername;
        private String proxyPassword;

        Builder() {
        }

        @JsonProperty
        public Builder proxyUri(String proxyUri) {
            this.proxyUri = proxyUri;
            return this;
        }

        @JsonProperty
        public Builder proxyUsername(String proxyUsername) {
            this.proxyUsername = proxyUsername;
            return this;
        }

        @JsonProperty
        public Builder proxyPassword(String proxyPassword) {
            this.proxyPassword = proxyPassword;
            return this;
        }

        public ClientProxyConfig build() {
            return new ClientProxyConfig(proxyUri, proxyUsername, proxyPassword);
        }

        @Override
        public String toString() {
            // Prints **** when a password is set and null when none is set, so the password itself
            // never appears in the output.
            return "ClientProxyConfig.Builder(proxyUri=" + proxyUri + ", proxyUsername=" + proxyUsername
                    + ", proxyPassword=" + (proxyPassword == null ? null : "****") + ")";
        }
    }
}
