/*
 * Converts between SMTP login strings and a principal: the encode methods build the user name and
 * password, and decode reads them back.
 */
package com.oracle.pic.identity.authentication.credential;

/**
 * How an SMTP user name and password encode a principal (user, tenant, credential), both ways.
 */
public interface SmtpUserNameMapping {

    String encodeUsername(SmtpPrincipal smtpPrincipal);

    String encodePassword(SmtpPrincipal smtpPrincipal);

    /**
     * The user name alone, for mappings that put everything into it.
     */
    String encode(SmtpPrincipal smtpPrincipal);

    SmtpPrincipal decode(String smtpUsername, String smtpPassword);

    /**
     * Decodes from the user name alone, the counterpart of encode.
     */
    SmtpPrincipal decode(String smtpUserName);
}
