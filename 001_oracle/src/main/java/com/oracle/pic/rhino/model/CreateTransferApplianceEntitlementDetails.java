/*
 * Holds what is sent to create an entitlement: the compartment, a display name, who is requesting
 * it, and two tag maps. Jackson or a caller builds it through the Builder, and every property left
 * unset stays null.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.Map;

/**
 * What a new entitlement is created with.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = CreateTransferApplianceEntitlementDetails.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class CreateTransferApplianceEntitlementDetails {
    @JsonProperty("compartmentId")
    String compartmentId;
    @JsonProperty("displayName")
    String displayName;
    @JsonProperty("requestorName")
    String requestorName;
    @JsonProperty("requestorEmail")
    String requestorEmail;
    /**
     * freeformTags is one level deep: each tag key maps straight to its string value.
     */
    @JsonProperty("freeformTags")
    Map<String, String> freeformTags;
    /**
     * definedTags is two levels deep. The outer key groups an inner map whose values are plain
     * Objects, so any JSON value passes through without a fixed type.
     */
    @JsonProperty("definedTags")
    Map<String, Map<String, Object>> definedTags;

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(CreateTransferApplianceEntitlementDetails o) {
            // Both tag maps are passed on by reference, so the copy and o share the same map
            // instances.
            return this
                    .compartmentId(o.getCompartmentId())
                    .displayName(o.getDisplayName())
                    .requestorName(o.getRequestorName())
                    .requestorEmail(o.getRequestorEmail())
                    .freeformTags(o.getFreeformTags())
                    .definedTags(o.getDefinedTags());
        }
    }
}
