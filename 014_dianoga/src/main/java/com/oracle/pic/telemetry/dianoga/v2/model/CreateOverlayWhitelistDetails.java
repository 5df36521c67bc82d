/*
 * Carries the request body for creating an overlay whitelist: a compartment, a metric tenancy, a
 * list of dynamic group ids, a namespace, an sprTicketLink and a PermissionType. Jackson reads it
 * through the nested Builder. Each Builder setter stores its value and records the property name,
 * and build() passes those names to the model, so the model remembers which properties were set,
 * including ones set to null. toBuilder() goes the other way and replays only the recorded
 * properties into a fresh Builder. Fields are final, and equality and hashing compare every field
 * and then defer to the base class.
 */
package com.oracle.pic.telemetry.dianoga.v2.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Request details for creating an overlay whitelist.
 */
@JsonDeserialize(builder = CreateOverlayWhitelistDetails.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class CreateOverlayWhitelistDetails extends ExplicitlySetBmcModel {

    /**
     * Compartment whose resources the whitelist rules are generated for.
     */
    @JsonProperty("compartmentId")
    private final String compartmentId;

    /**
     * Metric tenancy the whitelist rules apply to.
     */
    @JsonProperty("metricTenancyId")
    private final String metricTenancyId;

    /**
     * Generate whitelist rules for this list of dynamic groups.
     */
    @JsonProperty("dynamicGroupIds")
    private final List<String> dynamicGroupIds;

    /**
     * Generate whitelist rules for this metric namespace
     */
    @JsonProperty("namespace")
    private final String namespace;

    /**
     * Ticket link
     */
    @JsonProperty("sprTicketLink")
    private final String sprTicketLink;

    /**
     * Permission type of these whitelist rules
     */
    public enum PermissionType {
        /**
         * Each constant carries the wire string that getValue() writes and create() reads back.
         * The Java names differ from these strings, so JSON holds READ, WRITE or READ_WRITE, never
         * Read.
         */
        Read("READ"),
        Write("WRITE"),
        ReadWrite("READ_WRITE");

        private final String value;
        /**
         * Maps wire strings to constants and is filled once in the static block below. The enum
         * constants already exist when that block runs, so values() returns all three.
         */
        private static Map<String, PermissionType> map;
        static {
            map = new HashMap<>();
            for (PermissionType v : PermissionType.values()) {
                map.put(v.getValue(), v);
            }
        }

        PermissionType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static PermissionType create(String key) {
            // Any string outside the three wire values ends in IllegalArgumentException, including
            // null, since no null key is ever stored. An unknown permissionType in a payload
            // therefore fails deserialization rather than mapping to a fallback.
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException("Invalid PermissionType: " + key);
        }

    };
    /**
     * Stays null when no permissionType was given; only Builder.permissionType() marks it as set.
     */
    @JsonProperty("permissionType")
    private final PermissionType permissionType;

    /**
     * Stores the arguments as given but marks no property as explicitly set. A model made here
     * reports false from wasPropertyExplicitlySet for every field, and toBuilder() on it copies
     * nothing; build() is the path that adds the marks.
     */
    @Deprecated
    @ConstructorProperties({"compartmentId", "metricTenancyId", "dynamicGroupIds", "namespace", "sprTicketLink", "permissionType"})
    public CreateOverlayWhitelistDetails(String compartmentId, String metricTenancyId, List<String> dynamicGroupIds, String namespace, String sprTicketLink, PermissionType permissionType) {
        super();
        this.compartmentId = compartmentId;
        this.metricTenancyId = metricTenancyId;
        // Keeps the caller's list reference, so later changes to that list show through
        // getDynamicGroupIds() and through any Builder made by toBuilder().
        this.dynamicGroupIds = dynamicGroupIds;
        this.namespace = namespace;
        this.sprTicketLink = sprTicketLink;
        this.permissionType = permissionType;
    }

    /**
     * withPrefix "" lets Jackson match JSON property names to the setter methods named after them,
     * with build() as the finishing call.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("compartmentId")
        private String compartmentId;
        @JsonProperty("metricTenancyId")
        private String metricTenancyId;
        @JsonProperty("dynamicGroupIds")
        private List<String> dynamicGroupIds;
        @JsonProperty("namespace")
        private String namespace;
        @JsonProperty("sprTicketLink")
        private String sprTicketLink;
        @JsonProperty("permissionType")
        private PermissionType permissionType;

        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            // The name is recorded even when the value is null, which is how an explicit null is
            // told apart from a property never set. Calling a setter twice keeps the last value
            // and a single mark; the other setters follow the same rule.
            this.__explicitlySet__.add("compartmentId");
            return this;
        }

        public Builder metricTenancyId(String metricTenancyId) {
            this.metricTenancyId = metricTenancyId;
            this.__explicitlySet__.add("metricTenancyId");
            return this;
        }

        public Builder dynamicGroupIds(List<String> dynamicGroupIds) {
            this.dynamicGroupIds = dynamicGroupIds;
            this.__explicitlySet__.add("dynamicGroupIds");
            return this;
        }

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            this.__explicitlySet__.add("namespace");
            return this;
        }

        public Builder sprTicketLink(String sprTicketLink) {
            this.sprTicketLink = sprTicketLink;
            this.__explicitlySet__.add("sprTicketLink");
            return this;
        }

        public Builder permissionType(PermissionType permissionType) {
            this.permissionType = permissionType;
            this.__explicitlySet__.add("permissionType");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public CreateOverlayWhitelistDetails build() {
            CreateOverlayWhitelistDetails model =
            new CreateOverlayWhitelistDetails(compartmentId, metricTenancyId, dynamicGroupIds, namespace, sprTicketLink, permissionType);
            // Moves each recorded name onto the new model; without this loop the model would look
            // as if nothing had been set.
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
}
            return model;
        }

        @JsonIgnore
        public Builder copy(CreateOverlayWhitelistDetails model) {
            // Only properties the source marked are replayed, and they go through the setters so
            // the new Builder gets the same marks. An unmarked field stays null here even if the
            // source holds a value, as it can when the source came from the constructor.
            if (model.wasPropertyExplicitlySet("compartmentId")) {
                this.compartmentId(model.getCompartmentId());
            }
            if (model.wasPropertyExplicitlySet("metricTenancyId")) {
                this.metricTenancyId(model.getMetricTenancyId());
            }
            if (model.wasPropertyExplicitlySet("dynamicGroupIds")) {
                this.dynamicGroupIds(model.getDynamicGroupIds());
            }
            if (model.wasPropertyExplicitlySet("namespace")) {
                this.namespace(model.getNamespace());
            }
            if (model.wasPropertyExplicitlySet("sprTicketLink")) {
                this.sprTicketLink(model.getSprTicketLink());
            }
            if (model.wasPropertyExplicitlySet("permissionType")) {
                this.permissionType(model.getPermissionType());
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

    public String getCompartmentId() {
        return this.compartmentId;
    }

    public String getMetricTenancyId() {
        return this.metricTenancyId;
    }

    public List<String> getDynamicGroupIds() {
        return this.dynamicGroupIds;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getSprTicketLink() {
        return this.sprTicketLink;
    }

    public PermissionType getPermissionType() {
        return this.permissionType;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    /**
     * @param includeByteArrayContents include the binary contents of byte arrays in the output
     * @return A string representation of the object
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("CreateOverlayWhitelistDetails(");
        sb.append("super=").append(super.toString());
        sb.append("compartmentId=").append(String.valueOf(this.compartmentId));
        sb.append(", metricTenancyId=").append(String.valueOf(this.metricTenancyId));
        sb.append(", dynamicGroupIds=").append(String.valueOf(this.dynamicGroupIds));
        sb.append(", namespace=").append(String.valueOf(this.namespace));
        sb.append(", sprTicketLink=").append(String.valueOf(this.sprTicketLink));
        sb.append(", permissionType=").append(String.valueOf(this.permissionType));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so instanceof is a complete type check and no subclass can break
        // symmetry; null also fails this test.
        if (!(o instanceof CreateOverlayWhitelistDetails)) {
            return false;
        }
        CreateOverlayWhitelistDetails other = (CreateOverlayWhitelistDetails) o;
        // Objects.equals treats two nulls as equal, so an unset field matches an unset field; the
        // base class comparison runs last.
        return Objects.equals(this.compartmentId, other.compartmentId)
            && Objects.equals(this.metricTenancyId, other.metricTenancyId)
            && Objects.equals(this.dynamicGroupIds, other.dynamicGroupIds)
            && Objects.equals(this.namespace, other.namespace)
            && Objects.equals(this.sprTicketLink, other.sprTicketLink)
            && Objects.equals(this.permissionType, other.permissionType)
            && super.equals(other);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Each step multiplies by 59 and adds a field hash, using 43 for null. With every field
        // null, the running value goes 102, 6061, 357642 and onward; int overflow simply wraps.
        result = result * PRIME + (this.compartmentId == null ? 43 : this.compartmentId.hashCode());
        result = result * PRIME + (this.metricTenancyId == null ? 43 : this.metricTenancyId.hashCode());
        result = result * PRIME + (this.dynamicGroupIds == null ? 43 : this.dynamicGroupIds.hashCode());
        result = result * PRIME + (this.namespace == null ? 43 : this.namespace.hashCode());
        result = result * PRIME + (this.sprTicketLink == null ? 43 : this.sprTicketLink.hashCode());
        // permissionType hashes by enum identity, so the overall result can differ between JVM
        // runs.
        result = result * PRIME + (this.permissionType == null ? 43 : this.permissionType.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }

}
