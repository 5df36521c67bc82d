/*
 * Immutable value that Jackson reads and writes as JSON, holding four properties and a record of
 * which of them were given. The Builder collects the values along with the names of the setters
 * called. build passes those names to the base class through markPropertyAsExplicitlySet, and copy
 * reads them back with wasPropertyExplicitlySet, so toBuilder reproduces only what was set.
 * Jackson deserializes through the Builder, so properties present in the input end up marked and
 * absent ones stay unmarked.
 */
package com.oracle.pic.telemetry.dianoga.v2.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

/**
 * Summary of a whitelist in a listing. Serialized through the explicitlySetFilter: only properties set on the builder are written.
 */
@lombok.Getter
@lombok.ToString(callSuper = true)
@lombok.EqualsAndHashCode(callSuper = true)
@JsonDeserialize(builder = OciWhitelistSummary.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class OciWhitelistSummary extends ExplicitlySetBmcModel {
    @JsonProperty("id")
    private final String id;
    @JsonProperty("namespace")
    private final String namespace;
    @JsonProperty("principalName")
    private final String principalName;
    @JsonProperty("lifecycleState")
    private final OciWhitelist.LifecycleState lifecycleState;

    /**
     * Assigns the fields but marks nothing, so an instance made here reports no property as
     * explicitly set, and toBuilder on it copies nothing.
     */
    @Deprecated
    @ConstructorProperties({"id", "namespace", "principalName", "lifecycleState"})
    public OciWhitelistSummary(String id, String namespace, String principalName, OciWhitelist.LifecycleState lifecycleState) {
        this.id = id;
        this.namespace = namespace;
        this.principalName = principalName;
        this.lifecycleState = lifecycleState;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("id")
        private String id;
        @JsonProperty("namespace")
        private String namespace;
        @JsonProperty("principalName")
        private String principalName;
        @JsonProperty("lifecycleState")
        private OciWhitelist.LifecycleState lifecycleState;

        /**
         * A setter adds its name here even when the value is null, so an explicit null is told
         * apart from a property never set. A second call to the same setter leaves one entry and
         * the last value.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public Builder id(String id) {
            this.id = id;
            this.__explicitlySet__.add("id");
            return this;
        }

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            this.__explicitlySet__.add("namespace");
            return this;
        }

        public Builder principalName(String principalName) {
            this.principalName = principalName;
            this.__explicitlySet__.add("principalName");
            return this;
        }

        public Builder lifecycleState(OciWhitelist.LifecycleState lifecycleState) {
            this.lifecycleState = lifecycleState;
            this.__explicitlySet__.add("lifecycleState");
            return this;
        }

        /**
         * Marking has to follow construction because the marks are stored on the new instance. The
         * names the setters add must match the strings copy checks, or that property drops out of
         * copies.
         */
        public OciWhitelistSummary build() {
            OciWhitelistSummary __instance__ = new OciWhitelistSummary(id, namespace, principalName, lifecycleState);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return __instance__;
        }

        /**
         * Copies a property only when the source marked it, and goes through the setters so it is
         * marked again here. Example: an instance built with only id and namespace gives a builder
         * with those two marked, while principalName and lifecycleState stay null and unmarked.
         * JsonIgnore keeps Jackson from treating this method as a JSON property setter.
         */
        @JsonIgnore
        public Builder copy(OciWhitelistSummary o) {
            if (o.wasPropertyExplicitlySet("id")) {
                this.id(o.getId());
            }
            if (o.wasPropertyExplicitlySet("namespace")) {
                this.namespace(o.getNamespace());
            }
            if (o.wasPropertyExplicitlySet("principalName")) {
                this.principalName(o.getPrincipalName());
            }
            if (o.wasPropertyExplicitlySet("lifecycleState")) {
                this.lifecycleState(o.getLifecycleState());
            }
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().copy(this);
    }
}
