/*
 * Immutable JSON model holding an id and a decryption passphrase, read by Jackson through its
 * Builder. Each Builder setter records the property name in an explicitly-set set, and build
 * copies that set into the new instance, so the object remembers which fields a caller actually
 * supplied, even ones set to null. equals, hashCode and toString all include that set alongside
 * the two values. Objects made with the public constructor start with an empty set.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

/**
 * The decrypt passphrase for an appliance export job.
 **/
@JsonDeserialize(builder = ApplianceExportJobDecryptionPassphrase.Builder.class)
@JsonFilter(value = "explicitlySetFilter")
public final class ApplianceExportJobDecryptionPassphrase {
    /**
     * JSON names map directly to these fields; Jackson fills them through the Builder, not the
     * constructor.
     */
    @JsonProperty("id")
    private final String id;

    @JsonProperty("decryptionPassphrase")
    private final String decryptionPassphrase;

    /**
     * Kept out of JSON. It is filled only by Builder.build, so it lists the properties whose
     * setters were called.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<>();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * ConstructorProperties ties the parameters to property names; this path leaves the
     * explicitly-set set empty.
     */
    @ConstructorProperties({"id", "decryptionPassphrase"})
    public ApplianceExportJobDecryptionPassphrase(String id, String decryptionPassphrase) {
        this.id = id;
        this.decryptionPassphrase = decryptionPassphrase;
    }

    public String getId() {
        return id;
    }

    public String getDecryptionPassphrase() {
        return decryptionPassphrase;
    }

    /**
     * Returns the instance's own set rather than a copy, so changes made through it alter equals
     * and hashCode.
     */
    public Set<String> get__explicitlySet__() {
        return __explicitlySet__;
    }

    /**
     * Fields are compared in order id, passphrase, then the explicitly-set set; two nulls count as
     * equal, so equal values with different set histories are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ApplianceExportJobDecryptionPassphrase)) {
            return false;
        }
        ApplianceExportJobDecryptionPassphrase other = (ApplianceExportJobDecryptionPassphrase) o;
        Object thisId = getId();
        Object otherId = other.getId();
        if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
            return false;
        }
        Object thisDecryptionPassphrase = getDecryptionPassphrase();
        Object otherDecryptionPassphrase = other.getDecryptionPassphrase();
        if (thisDecryptionPassphrase == null ? otherDecryptionPassphrase != null
                : !thisDecryptionPassphrase.equals(otherDecryptionPassphrase)) {
            return false;
        }
        Object thisExplicitlySet = get__explicitlySet__();
        Object otherExplicitlySet = other.get__explicitlySet__();
        if (thisExplicitlySet == null ? otherExplicitlySet != null
                : !thisExplicitlySet.equals(otherExplicitlySet)) {
            return false;
        }
        return true;
    }

    /**
     * Null fields contribute 43. With both fields null and an empty set: (1*59+43)=102,
     * 102*59+43=6061, 6061*59+0=357599.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object idValue = getId();
        result = result * PRIME + (idValue == null ? 43 : idValue.hashCode());
        Object decryptionPassphraseValue = getDecryptionPassphrase();
        result = result * PRIME + (decryptionPassphraseValue == null ? 43 : decryptionPassphraseValue.hashCode());
        Object explicitlySetValue = get__explicitlySet__();
        result = result * PRIME + (explicitlySetValue == null ? 43 : explicitlySetValue.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ApplianceExportJobDecryptionPassphrase(id=" + getId() + ", decryptionPassphrase="
                + getDecryptionPassphrase() + ", __explicitlySet__=" + get__explicitlySet__() + ")";
    }

    /**
     * POJO Builder class to handle the deserialization of this class.
     **/
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        /**
         * Builder-side copies of the model fields, written by the fluent setters below and read
         * only by build.
         */
        @JsonProperty("id")
        private String id;

        @JsonProperty("decryptionPassphrase")
        private String decryptionPassphrase;

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        /**
         * The name is recorded even when the value is null, so explicitly setting null differs
         * from never calling the setter.
         */
        public Builder id(String id) {
            this.id = id;
            this.__explicitlySet__.add("id");
            return this;
        }

        public Builder decryptionPassphrase(String decryptionPassphrase) {
            this.decryptionPassphrase = decryptionPassphrase;
            this.__explicitlySet__.add("decryptionPassphrase");
            return this;
        }

        /**
         * The constructor leaves the set empty, so build adds the builder's recorded names
         * afterwards.
         */
        public ApplianceExportJobDecryptionPassphrase build() {
            ApplianceExportJobDecryptionPassphrase __instance__ =
                    new ApplianceExportJobDecryptionPassphrase(id, decryptionPassphrase);
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        /**
         * This mutates and returns this builder. Both setters mark both names, then retainAll
         * narrows the set: a source with only id set gives {id, decryptionPassphrase} ∩ {id} =
         * {id}, and names set on this builder earlier are dropped too.
         */
        @JsonIgnore
        public Builder copy(ApplianceExportJobDecryptionPassphrase o) {
            Builder copiedBuilder = id(o.getId()).decryptionPassphrase(o.getDecryptionPassphrase());
            // keep only the fields that were explicitly set on the source
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }

}
