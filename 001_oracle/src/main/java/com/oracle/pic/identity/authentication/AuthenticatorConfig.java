/*
 * Describes, as getters, everything an authenticator needs to fetch and cache public keys and to
 * check signatures. The key source, retry timing, cache sizes and lifetimes, and root certificate
 * path are left to implementations. Only the key-service paths and the per-method signed-header
 * requirements have defaults. The header requirements are derived from the lists in Constants, so
 * a change there changes what every default validator demands.
 */
package com.oracle.pic.identity.authentication;

import com.oracle.pic.identity.authentication.key.KeySupplier;
import com.oracle.pic.identity.authentication.offline.OfflineIdentitySupplier;
import com.oracle.pic.identity.authentication.signedRequest.HeadersExist;

import java.net.URI;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Settings of request authentication: where public keys come from (a key supplier or the key
 * service), how key lookups are retried and cached, and which headers signatures must cover.
 */
public interface AuthenticatorConfig {

    URI getKeyServiceUri();

    Optional<KeySupplier<RSAPublicKey>> getKeySupplier();

    Duration getKeyRetrievalMaxDuration();

    Duration getKeyRetrievalInitialBackOffInterval();

    Duration getKeyRetrievalMaxElapsedTime();

    double getMultiplier();

    /**
     * Keys held locally instead of a key service; null when there is none.
     */
    OfflineIdentitySupplier getOfflineIdentityDocument();

    /**
     * Signs the calls to the key service when made from outside the service enclave; null when
     * they need no signature.
     */
    ServiceAuthenticationClient getServiceAuthenticationClient();

    boolean isDirectX509CertificateAuthenticationEnabled();

    long getUserKeyCacheMaximumSize();

    Duration getUserKeyCacheRefresh();

    Duration getUserKeyCacheExpire();

    long getAuthServiceKeyCacheMaximumSize();

    Duration getAuthServiceKeyCacheRefresh();

    Duration getAuthServiceKeyCacheExpire();

    /**
     * A PEM file of root certificates to trust for the key service, or null for the default trust.
     */
    String getRootCertPath();

    /**
     * The key service path of user API keys; the key id is appended.
     */
    default String getUserKeyPath() {
        return "/v1/keys";
    }

    /**
     * The key service path of the keys that sign security tokens; the key id is appended.
     */
    default String getTokenKeyPath() {
        return "/v1/tokenKeys";
    }

    /**
     * Per lower-case method, the signed-header claims ("h_" + header name) an authenticated
     * request must carry.
     */
    default Map<String, HeadersExist> getHeaderValidator() {
        // Each entry maps a lower-case method to the claims that a principal authenticated by a
        // signature must carry for that method.
        return headerClaims(Constants.REQUIRED_SIGNING_HEADERS);
    }

    /**
     * As {@link #getHeaderValidator()} for object storage requests.
     */
    default Map<String, HeadersExist> getCasperHeaderValidator() {
        return headerClaims(Constants.REQUIRED_CASPER_SIGNING_HEADERS);
    }

    private static Map<String, HeadersExist> headerClaims(Map<String, List<String>> requiredHeaders) {
        // Each header name gets the "h_" prefix of signed-header claims, so "get" maps to a
        // HeadersExist of ["h_date", "h_(request-target)", "h_host"]; a new map is built on every
        // call.
        return requiredHeaders.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                e -> new HeadersExist(e.getValue().stream().map(h -> "h_" + h).collect(Collectors.toList()))));
    }
}
