package com.oracle.pic.identity.common.authentication.oauth.client;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Set;

import javax.annotation.Nonnull;

/*
    Combinations of code, token, id_token joined by spaces - ie: "code id_token" etc.
    are not currently supported
 */
public enum ResponseType {
    CODE("code"),
    TOKEN("token"),
    ID_TOKEN("id_token");

    private final String value;

    ResponseType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Case insensitive check of whether a ResponseType enum value exists with
     * the given string value.
     */
    public static boolean containsIgnoreCase(@Nonnull String value) {
        Preconditions.checkNotNull(value);
        // Input is trimmed and compared ignoring case, so " Code " matches CODE, while a
        // space-joined value such as "code id_token" never matches.
        return Arrays.asList(ResponseType.values()).stream()
                .filter(r -> r.getValue().equalsIgnoreCase(value.trim())).findAny().isPresent();
    }

    /**
     *
     * @param set Set of responseTypes
     * @return Return a set of response types strings (ie: TOKEN -> Set(token), CODE -> Set(code))
     */
    public static Set<String> valueFromSet(@Nonnull Set<ResponseType> set) {
        Preconditions.checkNotNull(set);
        // Maps each constant to its wire string in the input's iteration order; an empty set gives
        // an empty immutable set.
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        set.forEach(r -> {
            builder.add(r.getValue());
        });
        return builder.build();
    }

}
