/*
 * Holds four optional fields (value, length, active, rotate) as an immutable JSON model that
 * Jackson builds only through the nested Builder. Each setter records the name of the property it
 * set, build() moves those names into the new instance, and copy() rebuilds builder state from an
 * existing instance. The recorded set is kept apart from the values because a null field may mean
 * either given as null or not given. The class carries the filter id explicitlySetFilter, which
 * the mapper must provide before the model can be written.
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

@JsonDeserialize(builder = SecretPutDetails.Builder.class)
@Getter
@ToString
@EqualsAndHashCode
@JsonFilter("explicitlySetFilter")
public final class SecretPutDetails {
    @JsonProperty("value")
    private final String value;

    @JsonProperty("length")
    private final Integer length;

    /**
     * A Boolean rather than boolean, so active has three states: true, false, or null when unset.
     */
    @JsonProperty("active")
    private final Boolean active;

    @JsonProperty("rotate")
    private final Boolean rotate;

    /**
     * Excluded from JSON, but as an instance field it still takes part in the Lombok equals,
     * hashCode and toString.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("value")
        private String value;

        @JsonProperty("length")
        private Integer length;

        @JsonProperty("active")
        private Boolean active;

        @JsonProperty("rotate")
        private Boolean rotate;

        public SecretPutDetails.Builder value(String value) {
            this.value = value;
            __explicitlySet__.add("value");
            return this;
        }

        public SecretPutDetails.Builder length(Integer length) {
            this.length = length;
            __explicitlySet__.add("length");
            return this;
        }

        public SecretPutDetails.Builder active(Boolean active) {
            this.active = active;
            __explicitlySet__.add("active");
            return this;
        }

        public SecretPutDetails.Builder rotate(Boolean rotate) {
            this.rotate = rotate;
            // For example, rotate(null) still adds "rotate", whereas never calling rotate leaves
            // the set without it although both leave the field null.
            __explicitlySet__.add("rotate");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public SecretPutDetails build() {
            SecretPutDetails __instance__ = new SecretPutDetails(
                value, length, active, rotate
            );
            // The constructor does not touch the set, so this copy is the only way a built
            // instance learns which fields were given.
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public SecretPutDetails.Builder copy(SecretPutDetails model) {
            SecretPutDetails.Builder copiedBuilder = value(model.getValue())
                    .length(model.getLength())
                    .active(model.getActive())
                    .rotate(model.getRotate());
            // The chained setters just marked all four names; retainAll keeps only the ones the
            // model had. For a model built from value("x").active(true), the result is {value,
            // active}, with length and rotate copied as null and left unmarked.
            copiedBuilder.__explicitlySet__.retainAll(model.__explicitlySet__);
            return copiedBuilder;
        }
    }

    /**
     * Parameter order must stay value, length, active, rotate, matching both this list and the
     * call in build().
     */
    @ConstructorProperties({"value", "length", "active", "rotate"})
    public SecretPutDetails(String value, Integer length, Boolean active, Boolean rotate) {
        super();
        this.value = value;
        this.length = length;
        this.active = active;
        this.rotate = rotate;
    }

    public static SecretPutDetails.Builder builder() {
        return new SecretPutDetails.Builder();
    }
}
