/*
 * Holds four optional fields (name, compartmentId, value, length) as an immutable JSON model that
 * Jackson builds through the nested Builder. Every builder setter stores its value and records the
 * property name, so the set ends up naming exactly the setters that were called, including calls
 * with null. build() passes all four values to the constructor in declaration order and then
 * copies the recorded names in. copy() chains all four setters from an existing instance and trims
 * the names back to that instance's set. Writing the class out needs a mapper that supplies the
 * filter explicitlySetFilter.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

@JsonDeserialize(builder = SecretDetails.Builder.class)
@Getter
@ToString
@EqualsAndHashCode
@JsonFilter("explicitlySetFilter")
public final class SecretDetails {
    @JsonProperty("name")
    private final String name;

    @JsonProperty("compartmentId")
    private final String compartmentId;

    @JsonProperty("value")
    private final String value;

    /**
     * Boxed, so the length can be null when it was never given or was given as null.
     */
    @JsonProperty("length")
    private final Integer length;

    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("name")
        private String name;

        @JsonProperty("compartmentId")
        private String compartmentId;

        @JsonProperty("value")
        private String value;

        @JsonProperty("length")
        private Integer length;

        public SecretDetails.Builder name(String name) {
            this.name = name;
            __explicitlySet__.add("name");
            return this;
        }

        public SecretDetails.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            __explicitlySet__.add("compartmentId");
            return this;
        }

        public SecretDetails.Builder value(String value) {
            this.value = value;
            __explicitlySet__.add("value");
            return this;
        }

        /**
         * Marks "length" even when the argument is null, which keeps an explicit null distinct
         * from an omitted length.
         */
        public SecretDetails.Builder length(Integer length) {
            this.length = length;
            __explicitlySet__.add("length");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public SecretDetails build() {
            SecretDetails __instance__ = new SecretDetails(
                name, compartmentId, value, length
            );
            // The constructor leaves the set empty, so only this copy gives a built instance its
            // marks; one made through the constructor directly has none.
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public SecretDetails.Builder copy(SecretDetails model) {
            // The chain marks all four names on this builder regardless of the model's own marks.
            SecretDetails.Builder copiedBuilder = name(model.getName())
                    .compartmentId(model.getCompartmentId())
                    .value(model.getValue())
                    .length(model.getLength());
            // Worked case: a model built with only name(...) has the set {name}; the chain above
            // yields {name, compartmentId, value, length}, and retainAll leaves {name}, while the
            // other three values are still copied as null. A null model throws
            // NullPointerException at the first getter.
            copiedBuilder.__explicitlySet__.retainAll(model.__explicitlySet__);
            return copiedBuilder;
        }
    }

    /**
     * Lists the parameter names in the same order as the constructor arguments, which build() also
     * relies on.
     */
    @ConstructorProperties({"name", "compartmentId", "value", "length"})
    public SecretDetails(String name, String compartmentId, String value, Integer length) {
        super();
        this.name = name;
        this.compartmentId = compartmentId;
        this.value = value;
        this.length = length;
    }

    public static SecretDetails.Builder builder() {
        return new SecretDetails.Builder();
    }
}
