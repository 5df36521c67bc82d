/*
 * Identifies which load-shed limit applies by API, compartment and store, where "*" acts as a
 * wildcard. The constructor enforces that wildcards nest from the store outwards: a wildcard API
 * needs a wildcard compartment and store, and a wildcard compartment needs a wildcard store. The
 * "any" methods derive broader keys from a concrete one, each step widening one more level. Lombok
 * gives value equality over all three fields, and Jackson builds keys through the Builder, which
 * uses the same checked constructor.
 */
package com.oracle.pic.kiev.config;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Preconditions;

import java.beans.ConstructorProperties;

import lombok.Data;
import lombok.NonNull;
import lombok.ToString;

/**
 * A LoadShedKey is used for retrieving related LoadShedLimit
 */
@Data
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = KievLoadShedKey.Builder.class)
public final class KievLoadShedKey {
    /**
     * Wildcard marker; matched by exact string equality, so only a lone asterisk counts.
     */
    public static final String ANY = "*";

    /**
     * API name
     */
    private final @NonNull String api;
    private final @NonNull String compartmentId;
    private final @NonNull String storeName;

    @ConstructorProperties({"api", "compartmentId", "storeName"})
    KievLoadShedKey(String api, String compartmentId, String storeName) {
        this.api = api;
        this.compartmentId = compartmentId;
        this.storeName = storeName;

        // Example: ("*", "c1", "s1") fails here, ("get", "*", "s1") fails the next check, and
        // ("get", "c1", "*") passes both.
        if (api.equals(ANY)) {
            Preconditions.checkArgument(compartmentId.equals(ANY) && storeName.equals(ANY),
                    "compartmentId %s and storeName %s must be '%s' if api is %s.",
                    compartmentId, storeName, ANY, ANY);
        }

        if (compartmentId.equals(ANY)) {
            Preconditions.checkArgument(storeName.equals(ANY),
                    "store name %s must be '%s' if compartmentId is %s.",
                    storeName, ANY, ANY);
        }
    }

    /**
     * Create a key with concrete api name, compartment id and store name.
     */
    public static KievLoadShedKey create(@NonNull String api, @NonNull String compartmentId, @NonNull String storeName) {
        return new KievLoadShedKey(api, compartmentId, storeName);
    }

    /**
     * Keeps API and compartment and drops only the store, which is always allowed.
     */
    public KievLoadShedKey anyStore() {
        return new KievLoadShedKey(api, compartmentId, ANY);
    }

    /**
     * Store is cleared together with compartment because a wildcard compartment requires a
     * wildcard store.
     */
    public KievLoadShedKey anyCompartment() {
        return new KievLoadShedKey(api, ANY, ANY);
    }

    /**
     * The API cannot be widened alone, so this gives the same fully wildcarded key as any().
     */
    public KievLoadShedKey anyApi() {
        return new KievLoadShedKey(ANY, ANY, ANY);
    }

    public static KievLoadShedKey any() {
        return new KievLoadShedKey(ANY, ANY, ANY);
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
