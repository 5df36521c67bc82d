/*
 * Immutable wrapper that holds a RoleData under the "data" key beside the request and lease
 * fields. Jackson reads it through this class's builder, which builds the nested RoleData through
 * RoleData's own builder.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.validation.Valid;

@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = RoleDetails.Builder.class)
public class RoleDetails {
    @JsonProperty(value = "request_id")
    private @Valid String requestId;

    @JsonProperty(value = "lease_id")
    private @Valid String leaseId;

    @JsonProperty(value = "renewable")
    private @Valid Boolean renewable;

    @JsonProperty(value = "lease_duration")
    private @Valid Integer leaseDuration;

    /**
     * A missing "data" key leaves this null rather than an empty RoleData.
     */
    @JsonProperty(value = "data")
    private @Valid RoleData data;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(RoleDetails o) {
            return requestId(o.getRequestId())
                    .leaseId(o.getLeaseId())
                    .renewable(o.getRenewable())
                    .leaseDuration(o.getLeaseDuration())
                    .data(o.getData());
        }
    }
}
