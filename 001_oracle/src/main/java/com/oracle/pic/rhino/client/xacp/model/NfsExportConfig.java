package com.oracle.pic.rhino.client.xacp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Value;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

/**
 * Every field is nullable, and a null Boolean means unset rather than false. The explicitly-set
 * names distinguish an omitted property from an explicit null.
 */
@JsonDeserialize(builder = NfsExportConfig.Builder.class)
@JsonFilter("explicitlySetFilter")
@Value
public class NfsExportConfig {
    @JsonProperty("readWrite")
    private final Boolean readWrite;

    @JsonProperty("world")
    private final Boolean world;

    @JsonProperty("ipAddress")
    private final String ipAddress;

    @JsonProperty("subnetMaskLength")
    private final Integer subnetMaskLength;

    @JsonProperty("hostname")
    private final String hostname;

    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<>();

    /**
     * The names must stay in parameter order, since they map constructor arguments to properties.
     */
    @ConstructorProperties({"readWrite","world", "ipAddress", "subnetMaskLength", "hostname"})
    public NfsExportConfig(Boolean readWrite, Boolean world, String ipAddress, Integer subnetMaskLength,
                           String hostname) {
        this.readWrite = readWrite;
        this.world = world;
        this.ipAddress = ipAddress;
        this.subnetMaskLength = subnetMaskLength;
        this.hostname = hostname;
    }

    /**
     * A builder class for the {@link NfsExportConfig} entity.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        @JsonProperty("readWrite")
        private Boolean readWrite;

        @JsonProperty("world")
        private Boolean world;

        @JsonProperty("ipAddress")
        private String ipAddress;

        @JsonProperty("subnetMaskLength")
        private Integer subnetMaskLength;

        @JsonProperty("hostname")
        private String hostname;

        @JsonIgnore
        final private Set<String> __explicitlySet__ = new HashSet<>();

        /**
         * Marks the name even when the value is null, so clearing a field is recorded as a
         * deliberate setting.
         */
        public Builder readWrite(Boolean readWrite) {
            this.readWrite = readWrite;
            this.__explicitlySet__.add("readWrite");
            return this;
        }

        public Builder world(Boolean world) {
            this.world = world;
            this.__explicitlySet__.add("world");
            return this;
        }

        public Builder ipAddress(String ipAddress) {
            this.ipAddress = ipAddress;
            this.__explicitlySet__.add("ipAddress");
            return this;
        }

        /**
         * No range is checked here or in build(); any Integer, including null or a negative one,
         * is accepted.
         */
        public Builder subnetMaskLength(Integer subnetMaskLength) {
            this.subnetMaskLength = subnetMaskLength;
            this.__explicitlySet__.add("subnetMaskLength");
            return this;
        }

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            this.__explicitlySet__.add("hostname");
            return this;
        }

        /**
         * Build the instance of {@link NfsExportConfig} as configured by this builder.
         * <p>
         * The names of the fields set on this builder are carried over to the instance.
         *
         * @return The instance of {@link NfsExportConfig} as configured by this builder
         */
        public NfsExportConfig build() {
            // The set is filled only after construction, because the constructor never touches it.
            // The builder's names are copied in, so later builder calls leave this instance
            // unchanged.
            NfsExportConfig __instance__ = new NfsExportConfig(this.readWrite, this.world, this.ipAddress,
                this.subnetMaskLength, this.hostname);
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        /**
         * Copies all field values of the given source object into the builder; only the fields
         * explicitly set on the source stay marked as explicitly set.
         *
         * @param sourceToCopy The object from which values are to be copied (must be non-null)
         */
        @JsonIgnore
        public Builder copy(NfsExportConfig sourceToCopy) {
            // Overwrites all five values on this builder, not only the marked ones. For example, a
            // source marked {readWrite, world} leaves exactly those two marked, while ipAddress,
            // subnetMaskLength and hostname still take the source's values.
            Builder copiedBuilder = readWrite(sourceToCopy.getReadWrite())
                    .world(sourceToCopy.getWorld())
                    .ipAddress(sourceToCopy.getIpAddress())
                    .subnetMaskLength(sourceToCopy.getSubnetMaskLength())
                    .hostname(sourceToCopy.getHostname());
            copiedBuilder.__explicitlySet__.retainAll(sourceToCopy.__explicitlySet__);
            return copiedBuilder;
        }
    }

    /**
     * Create a new builder for this class.
     *
     * @return The {@link NfsExportConfig.Builder} instance
     */
    public static Builder builder() {
        return new NfsExportConfig.Builder();
    }
}
