/*
 * Immutable value holding a data store's compartment, name, lifecycle state, last-modified time
 * and workflow id, read from JSON by Jackson through the nested Builder and written through the
 * Lombok getters. The State enum converts between its constants and their upper-case wire strings,
 * and maps any string it does not recognize to a fallback constant instead of failing.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EqualsAndHashCode
@ToString
@JsonDeserialize(
        builder = DataStore.Builder.class
)
@Getter
public final class DataStore {
    /**
     * The compartment OCID associated with the data store.
     */
    @JsonProperty("compartmentId")
    private final String compartmentId;
    /**
     * The name of the data store.
     */
    @JsonProperty("storeName")
    private final String storeName;
    /**
     * The state of the data store.
     */
    @JsonProperty("state")
    private final DataStore.State state;
    /**
     * Last modified date and time.
     */
    @JsonProperty("lastModified")
    private final Date lastModified;
    /**
     * The workflow id.
     */
    @JsonProperty("workflowId")
    private final String workflowId;

    /**
     * Starts an empty builder; any field not set before build() stays null, because nothing checks
     * for it.
     */
    public static DataStore.Builder builder() {
        return new DataStore.Builder();
    }

    @ConstructorProperties({"compartmentId", "storeName", "state", "lastModified", "workflowId"})
    @Deprecated
    public DataStore(String compartmentId, String storeName, DataStore.State state, Date lastModified, String workflowId) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.state = state;
        this.lastModified = lastModified;
        this.workflowId = workflowId;
    }

    /**
     * Each constant carries a wire string, except UnknownEnumValue, which has a null string and
     * stands for any value the lookup cannot match.
     */
    public enum State {
        Creating("CREATING"),
        Available("AVAILABLE"),
        Updating("UPDATING"),
        Deleting("DELETING"),
        Deleted("DELETED"),
        UnknownEnumValue(null);

        private final String value;
        /**
         * Lookup from wire string to constant, filled once when the class initializes and only
         * read afterwards.
         */
        private static Map<String, DataStore.State> map;
        private static final Logger LOG = LoggerFactory.getLogger(State.class);

        static {
            DataStore.State.map = new HashMap<>();

            for(DataStore.State v : DataStore.State.values()) {
                // UnknownEnumValue is left out so that its null string never becomes a key; as a
                // result, create(null) also falls back.
                if(v != DataStore.State.UnknownEnumValue) {
                    DataStore.State.map.put(v.getValue(), v);
                }
            }
        }

        private State(String value) {
            this.value = value;
        }

        /**
         * Jackson writes this string as the JSON value, so UnknownEnumValue serializes as null
         * rather than as the text it was read from.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * The lookup is exact and case-sensitive: "AVAILABLE" gives Available, while "available",
         * null or any other string logs a warning and gives UnknownEnumValue, so reading never
         * fails on an unexpected state.
         */
        @JsonCreator
        public static State create(String key) {
            if(DataStore.State.map.containsKey(key)) {
                return DataStore.State.map.get(key);
            } else {
                DataStore.State.LOG.warn("Received unknown value \'{}\' for enum \'State\', returning UnknownEnumValue", new Object[]{key});
                return DataStore.State.UnknownEnumValue;
            }
        }
    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("compartmentId")
        private String compartmentId;
        @JsonProperty("storeName")
        private String storeName;
        @JsonProperty("state")
        private DataStore.State state;
        @JsonProperty("lastModified")
        private Date lastModified;
        @JsonProperty("workflowId")
        private String workflowId;

        public Builder(){

        }

        public DataStore.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public DataStore.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        public DataStore.Builder state(DataStore.State state) {
            this.state = state;
            return this;
        }

        public DataStore.Builder lastModified(Date lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public DataStore.Builder workflowId(String workflowId) {
            this.workflowId = workflowId;
            return this;
        }

        public DataStore build() {
            DataStore instance = new DataStore(compartmentId, storeName, state, lastModified, workflowId);
            return instance;
        }

        /**
         * JsonIgnore keeps Jackson from treating this as a property setter. It overwrites every
         * field with o's values, nulls included, and returns this builder; the Date reference is
         * shared with o, and a null o throws NullPointerException.
         */
        @JsonIgnore
        public DataStore.Builder copy(DataStore o) {
            DataStore.Builder copiedBuilder = compartmentId(o.getCompartmentId())
                    .storeName(o.getStoreName())
                    .state(o.getState())
                    .lastModified(o.getLastModified())
                    .workflowId(o.getWorkflowId());
            return copiedBuilder;
        }
    }
}
