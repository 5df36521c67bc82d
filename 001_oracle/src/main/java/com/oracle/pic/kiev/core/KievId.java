/*
 * Identifies a store by a compartment id plus a store name, and serializes itself as a two-field
 * JSON object through one shared Jackson mapper. The JsonCreator factory hands a JSON string value
 * back to that mapper, so the text from toString can be read again into an equal id. Equality and
 * hashing ignore letter case in both parts. The reserved "direct" compartment marks ids made by
 * forDirectConnect.
 */
package com.oracle.pic.kiev.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lombok.NonNull;

/**
 * The fully-qualified name of a store.
 *
 * Immutable type.
 */
public final class KievId {

    private final static ObjectMapper MAPPER = new ObjectMapper();

    private final static String DIRECT_COMPARTMENT = "direct";
    private final String compartmentId;
    private final String storeName;

    private KievId(@JsonProperty("compartmentId") @NonNull String compartmentId,
                   @JsonProperty("storeName") @NonNull String storeName) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
    }

    public static KievId withIdAndName(String compartmentId, String storeName) {
        return new KievId(compartmentId, storeName);
    }

    public static KievId forDirectConnect(@NonNull String storeName) {
        return new KievId(DIRECT_COMPARTMENT, storeName);
    }

    @JsonIgnore
    public boolean isDirectConnect() {
        // An exact, case-sensitive match against the reserved compartment.
        return DIRECT_COMPARTMENT.equals(compartmentId);
    }

    @JsonCreator
    private static KievId deserialize(String str) throws IOException {
        return MAPPER.readValue(str, KievId.class);
    }

    @Override
    public String toString() {
        try {
            // Only the getters are written, because isDirectConnect is ignored;
            // forDirectConnect("orders") gives {"compartmentId":"direct","storeName":"orders"}.
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException _ex) {
            // The mapper's checked exception is wrapped, so toString never declares one.
            throw new RuntimeException(_ex);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Names are compared case-insensitively
        if (this == obj) return true;
        if (obj == null || !(obj instanceof KievId)) return false;

        final KievId that = (KievId) obj;
        if (!this.storeName.equalsIgnoreCase(that.storeName)) {
            return false;
        }

        if (!this.compartmentId.equalsIgnoreCase(that.compartmentId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Lower-cased to stay consistent with the case-insensitive equals
        int result = this.compartmentId.toLowerCase().hashCode();
        // Both parts are lower-cased first, so "Orders" and "orders" hash alike, as equals
        // requires.
        result = (result * 31) + this.storeName.toLowerCase().hashCode();
        return result;
    }

    /**
     * Returns store compartment id
     */
    public String getCompartmentId() {
        return compartmentId;
    }

    /**
     * Returns store name
     */
    public String getStoreName() {
        return storeName;
    }
}
