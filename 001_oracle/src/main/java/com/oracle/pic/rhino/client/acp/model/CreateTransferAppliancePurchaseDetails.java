/*
 * Carries an order id, tenant id, integer quantity and expiration date as an immutable value, plus
 * the set of property names that were explicitly given. Values flow through the Builder: each
 * setter stores its argument and records the property name, then build() passes the four values to
 * the constructor and copies the recorded names into the instance. Jackson deserializes through
 * the same builder. Serialization goes through the filter named explicitlySetFilter, which must be
 * registered with the mapper in use.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"orderId", "tenantId", "quantity", "expirationTime"}) ))
@Data
@JsonDeserialize(
    builder = com.oracle.pic.rhino.client.acp.model.CreateTransferAppliancePurchaseDetails.Builder.class
)
@JsonFilter("explicitlySetFilter")
public final class CreateTransferAppliancePurchaseDetails {
    @JsonProperty("orderId")
    private final String orderId;

    @JsonProperty("tenantId")
    private final String tenantId;

    @JsonProperty("quantity")
    private final Integer quantity;

    @JsonProperty("expirationTime")
    private final Date expirationTime;

    // Set of explicitly given property names. @Data makes equals and hashCode include it, so two
    // instances with equal values but different marked names compare unequal.
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("orderId")
        private String orderId;

        @JsonProperty("tenantId")
        private String tenantId;

        @JsonProperty("quantity")
        private Integer quantity;

        @JsonProperty("expirationTime")
        private Date expirationTime;

        public Builder() {
        }

        public Builder orderId(final String orderId) {
            this.orderId = orderId;
            __explicitlySet__.add("orderId");
            return this;
        }

        public Builder tenantId(final String tenantId) {
            this.tenantId = tenantId;
            __explicitlySet__.add("tenantId");
            return this;
        }

        public Builder quantity(final Integer quantity) {
            this.quantity = quantity;
            __explicitlySet__.add("quantity");
            return this;
        }

        public Builder expirationTime(final Date expirationTime) {
            this.expirationTime = expirationTime;
            __explicitlySet__.add("expirationTime");
            return this;
        }

        /**
         * Per-builder record of setter calls. A setter called with null still marks its property
         * as set.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public CreateTransferAppliancePurchaseDetails build() {
            CreateTransferAppliancePurchaseDetails __instance__ = new CreateTransferAppliancePurchaseDetails(orderId, tenantId, quantity, expirationTime);
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public CreateTransferAppliancePurchaseDetails.Builder copy(final CreateTransferAppliancePurchaseDetails o) {
            orderId(o.getOrderId());
            tenantId(o.getTenantId());
            quantity(o.getQuantity());
            expirationTime(o.getExpirationTime());
            // The four setter calls above mark every property, and retainAll then keeps only the
            // names o itself had marked. For example, copying an o built with just orderId copies
            // all four values (three of them null), but only orderId stays marked.
            __explicitlySet__.retainAll(o.__explicitlySet__);
            return this;
        }
    }

    public static CreateTransferAppliancePurchaseDetails.Builder builder() {
        return new CreateTransferAppliancePurchaseDetails.Builder();
    }
}
