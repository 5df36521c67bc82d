package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Jackson finds properties through the filter id "explicitlySetFilter", so serializing needs an
 * ObjectMapper with a filter registered under that id. The ConstructorProperties names must stay
 * in the same order as the constructor arguments.
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"tenantId", "entitlementEnabled", "billingEnabled", "purchaseQuantity"}) ))
@Data
@JsonDeserialize(
    builder = com.oracle.pic.rhino.client.acp.model.BillingStatus.Builder.class
)
@JsonFilter("explicitlySetFilter")
public final class BillingStatus {
    @JsonProperty("tenantId")
    private final String tenantId;

    /**
     * Whether the tenant entitled for this service or not
     */
    @JsonProperty("entitlementEnabled")
    private final String entitlementEnabled;

    /**
     * Whether the tenant is entitled and billable
     */
    @JsonProperty("billingEnabled")
    private final String billingEnabled;

    /**
     * How much quantity for rhino service for this tenant
     */
    @JsonProperty("purchaseQuantity")
    private final String purchaseQuantity;

    // Names of fields given a value through the builder. Because @Data covers it, equals and
    // hashCode compare it too. Two instances with the same values but different set names are
    // unequal.
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("tenantId")
        private String tenantId;

        /**
         * Whether the tenant entitled for this service or not
         */
        @JsonProperty("entitlementEnabled")
        private String entitlementEnabled;

        /**
         * Whether the tenant is entitled and billable
         */
        @JsonProperty("billingEnabled")
        private String billingEnabled;

        /**
         * How much quantity for rhino service for this tenant
         */
        @JsonProperty("purchaseQuantity")
        private String purchaseQuantity;

        public Builder() {
        }

        public Builder tenantId(final String tenantId) {
            this.tenantId = tenantId;
            // The name is recorded even for a null argument, so an explicit null differs from a
            // field never touched. During deserialization Jackson calls this only for properties
            // present in the JSON.
            __explicitlySet__.add("tenantId");
            return this;
        }

        /**
         * Whether the tenant entitled for this service or not
         **/
        public Builder entitlementEnabled(final String entitlementEnabled) {
            this.entitlementEnabled = entitlementEnabled;
            __explicitlySet__.add("entitlementEnabled");
            return this;
        }

        /**
         * Whether the tenant is entitled and billable
         **/
        public Builder billingEnabled(final String billingEnabled) {
            this.billingEnabled = billingEnabled;
            __explicitlySet__.add("billingEnabled");
            return this;
        }

        /**
         * How much quantity for rhino service for this tenant
         **/
        public Builder purchaseQuantity(final String purchaseQuantity) {
            this.purchaseQuantity = purchaseQuantity;
            __explicitlySet__.add("purchaseQuantity");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public BillingStatus build() {
            // The constructor cannot take the set of names, so build() copies it into the new
            // instance afterwards.
            BillingStatus __instance__ = new BillingStatus(tenantId, entitlementEnabled, billingEnabled, purchaseQuantity);
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public BillingStatus.Builder copy(final BillingStatus o) {
            tenantId(o.getTenantId());
            entitlementEnabled(o.getEntitlementEnabled());
            billingEnabled(o.getBillingEnabled());
            purchaseQuantity(o.getPurchaseQuantity());
            // The setters above mark all four names. retainAll cuts the set back to the names
            // marked on o. Example: this builder had tenantId set and o marked only
            // billingEnabled; afterwards the set is {billingEnabled}, though all four values now
            // come from o.
            __explicitlySet__.retainAll(o.__explicitlySet__);
            return this;
        }
    }

    public static BillingStatus.Builder builder() {
        return new BillingStatus.Builder();
    }
}
