/*
 * Holds a list of Appliance objects for JSON exchange; Jackson reads it through the nested Builder
 * and writes it under the explicitlySetFilter filter name. Each builder setter stores its value
 * and records the property name. build hands those names to the new instance. copy replays another
 * instance's value while narrowing the names to the ones that instance had recorded.
 */
package com.oracle.pic.rhino.client.ims.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonDeserialize(
        builder = MultipleAppliances.Builder.class
)
@JsonFilter("explicitlySetFilter")
@Getter
@ToString(of = {"appliances", "__explicitlySet__"})
@EqualsAndHashCode
public final class MultipleAppliances {
    @JsonProperty("appliances")
    private final List<Appliance> appliances;

    // Names of the properties that were set explicitly through the builder
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<>();

    public static MultipleAppliances.Builder builder() {
        return new MultipleAppliances.Builder();
    }

    @ConstructorProperties({"appliances"})
    public MultipleAppliances(List<Appliance> appliances) {
        this.appliances = appliances;
    }

    @JsonPOJOBuilder(withPrefix = "")
    @NoArgsConstructor
    public static class Builder {
        @JsonProperty("appliances")
        private List<Appliance> appliances;

        public MultipleAppliances.Builder appliances(List<Appliance> appliances) {
            this.appliances = appliances;
            // The name is recorded even when the list passed is null, so an explicit null can be
            // told apart from a property never set.
            this.__explicitlySet__.add("appliances");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        public MultipleAppliances build() {
            MultipleAppliances __instance__ = new MultipleAppliances(
                    this.appliances);
            // The instance fills its own set from the builder's, so later builder calls do not
            // change objects already built.
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public MultipleAppliances.Builder copy(MultipleAppliances o) {
            MultipleAppliances.Builder copiedBuilder = this.appliances(o.getAppliances());
            // appliances() has just added its name; retainAll removes it again when o never
            // recorded it. It also drops any names this builder recorded earlier that o lacks.
            // This builder is mutated and returned, not a new one.
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }

}
