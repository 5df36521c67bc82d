/*
 * Wraps a single fleet name for JSON binding through a builder that records which properties were
 * set and marks them on the built instance. toBuilder() copies back only marked properties, and
 * equality and hashing use the name together with the superclass result.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The name of a fleet.
 */
@JsonDeserialize(
        builder = Fleet.Builder.class
)
@JsonFilter(value = "explicitlySetFilter")

public final class Fleet extends ExplicitlySetBmcModel {
    @JsonProperty("name")
    private final String name;

    @Deprecated
        @java.beans.ConstructorProperties(value = { "name" })
    public Fleet(String name) {

        this.name = name;

    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("name")
        private String name;

        /**
         * Records "name" even for null, so builder().name(null).build() has a marked null name
         * while builder().build() has an unmarked one.
         */
        public Builder name(String name) {
            this.name = name;
            this.__explicitlySet__.add("name");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * Marks after construction because the recorded names are applied to the finished
         * instance.
         */
        public Fleet build() {
            Fleet model =
                new Fleet(
                    this.name);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * With "name" unmarked on the source, the returned builder stays empty, and building from
         * it marks nothing.
         */
        @JsonIgnore
        public Fleet.Builder copy(Fleet model) {
            if (model.wasPropertyExplicitlySet("name")) {
                this.name(model.getName());
            };
            return this;
        }
    }

    /**
     * Create a new builder.
     */
    public static Fleet.Builder builder() {
        return new Fleet.Builder();
    }

    public Fleet.Builder toBuilder() {
        return new Fleet.Builder().copy(this);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("Fleet(");
        sb.append("super=").append(super.toString());
        sb.append("name=").append(String.valueOf(this.name));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Fleet)) {
            return false;
        }
        Fleet other = (Fleet) o;
        // Objects.equals lets two fleets with null names match here, leaving the outcome to
        // super.equals.
        return Objects.equals(this.name, other.name)
                && super.equals(other);
    }

    /**
     * A null name gives (1*59+43)*59 = 6018, and a name of "a" gives (59+97)*59 = 9204;
     * super.hashCode() is then added to either.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.name == null ? 43 : this.name.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
