/*
 * Holds two string constants used for token key identifiers.
 */
package com.oracle.pic.identity.common.authentication;

public class AuthConstants {

    public static final String TOKEN_KEY_ID = "asw";
    public static final String SECURITY_TOKEN_KEYID_PREFIX = "ST$";
}
