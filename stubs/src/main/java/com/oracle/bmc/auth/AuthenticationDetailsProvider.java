// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.AuthenticationDetailsProvider: user API-key credentials (tenancy/user/fingerprint).
package com.oracle.bmc.auth;

public interface AuthenticationDetailsProvider extends BasicAuthenticationDetailsProvider {
    String getFingerprint();

    String getTenantId();

    String getUserId();

    @Override
    default String getKeyId() {
        return getTenantId() + "/" + getUserId() + "/" + getFingerprint();
    }
}
