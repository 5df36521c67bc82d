/*
 * Mutable Lombok data holder for the parts an SMTP login is encoded from or decoded to, with the
 * password in plain form.
 */
package com.oracle.pic.identity.authentication.credential;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Who an SMTP login names: the user, the tenant, which SMTP credential, and the password given.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SmtpPrincipal {
    private String userId;
    private String tenantId;
    private String credentialIdentifier;
    private String password;
}
