/*
 * Wraps one string field in an immutable Jackson model that records whether that field was
 * explicitly provided. Calling dummyField(...) on the Builder stores the value and marks the name,
 * build() constructs the instance and copies the mark across, and copy(...) loads a builder from
 * an existing instance.
 */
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

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"dummyField"}) ))
@Data
@JsonDeserialize(
    builder = com.oracle.pic.rhino.client.acp.model.DummyRequestBody.Builder.class
)
@JsonFilter("explicitlySetFilter")
public final class DummyRequestBody {
    @JsonProperty("dummyField")
    private final String dummyField;

    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("dummyField")
        private String dummyField;

        public Builder() {
        }

        public Builder dummyField(final String dummyField) {
            this.dummyField = dummyField;
            __explicitlySet__.add("dummyField");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public DummyRequestBody build() {
            DummyRequestBody __instance__ = new DummyRequestBody(dummyField);
            // The names have to be added after construction because the constructor takes only the
            // value. Skipping this step would leave the instance reporting nothing as set.
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public DummyRequestBody.Builder copy(final DummyRequestBody o) {
            dummyField(o.getDummyField());
            // Only marks present on o survive, so copying an instance created directly with new
            // leaves the builder with the value but no mark.
            __explicitlySet__.retainAll(o.__explicitlySet__);
            return this;
        }
    }

    public static DummyRequestBody.Builder builder() {
        return new DummyRequestBody.Builder();
    }
}
