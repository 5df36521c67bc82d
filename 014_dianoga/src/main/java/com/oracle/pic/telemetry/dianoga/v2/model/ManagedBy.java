/*
 * Holds a manager name and a managed-component name as a value object that Jackson builds through
 * the nested Builder. Each builder setter stores its value and records the property name, and
 * build() passes every recorded name to markPropertyAsExplicitlySet on the new instance. copy()
 * and toBuilder() carry over only the properties the source reports as explicitly set. equals and
 * hashCode combine both fields with the inherited state.
 */
package com.oracle.pic.telemetry.dianoga.v2.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Information about the managing component.
 */
@com.fasterxml.jackson.databind.annotation.JsonDeserialize(builder = ManagedBy.Builder.class)
@JsonFilter("explicitlySetFilter")
@lombok.Value


public final class ManagedBy extends com.oracle.bmc.http.internal.ExplicitlySetBmcModel {

    /**
     * Name of the management component.
     */
    @JsonProperty("managerName")
    String managerName;

    /**
     * Name of the component being managed by the management component.
     */
    @JsonProperty("managedComponent")
    String managedComponent;

    /**
     * withPrefix "" lets Jackson match JSON keys directly to the unprefixed setter names below.
     */
    @com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("managerName")
        private String managerName;
        @JsonProperty("managedComponent")
        private String managedComponent;

        public Builder managerName(String managerName) {
            this.managerName = managerName;
            // Recording the name even for a null argument is what separates an explicit null from
            // a field never given.
            this.__explicitlySet__.add("managerName");
            return this;
        }
        public Builder managedComponent(String managedComponent) {
            this.managedComponent = managedComponent;
            this.__explicitlySet__.add("managedComponent");
            return this;
        }
        /**
         * The set is a HashSet, so setting a field twice records its name once.
         */
        @com.fasterxml.jackson.annotation.JsonIgnore
        private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

        public ManagedBy build() {
            ManagedBy __instance__ = new ManagedBy(
                    managerName, managedComponent);
            // Marking happens after construction because the constructor itself records nothing.
            for (String __explicitlySetProperty__ : __explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(__explicitlySetProperty__);
            }
            return __instance__;
        }

        @com.fasterxml.jackson.annotation.JsonIgnore
        public Builder copy(ManagedBy model) {
            // A property left unset on the source is skipped, so the builder's current value for
            // it stays in place.
            if (model.wasPropertyExplicitlySet("managerName"))  {
                this.managerName(model.getManagerName());
            }
            if (model.wasPropertyExplicitlySet("managedComponent"))  {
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

    /**
     * Create a new builder and init fields from current instance.
     */
    public Builder toBuilder() {
        return new Builder().copy(this);
    }



    /**
     * Calling this constructor directly marks no property as explicitly set; only the builder path
     * does.
     */
    @java.beans.ConstructorProperties({
        "managerName", "managedComponent"
    })
    @Deprecated
    public ManagedBy(String managerName, String managedComponent) {
            this.managerName = managerName;
            this.managedComponent = managedComponent;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    /**
     *
     * @param includeByteArrayContents
     *     include the contents of the byte array
     * @return
     *     string representation of this object
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("ManagedBy(");
        // No separator follows the super part, so the output reads like "super=...managerName=x".
        sb.append("super=").append(super.toString());
        sb.append("managerName=").append(String.valueOf(this.managerName));
        sb.append(", managedComponent=").append(String.valueOf(this.managedComponent));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ManagedBy)) {
            return false;
        }
        ManagedBy other = (ManagedBy) o;
        return java.util.Objects.equals(this.managerName, other.managerName)
            && java.util.Objects.equals(this.managedComponent, other.managedComponent)
            && super.equals(other);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // A null field contributes 43; with both fields null the running value is 1*59+43=102,
        // then 102*59+43=6061, before super.hashCode() is folded in.
        result = result * PRIME + (this.managerName == null ? 43 : this.managerName.hashCode());
        result = result * PRIME + (this.managedComponent == null ? 43 : this.managedComponent.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
