/*
 * Holds a single string id as an immutable value and records which properties were set through its
 * builder. Each builder setter stores its value and notes the property name, and build() moves
 * those names into the new instance. Jackson deserializes JSON through the same builder, so
 * properties given in the input end up marked.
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

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"id"}) ))
@Data
@JsonDeserialize(
    builder = com.oracle.pic.rhino.client.acp.model.CleanUpIdentityResult.Builder.class
)
@JsonFilter("explicitlySetFilter")
public final class CleanUpIdentityResult {
    @JsonProperty("id")
    private final String id;

    // Names of properties set through the builder. Lombok's all-args constructor skips this
    // initialized final field, so an instance created directly with new starts with it empty.
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("id")
        private String id;

        public Builder() {
        }

        public Builder id(final String id) {
            this.id = id;
            __explicitlySet__.add("id");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public CleanUpIdentityResult build() {
            CleanUpIdentityResult __instance__ = new CleanUpIdentityResult(id);
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public CleanUpIdentityResult.Builder copy(final CleanUpIdentityResult o) {
            id(o.getId());
            __explicitlySet__.retainAll(o.__explicitlySet__);
            return this;
        }
    }

    public static CleanUpIdentityResult.Builder builder() {
        return new CleanUpIdentityResult.Builder();
    }
}
