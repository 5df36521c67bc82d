/*
 * Holds one page of list results, which is the items plus optional tokens for the next and
 * previous pages, each written to and read from JSON as a property.
 */
package com.oracle.pic.commons.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Wrapper for paged list results.
 */
@EqualsAndHashCode
@ToString
public final class Page<T> {
    @JsonProperty
    @Getter
    @NonNull
    private final List<T> items;
    @JsonProperty
    @Getter
    @NonNull
    private final Optional<String> nextPageToken;
    @JsonProperty
    @Getter
    @NonNull
    private final Optional<String> previousPageToken;

    /**
     * Lombok's NonNull on each parameter makes this throw NullPointerException for a null
     * argument, so a missing token must be passed as Optional.empty().
     */
    public Page(@NonNull List<T> items, @NonNull Optional<String> nextPageToken, @NonNull Optional<String> previousPageToken) {
        this.items = items;
        this.nextPageToken = nextPageToken;
        this.previousPageToken = previousPageToken;
    }
}
