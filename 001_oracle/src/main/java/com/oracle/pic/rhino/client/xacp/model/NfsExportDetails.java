package com.oracle.pic.rhino.client.xacp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Value;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonDeserialize(builder = NfsExportDetails.Builder.class)
@JsonFilter("explicitlySetFilter")
@Value
public class NfsExportDetails {
    @JsonProperty("exportConfigs")
    private final List<NfsExportConfig> exportConfigs;

    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<>();

    @ConstructorProperties({"exportConfigs"})
    public NfsExportDetails(List<NfsExportConfig> exportConfigs) {
        // The list is kept as given, not copied, so later changes to it show through this
        // instance.
        this.exportConfigs = exportConfigs;
    }

    /**
     * A builder class for the {@link NfsExportDetails} entity.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        @JsonProperty("exportConfigs")
        private List<NfsExportConfig> exportConfigs;

        @JsonIgnore
        final private Set<String> __explicitlySet__ = new HashSet<>();

        public Builder exportConfigs(List<NfsExportConfig> exportConfigs) {
            // Stores the caller's list reference, which the built instance shares. Passing null
            // still marks exportConfigs as set.
            this.exportConfigs = exportConfigs;
            this.__explicitlySet__.add("exportConfigs");
            return this;
        }

        /**
         * Build the instance of {@link NfsExportDetails} as configured by this builder.
         * <p>
         * The names of the fields set on this builder are carried over to the instance.
         *
         * @return The instance of {@link NfsExportDetails} as configured by this builder
         */
        public NfsExportDetails build() {
            NfsExportDetails __instance__ = new NfsExportDetails(this.exportConfigs);
            // The constructor leaves the set empty, so names are added here; the builder's own set
            // is not shared.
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
        public Builder copy(NfsExportDetails sourceToCopy) {
            // Shares the source's list rather than copying it. exportConfigs stays marked only if
            // the source had it marked, so a source made with the plain constructor leaves nothing
            // marked.
            Builder copiedBuilder = exportConfigs(sourceToCopy.getExportConfigs());
            copiedBuilder.__explicitlySet__.retainAll(sourceToCopy.__explicitlySet__);
            return copiedBuilder;
        }
    }

    /**
     * Create a new builder for this class.
     *
     * @return The {@link NfsExportDetails.Builder} instance
     */
    public static Builder builder() {
        return new NfsExportDetails.Builder();
    }
}
