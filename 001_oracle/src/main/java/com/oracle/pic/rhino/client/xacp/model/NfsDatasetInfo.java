/*
 * Describes one NFS dataset by its name, lifecycle state, dataset type and export details, and is
 * built by Jackson through the nested Builder. The two nested enums turn incoming strings into
 * constants by a lookup map and fall back to UnknownEnumValue for strings they do not know, so an
 * unexpected value does not stop deserialization. The Builder records each property it sets,
 * build() copies those names into the instance, and equals and hashCode include them.
 */
package com.oracle.pic.rhino.client.xacp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

/**
 * JSON reaches this class only through Builder, whose setters take the enum constants that the
 * enums' create methods produce.
 */
@JsonDeserialize(builder = NfsDatasetInfo.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class NfsDatasetInfo {
    @JsonProperty("name")
    private final String name;

    @JsonProperty("state")
    private final State state;

    @JsonProperty("datasetType")
    private final DatasetType datasetType;

    @JsonProperty("nfsExportDetails")
    private final NfsExportDetails nfsExportDetails;

    @JsonIgnore
    private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each constant carries the exact string used on the wire; getValue supplies that string when
     * writing JSON, and create maps it back when reading.
     */
    public static enum State {
        Initialized("INITIALIZED"),
        Active("ACTIVE"),
        Inactive("INACTIVE"),
        Sealing("SEALING"),
        Sealed("SEALED"),
        Deleted("DELETED"),
        /**
         * The fallback constant carries a null wire string, so writing it out produces JSON null.
         * It is kept out of the lookup map so that a null key cannot resolve to it there.
         */
        UnknownEnumValue(null);

        private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(State.class);
        private final String value;

        State(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Filled once in the static block below, which runs after all constants exist. The map
         * holds every constant except the fallback, keyed by its wire string.
         */
        private static java.util.Map<String, State> map = new java.util.HashMap<>();

        static {
            for (State v : State.values()) {
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }
        }

        @JsonCreator
        public static State create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            LOG.warn("Received unknown value '{}' for enum 'State', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }
    }

    /**
     * The same pattern as State with a single known value: "NFS" maps to Nfs, and any other string
     * maps to UnknownEnumValue with a warning.
     */
    public static enum DatasetType {
        Nfs("NFS"),
        UnknownEnumValue(null);

        private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(DatasetType.class);
        private final String value;

        DatasetType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        private static java.util.Map<String, DatasetType> map = new java.util.HashMap<>();

        static {
            for (DatasetType v : DatasetType.values()) {
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }
        }

        @JsonCreator
        public static DatasetType create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            LOG.warn("Received unknown value '{}' for enum 'DatasetType', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("name")
        private String name;

        public Builder name(String name) {
            this.name = name;
            this.__explicitlySet__.add("name");
            return this;
        }

        @JsonProperty("state")
        private State state;

        /**
         * Takes a constant that has already been resolved, so any unknown-string handling happens
         * in State.create before this point. Passing null still marks "state" as set.
         */
        public Builder state(State state) {
            this.state = state;
            this.__explicitlySet__.add("state");
            return this;
        }

        @JsonProperty("datasetType")
        private DatasetType datasetType;

        public Builder datasetType(DatasetType datasetType) {
            this.datasetType = datasetType;
            this.__explicitlySet__.add("datasetType");
            return this;
        }

        @JsonProperty("nfsExportDetails")
        private NfsExportDetails nfsExportDetails;

        /**
         * Stores the reference given, without copying it, so this object's equality follows that
         * object's equals.
         */
        public Builder nfsExportDetails(NfsExportDetails nfsExportDetails) {
            this.nfsExportDetails = nfsExportDetails;
            this.__explicitlySet__.add("nfsExportDetails");
            return this;
        }

        @JsonIgnore
        private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

        public NfsDatasetInfo build() {
            // The constructor leaves the instance's set empty, and the Builder's names are then
            // added. build() does not clear the Builder, so later setter calls on the same Builder
            // do not change this instance's values.
            NfsDatasetInfo __instance__ = new NfsDatasetInfo(name, state, datasetType, nfsExportDetails);
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public Builder copy(NfsDatasetInfo o) {
            Builder b = name(o.getName())
                          .state(o.getState())
                          .datasetType(o.getDatasetType())
                          .nfsExportDetails(o.getNfsExportDetails());
            // All four setters have just added their names; this keeps only the ones o had
            // recorded.
            b.__explicitlySet__.retainAll(o.__explicitlySet__);
            return b;
        }
    }

    @ConstructorProperties({"name", "state", "datasetType", "nfsExportDetails"})
    public NfsDatasetInfo(String name, State state, DatasetType datasetType, NfsExportDetails nfsExportDetails) {
        this.name = name;
        this.state = state;
        this.datasetType = datasetType;
        this.nfsExportDetails = nfsExportDetails;
    }

    public String getName() {
        return name;
    }

    public State getState() {
        return state;
    }

    public DatasetType getDatasetType() {
        return datasetType;
    }

    public NfsExportDetails getNfsExportDetails() {
        return nfsExportDetails;
    }

    public java.util.Set<String> get__explicitlySet__() {
        return __explicitlySet__;
    }

    /**
     * Enum fields compare by identity, so two UnknownEnumValue states are equal even if they came
     * from different unknown strings.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) { return true; }
        if (!(o instanceof NfsDatasetInfo)) {
            return false;
        }
        NfsDatasetInfo other = (NfsDatasetInfo) o;
        Object this$name = this.getName();
        Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) {
            return false;
        }
        Object this$state = this.getState();
        Object other$state = other.getState();
        if (this$state == null ? other$state != null : !this$state.equals(other$state)) {
            return false;
        }
        Object this$datasetType = this.getDatasetType();
        Object other$datasetType = other.getDatasetType();
        if (this$datasetType == null ? other$datasetType != null : !this$datasetType.equals(other$datasetType)) {
            return false;
        }
        Object this$nfsExportDetails = this.getNfsExportDetails();
        Object other$nfsExportDetails = other.getNfsExportDetails();
        if (this$nfsExportDetails == null ? other$nfsExportDetails != null : !this$nfsExportDetails.equals(other$nfsExportDetails)) {
            return false;
        }
        Object this$__explicitlySet__ = this.get__explicitlySet__();
        Object other$__explicitlySet__ = other.get__explicitlySet__();
        if (this$__explicitlySet__ == null ? other$__explicitlySet__ != null : !this$__explicitlySet__.equals(other$__explicitlySet__)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        Object $state = this.getState();
        result = result * PRIME + ($state == null ? 43 : $state.hashCode());
        Object $datasetType = this.getDatasetType();
        result = result * PRIME + ($datasetType == null ? 43 : $datasetType.hashCode());
        Object $nfsExportDetails = this.getNfsExportDetails();
        result = result * PRIME + ($nfsExportDetails == null ? 43 : $nfsExportDetails.hashCode());
        Object $__explicitlySet__ = this.get__explicitlySet__();
        result = result * PRIME + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Enums print by constant name, so a sealed dataset shows state=Sealed rather than the
        // wire string SEALED.
        return "NfsDatasetInfo(name=" + this.getName() + ", state=" + this.getState() + ", datasetType=" + this.getDatasetType() + ", nfsExportDetails=" + this.getNfsExportDetails() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
    }
}
