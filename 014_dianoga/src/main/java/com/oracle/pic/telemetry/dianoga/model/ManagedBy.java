/*
 * JSON model with final fields pairing a managerName string with a managedComponent string. Values
 * enter through the nested Builder, which records each property whose setter ran and marks those
 * names on the model in build(). toBuilder() copies back only marked properties, and equals and
 * hashCode cover both fields plus the superclass state.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Jackson deserializes through Builder, and on writing applies the filter registered as
 * explicitlySetFilter, which the ObjectMapper's filter provider must supply or serialization
 * fails.
 */
@JsonDeserialize(builder = ManagedBy.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class ManagedBy extends ExplicitlySetBmcModel {
    @JsonProperty("managerName")
    private final String managerName;

    @JsonProperty("managedComponent")
    private final String managedComponent;

    /**
     * Stores both arguments unchecked, nulls allowed, and marks neither; only build() applies
     * marks.
     */
    @Deprecated
    @ConstructorProperties({"managerName", "managedComponent"})
    public ManagedBy(String managerName, String managedComponent) {
        this.managerName = managerName;
        this.managedComponent = managedComponent;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("managerName")
        private String managerName;

        @JsonProperty("managedComponent")
        private String managedComponent;

        /**
         * A null argument still marks the property, and a repeated call keeps the last value with
         * the name held once.
         */
        public Builder managerName(String managerName) {
            this.managerName = managerName;
            this.__explicitlySet__.add("managerName");
            return this;
        }

        public Builder managedComponent(String managedComponent) {
            this.managedComponent = managedComponent;
            this.__explicitlySet__.add("managedComponent");
            return this;
        }

        /**
         * Never cleared, so marks from earlier calls carry into every later build() on the same
         * Builder.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public ManagedBy build() {
            ManagedBy model = new ManagedBy(this.managerName, this.managedComponent);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Skips properties the model does not report as marked, leaving this Builder's values for
         * them as they were; a null model throws NullPointerException.
         */
        @JsonIgnore
        public Builder copy(ManagedBy model) {
            if (model.wasPropertyExplicitlySet("managerName")) {
                this.managerName(model.getManagerName());
            }
            if (model.wasPropertyExplicitlySet("managedComponent")) {
                this.managedComponent(model.getManagedComponent());
            }
            return this;
        }
    }

    /**
     * Create a new builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    public String getManagerName() {
        return managerName;
    }

    public String getManagedComponent() {
        return managedComponent;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    /**
     * @param includeByteArrayContents include the binary contents of byte arrays in the string
     * @return string representation
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("ManagedBy(");
        sb.append("super=").append(super.toString());
        sb.append("managerName=").append(String.valueOf(this.managerName));
        sb.append(", managedComponent=").append(String.valueOf(this.managedComponent));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Both fields compare with Objects.equals, so nulls match nulls, and the superclass comparison
     * must also hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ManagedBy)) {
            return false;
        }
        ManagedBy other = (ManagedBy) o;
        return Objects.equals(this.managerName, other.managerName) &&
                Objects.equals(this.managedComponent, other.managedComponent) &&
                super.equals(other);
    }

    /**
     * With both fields null: 1*59+43 = 102, then 102*59+43 = 6061, then 6061*59 = 357599 plus
     * super.hashCode(); larger values wrap in int arithmetic.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.managerName == null ? 43 : this.managerName.hashCode());
        result = result * PRIME + (this.managedComponent == null ? 43 : this.managedComponent.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
