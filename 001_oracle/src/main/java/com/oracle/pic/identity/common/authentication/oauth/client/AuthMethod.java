/*
 * Maps OAuth client authentication method strings to enum constants; string lookups trim the input
 * and compare case-insensitively, returning an empty Optional when nothing matches.
 */
package com.oracle.pic.identity.common.authentication.oauth.client;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Optional;

import javax.annotation.Nonnull;

/**
 * The Auth method.
 */
public enum AuthMethod {

    NONE("none"),
    POST("client_secret_post"),
    BASIC("client_secret_basic");

    private final String value;

    AuthMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public static Optional<AuthMethod> getEnum(@Nonnull String value) {
        Preconditions.checkNotNull(value);
        return Arrays.asList(AuthMethod.values()).stream()
                .filter(a -> a.getValue().equalsIgnoreCase(value.trim())).findAny();
    }

    public static Optional<AuthMethod> getEnum(int ordinal) {
        // The ordinal indexes values() directly, so 1 gives POST, while 3 or a negative number
        // throws ArrayIndexOutOfBoundsException instead of returning empty.
        return Optional.of(AuthMethod.values()[ordinal]);
    }

    /**
     * Case insensitive check of whether an AuthMethod enum value exists with
     * the given string value.
     */
    public static boolean containsIgnoreCase(@Nonnull String value) {
        Preconditions.checkNotNull(value);
        // Delegates to the string lookup, so " CLIENT_SECRET_BASIC " with spaces matches BASIC.
        return getEnum(value).isPresent();
    }

}
