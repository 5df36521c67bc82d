/*
 * Records a manager name and a managed component as an immutable JSON value, nested inside HostSet
 * and ManualSuppression under their managedBy key.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

import javax.validation.Valid;

import lombok.Data;

/**
 * Metadata about which service manages this object.
 */
@Data
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = ManagedBy.Builder.class)
public final class ManagedBy {
    @JsonProperty("managerName")
    @Valid
    private final String managerName;
    @JsonProperty("managedComponent")
    @Valid
    private final String managedComponent;

    /**
     * Both values may be null because nothing here checks them. Lombok's equals compares both
     * fields, so two instances holding the same two strings are equal.
     */
    @ConstructorProperties({"managerName", "managedComponent"})
    public ManagedBy(String managerName, String managedComponent) {
        this.managerName = managerName;
        this.managedComponent = managedComponent;
    }

    /**
     * Lets Jackson call managerName(...) and managedComponent(...) directly on this builder.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(ManagedBy o) {
            return managerName(o.getManagerName())
                    .managedComponent(o.getManagedComponent());
        }

    }
}
