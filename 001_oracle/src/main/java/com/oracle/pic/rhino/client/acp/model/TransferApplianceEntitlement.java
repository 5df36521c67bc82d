/*
 * Holds one tenant's entitlement record: tenant and compartment ids, the requestor's name and
 * email, a status string and two timestamps. Jackson binds it through the Lombok-generated
 * builder.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.Date;

/**
 * A tenancy's entitlement to order transfer appliances.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = TransferApplianceEntitlement.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class TransferApplianceEntitlement {
    @JsonProperty("tenantId")
    String tenantId;
    @JsonProperty("compartmentId")
    String compartmentId;
    @JsonProperty("requestorName")
    String requestorName;
    @JsonProperty("requestorEmail")
    String requestorEmail;
    /**
     * A free string; no constants or fallback mapping apply to it.
     */
    @JsonProperty("status")
    String status;
    @JsonProperty("creationTime")
    Date creationTime;
    /**
     * Both timestamps are nullable Dates that stay null when the JSON leaves them out.
     */
    @JsonProperty("updateTime")
    Date updateTime;

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(TransferApplianceEntitlement o) {
            // Copies all seven properties; both Date objects are shared with o rather than
            // duplicated.
            return this
                    .tenantId(o.getTenantId())
                    .compartmentId(o.getCompartmentId())
                    .requestorName(o.getRequestorName())
                    .requestorEmail(o.getRequestorEmail())
                    .status(o.getStatus())
                    .creationTime(o.getCreationTime())
                    .updateTime(o.getUpdateTime());
        }
    }
}
