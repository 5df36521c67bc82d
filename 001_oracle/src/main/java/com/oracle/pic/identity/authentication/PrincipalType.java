package com.oracle.pic.identity.authentication;

/**
 * What kind of caller a principal is.
 */
public enum PrincipalType {
    USER,
    SERVICE,
    INSTANCE
}
