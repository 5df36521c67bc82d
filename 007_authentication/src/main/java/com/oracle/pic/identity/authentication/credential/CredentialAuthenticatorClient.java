package com.oracle.pic.identity.authentication.credential;

import com.oracle.pic.identity.authentication.SecurityContext;
import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;

/**
 * Implementations authenticate SMTP credentials or user tokens and return a SecurityContext. Each
 * method throws AuthServerUnavailableException when the auth service call fails, and close()
 * releases any resources the implementation holds.
 */
public abstract class CredentialAuthenticatorClient {

    /**
     * Authenticate SMTP credentials
     *
     * @param smtpUsername smtp username
     * @param smtpPassword smtp password
     * @return a SecurityContext object
     * @throws AuthServerUnavailableException if any problem occurs calling auth service
     */
    public abstract SecurityContext authenticateSmtp(String smtpUsername, String smtpPassword)
            throws AuthServerUnavailableException;

    /**
     * Authenticate user token
     *
     * @param username the token user's username
     * @param tenantName the tenant to authenticate with
     * @param userToken the primary token
     * @return a SecurityContext object
     * @throws AuthServerUnavailableException if any problem occurs calling auth service
     */
    public abstract SecurityContext authenticateToken(String username, String tenantName, String userToken)
            throws AuthServerUnavailableException;

    /**
     * Gracefully closes and reclaims any resources
     */
    public abstract void close();
}
