/*
 * Kinds of caller; value() gives the lower-case form, so INSTANCE becomes "instance".
 */
package com.oracle.pic.identity.authentication;

/**
 * What kind of caller a principal is.
 */
public enum PrincipalType {
    USER,
    SERVICE,
    INSTANCE;

    /**
     * The lower-case name, as in tokens ("ptype").
     */
    public String value() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
