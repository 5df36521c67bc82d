/*
 * Holds a partial update for an appliance entitlement: a Status, free-text details and a
 * billingEnabled string, all fixed once the object is built. Callers normally go through
 * builder(), whose setters record the name of each field they assign. build() passes the values to
 * the constructor and then copies those names into the instance, so a field set to null can be
 * told apart from one never set. Jackson reads JSON through the same Builder, and Status converts
 * between its constants and the upper-case wire strings. equals, hashCode and toString compare or
 * print the recorded names as well as the values.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Jackson builds instances through Builder rather than the constructor, so every property present
 * in the JSON passes through a setter and is recorded. When serializing, the ObjectMapper needs a
 * filter provider that knows the id explicitlySetFilter.
 */
@JsonDeserialize(builder = UpdateTransferApplianceEntitlementDetails.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class UpdateTransferApplianceEntitlementDetails {
    @JsonProperty("status")
    private final Status status;

    @JsonProperty("details")
    private final String details;

    @JsonProperty("billingEnabled")
    private final String billingEnabled;

    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    public static Builder builder() {
        return new Builder();
    }

    @ConstructorProperties({"status", "details", "billingEnabled"})
    public UpdateTransferApplianceEntitlementDetails(Status status, String details, String billingEnabled) {
        this.status = status;
        this.details = details;
        this.billingEnabled = billingEnabled;
    }

    public Status getStatus() {
        return status;
    }

    public String getDetails() {
        return details;
    }

    public String getBillingEnabled() {
        return billingEnabled;
    }

    /**
     * Returns the instance's own set, not a copy, so adding to it changes this object's equals and
     * hashCode.
     */
    public Set<String> get__explicitlySet__() {
        return __explicitlySet__;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof UpdateTransferApplianceEntitlementDetails)) {
            return false;
        }
        UpdateTransferApplianceEntitlementDetails other = (UpdateTransferApplianceEntitlementDetails) o;
        Object thisStatus = getStatus();
        Object otherStatus = other.getStatus();
        if (thisStatus == null ? otherStatus != null : !thisStatus.equals(otherStatus)) {
            return false;
        }
        Object thisDetails = getDetails();
        Object otherDetails = other.getDetails();
        if (thisDetails == null ? otherDetails != null : !thisDetails.equals(otherDetails)) {
            return false;
        }
        Object thisBillingEnabled = getBillingEnabled();
        Object otherBillingEnabled = other.getBillingEnabled();
        if (thisBillingEnabled == null ? otherBillingEnabled != null
                : !thisBillingEnabled.equals(otherBillingEnabled)) {
            return false;
        }
        // Because the name sets are compared, two objects with identical values can differ. One
        // made with new UpdateTransferApplianceEntitlementDetails(null, null, null) has an empty
        // set, while builder().status(null).build() has {status}, so they are not equal.
        Object thisExplicitlySet = get__explicitlySet__();
        Object otherExplicitlySet = other.get__explicitlySet__();
        if (thisExplicitlySet == null ? otherExplicitlySet != null
                : !thisExplicitlySet.equals(otherExplicitlySet)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // With all three fields null and an empty name set, the result is ((1*59+43)*59+43)*59+43
        // = 357642. The last step gives 357642*59 + 0 = 21100878, because an empty HashSet hashes
        // to 0.
        final int PRIME = 59;
        int result = 1;
        Object status = getStatus();
        result = result * PRIME + (status == null ? 43 : status.hashCode());
        Object details = getDetails();
        result = result * PRIME + (details == null ? 43 : details.hashCode());
        Object billingEnabled = getBillingEnabled();
        result = result * PRIME + (billingEnabled == null ? 43 : billingEnabled.hashCode());
        Object explicitlySet = get__explicitlySet__();
        result = result * PRIME + (explicitlySet == null ? 43 : explicitlySet.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "UpdateTransferApplianceEntitlementDetails(status=" + getStatus() + ", details=" + getDetails()
                + ", billingEnabled=" + getBillingEnabled() + ", __explicitlySet__=" + get__explicitlySet__() + ")";
    }

    public enum Status {
        Requested("REQUESTED"),
        PendingSigning("PENDING_SIGNING"),
        PendingApproval("PENDING_APPROVAL"),
        TermsExpired("TERMS_EXPIRED"),
        Approved("APPROVED"),
        Rejected("REJECTED"),
        Cancelled("CANCELLED"),
        ;

        private final String value;
        /**
         * Reverse lookup from wire string to constant, filled once by the static block from
         * values(). Lookups are case-sensitive.
         */
        private static Map<String, Status> map = new HashMap<>();
        static {
            for (Status v : Status.values()) {
                map.put(v.getValue(), v);
            }
        }
        private Status(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static Status create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new RuntimeException("Invalid Status: " + key);
        }
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("status")
        private Status status;

        @JsonProperty("details")
        private String details;

        @JsonProperty("billingEnabled")
        private String billingEnabled;

        /**
         * Each setter marks its field even when the argument is null; that mark is how an explicit
         * null differs from an omitted field.
         */
        public Builder status(Status status) {
            this.status = status;
            __explicitlySet__.add("status");
            return this;
        }

        public Builder details(String details) {
            this.details = details;
            __explicitlySet__.add("details");
            return this;
        }

        public Builder billingEnabled(String billingEnabled) {
            this.billingEnabled = billingEnabled;
            __explicitlySet__.add("billingEnabled");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public UpdateTransferApplianceEntitlementDetails build() {
            UpdateTransferApplianceEntitlementDetails instance =
                    new UpdateTransferApplianceEntitlementDetails(status, details, billingEnabled);
            // The names are copied into the new instance's own set, so later setter calls on this
            // builder leave objects already built unchanged.
            instance.__explicitlySet__.addAll(__explicitlySet__);
            return instance;
        }

        // Copies the values, keeping only the fields that were explicitly set on the source.
        @JsonIgnore
        public Builder copy(UpdateTransferApplianceEntitlementDetails o) {
            Builder copiedBuilder = status(o.getStatus()).details(o.getDetails()).billingEnabled(o.getBillingEnabled());
            // The chained setters above marked all three names, and retainAll trims the set back
            // to the source's names. If the source had only status set, the builder keeps {status}
            // while still holding the source's details and billingEnabled values. Names set on
            // this builder before copy are also dropped unless the source had them.
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }
}
