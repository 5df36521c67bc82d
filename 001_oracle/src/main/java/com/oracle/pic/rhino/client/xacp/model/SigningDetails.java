/*
 * Immutable JSON model holding tenancy, userOCID and publicKey, plus a set naming which of these a
 * caller actually supplied. Jackson deserializes it only through the nested Builder. Each setter
 * stores its value and records the property name, and build() passes the values to the constructor
 * before copying the recorded names into the new instance. The filter id on the class lets a
 * serializer look up a filter by that name, and the recorded names are what such a filter can
 * consult. The set is part of equals, hashCode and toString, so two instances with equal values
 * but different recorded names are not equal.
 */
package com.oracle.pic.rhino.client.xacp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

@JsonDeserialize(
        builder = SigningDetails.Builder.class
)
@JsonFilter("explicitlySetFilter")
public final class SigningDetails {
    @JsonProperty("tenancy")
    private final String tenancy;
    @JsonProperty("userOCID")
    private final String userOCID;
    @JsonProperty("publicKey")
    private final String publicKey;
    /**
     * Names of properties set through the Builder. The constructor starts this set empty, so an
     * instance made by calling the constructor directly reports nothing as set, even when its
     * values are non-null.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__;

    public static SigningDetails.Builder builder() {
        return new SigningDetails.Builder();
    }

    @ConstructorProperties({"tenancy", "userOCID", "publicKey"})
    public SigningDetails(String tenancy, String userOCID, String publicKey) {
        this.__explicitlySet__ = new HashSet();
        this.tenancy = tenancy;
        this.userOCID = userOCID;
        this.publicKey = publicKey;
    }

    public String getTenancy() {
        return this.tenancy;
    }

    public String getUserOCID() {
        return this.userOCID;
    }

    public String getPublicKey() {
        return this.publicKey;
    }

    /**
     * Returns the instance's own set rather than a copy, so adding to it changes this instance's
     * equals and hashCode results.
     */
    public Set<String> get__explicitlySet__() {
        return __explicitlySet__;
    }

    public boolean equals(Object o) {
        if(o == this) {
            return true;
        } else if(!(o instanceof SigningDetails)) {
            return false;
        } else {
            SigningDetails other = (SigningDetails)o;
            Object this$tenancy = this.getTenancy();
            Object other$tenancy = other.getTenancy();
            if(this$tenancy == null) {
                if(other$tenancy != null) {
                    return false;
                }
            } else if(!this$tenancy.equals(other$tenancy)) {
                return false;
            }

            Object this$userOCID = this.getUserOCID();
            Object other$userOCID = other.getUserOCID();
            if(this$userOCID == null) {
                if(other$userOCID != null) {
                    return false;
                }
            } else if(!this$userOCID.equals(other$userOCID)) {
                return false;
            }

            Object this$publicKey = this.getPublicKey();
            Object other$publicKey = other.getPublicKey();
            if(this$publicKey == null) {
                if(other$publicKey != null) {
                    return false;
                }
            } else if(!this$publicKey.equals(other$publicKey)) {
                return false;
            }

            Object this$__explicitlySet__ = this.get__explicitlySet__();
            Object other$__explicitlySet__ = other.get__explicitlySet__();
            if(this$__explicitlySet__ == null) {
                if(other$__explicitlySet__ != null) {
                    return false;
                }
            } else if(!this$__explicitlySet__.equals(other$__explicitlySet__)) {
                return false;
            }

            return true;
        }
    }

    /**
     * Folds each field into a running int with multiplier 59, using 43 for null, and int overflow
     * simply wraps. Example: all three strings null and an empty set give 1*59+43=102, then
     * 102*59+43=6061, then 6061*59+43=357642, then 357642*59+0=21100878.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $tenancy = this.getTenancy();
        result = result * 59 + ($tenancy == null?43:$tenancy.hashCode());
        Object $userOCID = this.getUserOCID();
        result = result * 59 + ($userOCID == null?43:$userOCID.hashCode());
        Object $publicKey = this.getPublicKey();
        result = result * 59 + ($publicKey == null?43:$publicKey.hashCode());
        Object $__explicitlySet__ = this.get__explicitlySet__();
        result = result * 59 + ($__explicitlySet__ == null?43:$__explicitlySet__.hashCode());
        return result;
    }

    public String toString() {
        return "SigningDetails(tenancy=" + this.getTenancy() + ", userOCID=" + this.getUserOCID() + ", publicKey=" + this.getPublicKey() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
    }

    /**
     * An empty withPrefix makes Jackson call the methods named exactly after the properties, such
     * as tenancy(...), so every property present in the JSON gets recorded as explicitly set.
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("tenancy")
        private String tenancy;
        @JsonProperty("userOCID")
        private String userOCID;
        @JsonProperty("publicKey")
        private String publicKey;

        /**
         * Records the name even when the value is null, so an explicit null counts as set.
         */
        public SigningDetails.Builder tenancy(String tenancy) {
            this.tenancy = tenancy;
            this.__explicitlySet__.add("tenancy");
            return this;
        }

        public SigningDetails.Builder userOCID(String userOCID) {
            this.userOCID = userOCID;
            this.__explicitlySet__.add("userOCID");
            return this;
        }

        public SigningDetails.Builder publicKey(String publicKey) {
            this.publicKey = publicKey;
            this.__explicitlySet__.add("publicKey");
            return this;
        }
        
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet();

        /**
         * The constructor creates an empty set and takes none as an argument, so the recorded
         * names are added after construction.
         */
        public SigningDetails build() {
            SigningDetails __instance__ = new SigningDetails(this.tenancy, this.userOCID, this.publicKey);
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        /**
         * Overwrites all three values from o, which marks all three names here, and then retainAll
         * cuts the names back to those o had recorded. Example: if o recorded only tenancy, the
         * builder ends with just tenancy marked, though userOCID and publicKey still carry o's
         * values, possibly null.
         */
        @JsonIgnore
        public SigningDetails.Builder copy(SigningDetails o) {
            SigningDetails.Builder copiedBuilder = this.tenancy(o.getTenancy()).userOCID(o.getUserOCID()).publicKey(o.getPublicKey());
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }
}
