/*
 * Holds the id, name, compartment and state reported for one entitlement in a listing, built by
 * Jackson through the Builder as an immutable value.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * One entitlement in a list.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = TransferApplianceEntitlementSummary.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class TransferApplianceEntitlementSummary {
    @JsonProperty("id")
    String id;
    @JsonProperty("displayName")
    String displayName;
    @JsonProperty("compartmentId")
    String compartmentId;
    /**
     * Reuses TransferApplianceEntitlement.LifecycleState, so its parsing rules, including the
     * UnknownEnumValue fallback, apply here unchanged.
     */
    @JsonProperty("lifecycleState")
    TransferApplianceEntitlement.LifecycleState lifecycleState;

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(TransferApplianceEntitlementSummary o) {
            // All four properties are passed on, and the state is passed on as the same enum
            // constant.
            return this
                    .id(o.getId())
                    .displayName(o.getDisplayName())
                    .compartmentId(o.getCompartmentId())
                    .lifecycleState(o.getLifecycleState());
        }
    }
}
