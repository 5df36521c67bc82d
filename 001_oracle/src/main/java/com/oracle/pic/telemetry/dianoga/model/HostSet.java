/*
 * Holds one named host set as an immutable value that Jackson reads and writes under the JSON keys
 * named on each field. Lombok generates the getters, equals, hashCode, toString and a builder.
 * Deserialization goes through that builder, and copy seeds a builder from an existing set so a
 * caller can change one field and keep the rest. No field is checked for null here.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.validation.Valid;

import lombok.Data;

/**
 * List of include/exclude host rules
 */
@Data
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = HostSet.Builder.class)
public final class HostSet {

    @JsonProperty("name")
    @Valid
    private final String name;
    @JsonProperty("description")
    @Valid
    private final String description;
    @JsonProperty("includedHosts")
    @Valid
    private final List<String> includedHosts;
    @JsonProperty("excludedHosts")
    @Valid
    private final List<String> excludedHosts;
    @JsonProperty("includedHostSets")
    @Valid
    private final List<String> includedHostSets;
    @JsonProperty("excludedHostSets")
    @Valid
    private final List<String> excludedHostSets;
    @JsonProperty("managedBy")
    @Valid
    private final ManagedBy managedBy;

    /**
     * Binds each parameter to its property name, in the same order as the field declarations.
     * Every argument, including null, is stored as given, and each list is kept by reference
     * rather than copied.
     */
    @ConstructorProperties({"name", "description", "includedHosts", "excludedHosts", "includedHostSets",
            "excludedHostSets", "managedBy"})
    public HostSet(String name, String description, List<String> includedHosts, List<String> excludedHosts,
            List<String> includedHostSets, List<String> excludedHostSets, ManagedBy managedBy) {
        this.name = name;
        this.description = description;
        this.includedHosts = includedHosts;
        this.excludedHosts = excludedHosts;
        this.includedHostSets = includedHostSets;
        this.excludedHostSets = excludedHostSets;
        this.managedBy = managedBy;
    }

    /**
     * An empty prefix makes Jackson call builder methods named exactly like the JSON keys, such as
     * includedHosts(...), instead of setIncludedHosts(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(HostSet o) {
            return name(o.getName())
                    .description(o.getDescription())
                    .includedHosts(o.getIncludedHosts())
                    .excludedHosts(o.getExcludedHosts())
                    .includedHostSets(o.getIncludedHostSets())
                    .excludedHostSets(o.getExcludedHostSets())
                    .managedBy(o.getManagedBy());
        }

    }
}
