/*
 * Holds an appliance serial together with a single string blob as an immutable value that Jackson
 * deserializes through its Builder. Each of the two builder setters records its property name, and
 * build hands that record to the new instance. copy rebuilds the record so it matches the source
 * object's.
 */
package com.oracle.pic.rhino.client.ims.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

@JsonDeserialize(builder = ApplianceHWDetail.Builder.class)
@JsonFilter("explicitlySetFilter")
@lombok.Value
public class ApplianceHWDetail {

    @JsonProperty("serial")
    String serial;
    @JsonProperty("blob")
    String blob;
    /**
     * Stays empty for objects made with the public constructor. Only build fills it, with
     * "serial", "blob", both or neither.
     */
    @JsonIgnore
    Set<String> __explicitlySet__ = new HashSet<>();

    public static ApplianceHWDetail.Builder builder() {
        return new ApplianceHWDetail.Builder();
    }

    @ConstructorProperties({"serial", "blob"})
    public ApplianceHWDetail(String serial, String blob) {
        this.serial = serial;
        this.blob = blob;
    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("serial")
        private String serial;
        @JsonProperty("blob")
        private String blob;

        public Builder() {
        }

        public ApplianceHWDetail.Builder serial(String serial) {
            this.serial = serial;
            this.__explicitlySet__.add("serial");
            return this;
        }

        public ApplianceHWDetail.Builder blob(String blob) {
            this.blob = blob;
            this.__explicitlySet__.add("blob");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        public ApplianceHWDetail build() {
            ApplianceHWDetail __instance__ = new ApplianceHWDetail(this.serial, this.blob);
            // Without this step a built instance would show no properties as set, even after both
            // setters ran.
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        /**
         * Copies both values from o, then keeps only the names o itself had set. For an object
         * built with only serial(), this leaves {serial} and a null blob; an object from the
         * public constructor leaves the set empty.
         */
        @JsonIgnore
        public ApplianceHWDetail.Builder copy(ApplianceHWDetail o) {
            ApplianceHWDetail.Builder copiedBuilder = this.serial(o.getSerial()).blob(o.getBlob());
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }
}
