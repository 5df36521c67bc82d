// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider: marker of all authentication providers.
package com.oracle.bmc.auth;

public interface AbstractAuthenticationDetailsProvider {
}
