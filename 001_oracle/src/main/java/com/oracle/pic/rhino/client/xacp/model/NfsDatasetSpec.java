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
 * Deserialization goes through Builder, so the explicitly-set names reflect which JSON properties
 * were present, including ones given as null.
 */
@JsonDeserialize(builder = NfsDatasetSpec.Builder.class)
@JsonFilter("explicitlySetFilter")
@Value
public class NfsDatasetSpec {

    @JsonProperty("name")
    private final String name;

    @JsonProperty("nfsExportDetails")
    private final NfsExportDetails nfsExportDetails;

    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<>();

    @ConstructorProperties({"name", "nfsExportDetails"})
    public NfsDatasetSpec(String name, NfsExportDetails nfsExportDetails) {
        this.name = name;
        this.nfsExportDetails = nfsExportDetails;
    }

    /**
     * A builder class for the {@link NfsDatasetSpec} entity.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        @JsonProperty("name")
        private String name;

        @JsonProperty("nfsExportDetails")
        private NfsExportDetails nfsExportDetails;

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        public Builder name(String name) {
            this.name = name;
            this.__explicitlySet__.add("name");
            return this;
        }

        public Builder nfsExportDetails(NfsExportDetails nfsExportDetails) {
            this.nfsExportDetails = nfsExportDetails;
            this.__explicitlySet__.add("nfsExportDetails");
            return this;
        }

        /**
         * Build the instance of {@link NfsDatasetSpec} as configured by this builder.
         * <p>
         * The names of the fields set on this builder are carried over to the instance.
         *
         * @return The instance of {@link NfsDatasetSpec} as configured by this builder
         */
        public NfsDatasetSpec build() {
            NfsDatasetSpec __instance__ = new NfsDatasetSpec(this.name, this.nfsExportDetails);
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
        public Builder copy(NfsDatasetSpec sourceToCopy) {
            // The setters act on this builder and mark every field; retainAll then drops names the
            // source never set. For example, a source with only name set yields {"name"} here,
            // with nfsExportDetails copied as null but unmarked.
            Builder copiedBuilder = name(sourceToCopy.getName())
                    .nfsExportDetails(sourceToCopy.getNfsExportDetails());
            copiedBuilder.__explicitlySet__.retainAll(sourceToCopy.__explicitlySet__);
            return copiedBuilder;
        }
    }

    /**
     * Create a new builder for this class.
     *
     * @return The {@link NfsDatasetSpec.Builder} instance
     */
    public static Builder builder() {
        return new NfsDatasetSpec.Builder();
    }

}
