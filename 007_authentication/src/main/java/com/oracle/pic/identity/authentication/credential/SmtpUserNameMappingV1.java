package com.oracle.pic.identity.authentication.credential;

import com.google.common.base.Preconditions;
import com.oracle.pic.identity.authentication.error.AuthClientNotAuthorizedException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmtpUserNameMappingV1 implements SmtpUserNameMapping {

    private static final Logger log = LoggerFactory.getLogger(SmtpUserNameMappingV1.class);
    private static final String VALID_USER_NAME_SUFFIX = ".com";

    @Override
    public String encodeUsername(SmtpPrincipal smtpPrincipal) {
        Preconditions.checkNotNull(smtpPrincipal, "SMTP principal should not be null");
        Preconditions.checkNotNull(smtpPrincipal.getUserId(), "user id should not be null");
        Preconditions.checkNotNull(smtpPrincipal.getTenantId(), "tenant id should not be null");
        Preconditions.checkNotNull(smtpPrincipal.getCredentialIdentifier(), "credential identifier should not be null");
        return smtpPrincipal.getUserId().toLowerCase();
    }

    @Override
    public String encodePassword(SmtpPrincipal smtpPrincipal) {
        Preconditions.checkNotNull(smtpPrincipal, "SMTP principal should not be null");
        Preconditions.checkNotNull(smtpPrincipal.getTenantId(), "Tenant ID should not be null");
        Preconditions.checkNotNull(smtpPrincipal.getCredentialIdentifier(), "Credential Identifier should not be null");
        Preconditions.checkNotNull(smtpPrincipal.getPassword(), "Password should not be null");
        // Two hex digits give the tenant id length, then two give the credential identifier
        // length. For example, tenant "AbC", credential "xy" and password "Pw" give "03" + "02" +
        // "abc" + "xy" + "Pw" = "0302abcxyPw". The ids are lowercased but the password keeps its
        // case.
        return String.format("%02x%02x", smtpPrincipal.getTenantId().length(),
                smtpPrincipal.getCredentialIdentifier().length()) +
                smtpPrincipal.getTenantId().toLowerCase() +
                smtpPrincipal.getCredentialIdentifier().toLowerCase() +
                smtpPrincipal.getPassword();
    }

    @Override
    public SmtpPrincipal decode(String smtpUsername, String smtpPassword) {
        Preconditions.checkNotNull(smtpUsername, "SMTP user name should not be null");
        Preconditions.checkNotNull(smtpPassword, "SMTP password should not be null");

        // A user name over 100 characters is parsed as the long form, and the password is attached
        // unchanged. Shorter names are treated as a bare user id, with the ids packed into the
        // password.
        if(smtpUsername.length()>100) {
            SmtpPrincipal principal =  decode(smtpUsername);
            principal.setPassword(smtpPassword);
            return principal;
        }
        else {

            String userId = smtpUsername.toLowerCase();

            // Both lengths must be at least 1 and the password part non-empty, so fewer than 7
            // characters can never be valid. This check also keeps substring(0, 4) below in range.
            if (smtpPassword.length() < 7) {
                throw new AuthClientNotAuthorizedException("SMTP password should be ####TenantidCredentialidentifierPassword");
            }

            int l1;
            int l2;
            try {
                l1 = Integer.parseInt(smtpPassword.substring(0, 2), 16);
                l2 = Integer.parseInt(smtpPassword.substring(2, 4), 16);

                // This requires room for both ids plus at least one password character. For
                // "0302abcxyPw", l1=3 and l2=2, and length 11 > 9, so it passes.
                if (smtpPassword.length() <= l1 + l2 + 4 || l1 <= 0 || l2 <= 0) {
                    throw new AuthClientNotAuthorizedException("SMTP password should be ####TenantidCredentialidentifierPassword");
                }
            } catch (NumberFormatException nfe) {
                throw new AuthClientNotAuthorizedException("SMTP password should be ####TenantidCredentialidentifierPassword");
            }
            // Continuing that example, tenant is substring(4,7)="abc", credential is
            // substring(7,9)="xy" and password is "Pw".
            String tenantId = smtpPassword.substring(4, l1 + 4);
            String credentialIdentifier = smtpPassword.substring(l1 + 4, l1 + l2 + 4);
            String password = smtpPassword.substring(l1 + l2 + 4);

            if (StringUtils.isAnyBlank(userId, tenantId, credentialIdentifier, password)) {
                throw new AuthClientNotAuthorizedException("invalid SMTP userName / password");
            }

            log.info("SMTP userName {} is mapped to user id {}, tenant id {}, credential identifier {}",
                    smtpUsername, userId, tenantId, credentialIdentifier);

            return SmtpPrincipal.builder()
                    .credentialIdentifier(credentialIdentifier)
                    .userId(userId)
                    .tenantId(tenantId)
                    .password(password)
                    .build();
        }
    }

    @Override
    public String encode(SmtpPrincipal smtpPrincipal) {
        Preconditions.checkNotNull(smtpPrincipal, "SMTP principal should not be null");
        Preconditions.checkNotNull(smtpPrincipal.getUserId(), "user id should not be null");
        Preconditions.checkNotNull(smtpPrincipal.getTenantId(), "tenant id should not be null");
        Preconditions.checkNotNull(smtpPrincipal.getCredentialIdentifier(), "credential identifier should not be null");

        return (smtpPrincipal.getUserId() + "@" + smtpPrincipal.getTenantId() + "." + smtpPrincipal.getCredentialIdentifier() + VALID_USER_NAME_SUFFIX).toLowerCase();
    }

    @Override
    public SmtpPrincipal decode(String smtpUserName) {
        Preconditions.checkNotNull(smtpUserName, "SMTP user name should not be null");

        String lowerCaseUserName = smtpUserName.toLowerCase();
        // The whole name is lowercased first, so the suffix match is case-insensitive and all
        // parsed fields come out lowercase.
        if(!lowerCaseUserName.endsWith(VALID_USER_NAME_SUFFIX.toLowerCase())) {
            throw new AuthClientNotAuthorizedException("invalid SMTP userName: " + smtpUserName);
        }

        // This strips ".com" and splits on '@'. Exactly one '@' is allowed. Because split drops
        // trailing empty strings, "a@" yields one field and is rejected.
        String[] fields = lowerCaseUserName.substring(0, lowerCaseUserName.length() - VALID_USER_NAME_SUFFIX.length()).split("@");
        if(fields.length != 2) {
            throw new AuthClientNotAuthorizedException("invalid SMTP userName: " + smtpUserName);
        }

        String userId = fields[0];

        int indexOfSeparator = fields[1].lastIndexOf('.');
        // This rejects a name with no dot after '@', or one ending in a dot, which would leave an
        // empty credential identifier.
        if(indexOfSeparator < 0 || indexOfSeparator >= fields[1].length() - 1) {
            throw new AuthClientNotAuthorizedException("invalid SMTP userName: " + smtpUserName);
        }

        String tenantId = fields[1].substring(0, indexOfSeparator);
        String credentialIdentifier = fields[1].substring(indexOfSeparator + 1);

        // This catches an empty user id or tenant id, as in "@.x.com", which splits into "" and
        // ".x".
        if (StringUtils.isAnyBlank(userId, tenantId, credentialIdentifier)) {
            throw new AuthClientNotAuthorizedException("invalid SMTP userName: " + smtpUserName);
        }

        log.info("SMTP userName {} is mapped to user id {}, tenant id {}, credential identifier {}",
                smtpUserName, userId, tenantId, credentialIdentifier);

        // No password is set here; the two-argument decode adds it.
        return SmtpPrincipal.builder()
                .credentialIdentifier(credentialIdentifier)
                .userId(userId)
                .tenantId(tenantId)
                .build();
    }
}
