/*
 * Wraps a single optional text value called details in an immutable object that Jackson builds
 * through its nested Builder. The Builder's details setter records "details" in a name set, and
 * build() copies that set into the instance. equals and hashCode compare both the text and that
 * set.
 */
package com.oracle.pic.rhino.client.xacp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

@JsonDeserialize(builder = Details.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class Details {
    @JsonProperty("details")
    private final String details;

    @JsonIgnore
    private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("details")
        private String details;

        public Builder details(String details) {
            this.details = details;
            this.__explicitlySet__.add("details");
            return this;
        }

        @JsonIgnore
        private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

        /**
         * The instance is created with an empty set, and the Builder's names are then added to it.
         * Without a details(...) call, the result has null text and an empty set.
         */
        public Details build() {
            Details __instance__ = new Details(details);
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public Builder copy(Details o) {
            Builder b = details(o.getDetails());
            b.__explicitlySet__.retainAll(o.__explicitlySet__);
            return b;
        }
    }

    @ConstructorProperties({"details"})
    public Details(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }

    public java.util.Set<String> get__explicitlySet__() {
        return __explicitlySet__;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) { return true; }
        if (!(o instanceof Details)) {
            return false;
        }
        Details other = (Details) o;
        Object this$details = this.getDetails();
        Object other$details = other.getDetails();
        if (this$details == null ? other$details != null : !this$details.equals(other$details)) {
            return false;
        }
        Object this$__explicitlySet__ = this.get__explicitlySet__();
        Object other$__explicitlySet__ = other.get__explicitlySet__();
        if (this$__explicitlySet__ == null ? other$__explicitlySet__ != null : !this$__explicitlySet__.equals(other$__explicitlySet__)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: null details with an empty set gives 1*59+43 = 102, then 102*59 + 0 = 6018,
        // because an empty HashSet hashes to 0.
        final int PRIME = 59;
        int result = 1;
        Object $details = this.getDetails();
        result = result * PRIME + ($details == null ? 43 : $details.hashCode());
        Object $__explicitlySet__ = this.get__explicitlySet__();
        result = result * PRIME + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Details(details=" + this.getDetails() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
    }
}
