/*
 * Holds one overlay whitelist record as a value object with final fields that Jackson reads and
 * writes as JSON. Incoming JSON goes through the nested Builder, whose setters store each value
 * and record its property name; build passes the values to the constructor and then marks every
 * recorded name on the new instance through the base model. toBuilder works the other way, copying
 * back only the properties marked on an instance, so explicit-set state survives a round trip. Two
 * nested enums map wire strings to constants and fall back to UnknownEnumValue for strings they
 * don't know.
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deserialization never calls the constructor directly: Jackson creates a Builder, calls its
 * setters, then calls build. Serialization goes through the filter id explicitlySetFilter, so a
 * mapper writing this class needs a filter provider that supplies that id.
 */
@JsonDeserialize(builder = OverlayWhitelist.Builder.class)
@JsonFilter(value = "explicitlySetFilter")
public final class OverlayWhitelist extends ExplicitlySetBmcModel {
    /**
     * OCID of the this WhitelistedMetricTenancy
     */
    @JsonProperty("id")
    private final String id;
    /**
     * OcId of compartment
     */
    @JsonProperty("compartmentId")
    private final String compartmentId;
    /**
     * The MetricService instance id
     */
    @JsonProperty("metricTenancyId")
    private final String metricTenancyId;
    /**
     * List of Dynamic Group OCIDs
     */
    @JsonProperty("dynamicGroupIds")
    private final List<String> dynamicGroupIds;
    /**
     * Namespace which will be overlaid
     */
    @JsonProperty("namespace")
    private final String namespace;
    /**
     * SPR ticket area link for this request
     */
    @JsonProperty("sprTicketLink")
    private final String sprTicketLink;
    /**
     * Type of permission requested
     */
    @JsonProperty("permissionType")
    private final PermissionType permissionType;
    /**
     * Date when Request has been created
     */
    @JsonProperty("timeCreated")
    private final Date timeCreated;
    /**
     * Date when request has been approved
     */
    @JsonProperty("timeApproved")
    private final Date timeApproved;
    /**
     * Date when metricTenancy has been whitelisted
     */
    @JsonProperty("timeApplied")
    private final Date timeApplied;
    /**
     * The current state of the WhitelistedMetricTenancy
     */
    @JsonProperty("lifecycleState")
    private final LifecycleState lifecycleState;

    /**
     * Maps the permission strings used in JSON to constants. The lookup is case-sensitive, so
     * "READ_WRITE" yields ReadWrite while "read_write" yields UnknownEnumValue.
     */
    public enum PermissionType {
        Read("READ"),
        Write("WRITE"),
        ReadWrite("READ_WRITE"),
        /**
         * This value is used if a service returns a value for this enum that is not recognized by this
         * version of the SDK.
         */
        UnknownEnumValue(null);

        private final String value;
        private static final Logger LOG = LoggerFactory.getLogger(PermissionType.class);

        /**
         * Maps each wire string to its constant. It is filled once when the enum class
         * initializes, and create only reads it after that.
         */
        private static Map<String, PermissionType> map = new HashMap<>();

        static {
            for (PermissionType v : PermissionType.values()) {
                // UnknownEnumValue has a null value and is left out, so the map holds only real
                // wire strings and a null key also takes the warning path in create.
                if (v!= UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }
        }

        PermissionType(String value) {
            this.value = value;
        }

        /**
         * Jackson writes this string instead of the constant name, so Write serializes as "WRITE"
         * and UnknownEnumValue as null.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Called by Jackson for JSON strings of this type. Any key missing from the map, including
         * a null argument, is logged and mapped to UnknownEnumValue instead of failing
         * deserialization.
         */
        @JsonCreator
        public static PermissionType create(String key) {
            // Checking containsKey before get keeps the two cases apart, since get alone would
            // return null for an unknown key rather than UnknownEnumValue.
            if (map.containsKey(key)) {
                return map.get(key);
            }
            LOG.warn("Received unknown value '{}' for enum 'PermissionType', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }
    }

    /**
     * Uses the same lookup scheme as PermissionType for the record's state: "APPLIED" maps to
     * Applied, and any other string maps to UnknownEnumValue after a warning.
     * OverlayWhitelistSummary reuses this enum instead of declaring its own.
     */
    public enum LifecycleState {
        Pending("PENDING"),
        Applied("APPLIED"),
        Deleting("DELETING"),
        Deleted("DELETED"),
        /**
         * This value is used if a service returns a value for this enum that is not recognized by this
         * version of the SDK.
         */
        UnknownEnumValue(null);

        private final String value;
        private static final Logger LOG = LoggerFactory.getLogger(LifecycleState.class);

        private static Map<String, LifecycleState> map = new HashMap<>();

        static {
            for (LifecycleState v : LifecycleState.values()) {
                if (v!= UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }
        }

        LifecycleState(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static LifecycleState create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            LOG.warn("Received unknown value '{}' for enum 'LifecycleState', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }
    }

    /**
     * Assigns every argument as given and marks no property as explicitly set; only Builder.build
     * adds those marks. The list is stored by reference. Argument order must match the names
     * listed in ConstructorProperties.
     */
    @Deprecated
    @ConstructorProperties({"id", "compartmentId", "metricTenancyId", "dynamicGroupIds", "namespace", "sprTicketLink",
            "permissionType", "timeCreated", "timeApproved", "timeApplied", "lifecycleState"})
    public OverlayWhitelist(String id, String compartmentId, String metricTenancyId, List<String> dynamicGroupIds,
            String namespace, String sprTicketLink, PermissionType permissionType, Date timeCreated, Date timeApproved,
            Date timeApplied, LifecycleState lifecycleState) {
        this.id = id;
        this.compartmentId = compartmentId;
        this.metricTenancyId = metricTenancyId;
        this.dynamicGroupIds = dynamicGroupIds;
        this.namespace = namespace;
        this.sprTicketLink = sprTicketLink;
        this.permissionType = permissionType;
        this.timeCreated = timeCreated;
        this.timeApproved = timeApproved;
        this.timeApplied = timeApplied;
        this.lifecycleState = lifecycleState;
    }

    /**
     * With an empty prefix, Jackson matches JSON fields to the setters named id, namespace and so
     * on. A field present in the JSON, even with a null value, reaches its setter and is recorded;
     * an absent field stays null and unrecorded.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("id")
        private String id;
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
        @JsonProperty("timeCreated")
        private Date timeCreated;
        @JsonProperty("timeApproved")
        private Date timeApproved;
        @JsonProperty("timeApplied")
        private Date timeApplied;
        @JsonProperty("lifecycleState")
        private LifecycleState lifecycleState;

        /**
         * Names of properties whose setter has been called at least once. Because it is a set,
         * calling a setter twice records the name once. JsonIgnore keeps Jackson from treating it
         * as a JSON property.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        /**
         * Every setter follows one pattern: store the value, record the name, return this for
         * chaining. A new property needs all three steps plus matching lines in build and copy, or
         * its explicit-set mark is lost.
         */
        public Builder id(String id) {
            this.id = id;
            __explicitlySet__.add("id");
            return this;
        }

        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            __explicitlySet__.add("compartmentId");
            return this;
        }

        public Builder metricTenancyId(String metricTenancyId) {
            this.metricTenancyId = metricTenancyId;
            __explicitlySet__.add("metricTenancyId");
            return this;
        }

        /**
         * Keeps the caller's list reference, so later changes to that list show through in the
         * built object.
         */
        public Builder dynamicGroupIds(List<String> dynamicGroupIds) {
            this.dynamicGroupIds = dynamicGroupIds;
            __explicitlySet__.add("dynamicGroupIds");
            return this;
        }

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            __explicitlySet__.add("namespace");
            return this;
        }

        public Builder sprTicketLink(String sprTicketLink) {
            this.sprTicketLink = sprTicketLink;
            __explicitlySet__.add("sprTicketLink");
            return this;
        }

        public Builder permissionType(PermissionType permissionType) {
            this.permissionType = permissionType;
            __explicitlySet__.add("permissionType");
            return this;
        }

        public Builder timeCreated(Date timeCreated) {
            this.timeCreated = timeCreated;
            __explicitlySet__.add("timeCreated");
            return this;
        }

        public Builder timeApproved(Date timeApproved) {
            this.timeApproved = timeApproved;
            __explicitlySet__.add("timeApproved");
            return this;
        }

        public Builder timeApplied(Date timeApplied) {
            this.timeApplied = timeApplied;
            __explicitlySet__.add("timeApplied");
            return this;
        }

        public Builder lifecycleState(LifecycleState lifecycleState) {
            this.lifecycleState = lifecycleState;
            __explicitlySet__.add("lifecycleState");
            return this;
        }

        /**
         * Builds the instance first and marks properties after, since the marks are kept on the
         * instance through the base model. A Builder with no setters called yields an object with
         * every field null and nothing marked.
         */
        public OverlayWhitelist build() {
            OverlayWhitelist __instance__ =  new OverlayWhitelist(id, compartmentId, metricTenancyId, dynamicGroupIds, namespace, sprTicketLink, permissionType, timeCreated, timeApproved, timeApplied, lifecycleState);
            for (String explicitlySetProperty : __explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return __instance__;
        }

        /**
         * Copies only the properties marked on o, calling the setters so each copied name is
         * marked here too. A property explicitly set to null is copied as a marked null; one never
         * set stays null and unmarked.
         */
        @JsonIgnore
        public Builder copy(OverlayWhitelist o) {
            if (o.wasPropertyExplicitlySet("id")) {
                this.id(o.getId());
            }
            if (o.wasPropertyExplicitlySet("compartmentId")) {
                this.compartmentId(o.getCompartmentId());
            }
            if (o.wasPropertyExplicitlySet("metricTenancyId")) {
                this.metricTenancyId(o.getMetricTenancyId());
            }
            if (o.wasPropertyExplicitlySet("dynamicGroupIds")) {
                this.dynamicGroupIds(o.getDynamicGroupIds());
            }
            if (o.wasPropertyExplicitlySet("namespace")) {
                this.namespace(o.getNamespace());
            }
            if (o.wasPropertyExplicitlySet("sprTicketLink")) {
                this.sprTicketLink(o.getSprTicketLink());
            }
            if (o.wasPropertyExplicitlySet("permissionType")) {
                this.permissionType(o.getPermissionType());
            }
            if (o.wasPropertyExplicitlySet("timeCreated")) {
                this.timeCreated(o.getTimeCreated());
            }
            if (o.wasPropertyExplicitlySet("timeApproved")) {
                this.timeApproved(o.getTimeApproved());
            }
            if (o.wasPropertyExplicitlySet("timeApplied")) {
                this.timeApplied(o.getTimeApplied());
            }
            if (o.wasPropertyExplicitlySet("lifecycleState")) {
                this.lifecycleState(o.getLifecycleState());
            }
            return this;
        }
    }

    /**
     * Starting point for building a record by hand: set the fields needed, then call build.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a Builder preloaded with this object's marked properties, so
     * toBuilder().namespace(x).build() changes one field and keeps the other marks.
     */
    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    public String getId() {
        return id;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getMetricTenancyId() {
        return metricTenancyId;
    }

    public List<String> getDynamicGroupIds() {
        return dynamicGroupIds;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getSprTicketLink() {
        return sprTicketLink;
    }

    public PermissionType getPermissionType() {
        return permissionType;
    }

    public Date getTimeCreated() {
        return timeCreated;
    }

    public Date getTimeApproved() {
        return timeApproved;
    }

    public Date getTimeApplied() {
        return timeApplied;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("OverlayWhitelist(");
        sb.append("super=").append(super.toString());
        // String.valueOf prints a null field as null instead of throwing.
        sb.append("id=").append(String.valueOf(id));
        sb.append(", compartmentId=").append(String.valueOf(compartmentId));
        sb.append(", metricTenancyId=").append(String.valueOf(metricTenancyId));
        sb.append(", dynamicGroupIds=").append(String.valueOf(dynamicGroupIds));
        sb.append(", namespace=").append(String.valueOf(namespace));
        sb.append(", sprTicketLink=").append(String.valueOf(sprTicketLink));
        sb.append(", permissionType=").append(String.valueOf(permissionType));
        sb.append(", timeCreated=").append(String.valueOf(timeCreated));
        sb.append(", timeApproved=").append(String.valueOf(timeApproved));
        sb.append(", timeApplied=").append(String.valueOf(timeApplied));
        sb.append(", lifecycleState=").append(String.valueOf(lifecycleState));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Value equality over all eleven fields, followed by the base class's own equals;
     * Objects.equals treats two nulls as equal. List fields compare element by element in order,
     * so the same ids in a different order are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, and because the class is final no subclass can break
        // symmetry.
        if (!(o instanceof OverlayWhitelist)) {
            return false;
        }
        OverlayWhitelist other = (OverlayWhitelist) o;
        return Objects.equals(id, other.id) && Objects.equals(compartmentId, other.compartmentId)
                && Objects.equals(metricTenancyId, other.metricTenancyId)
                && Objects.equals(dynamicGroupIds, other.dynamicGroupIds) && Objects.equals(namespace, other.namespace)
                && Objects.equals(sprTicketLink, other.sprTicketLink)
                && Objects.equals(permissionType, other.permissionType)
                && Objects.equals(timeCreated, other.timeCreated) && Objects.equals(timeApproved, other.timeApproved)
                && Objects.equals(timeApplied, other.timeApplied)
                && Objects.equals(lifecycleState, other.lifecycleState) && super.equals(other);
    }

    /**
     * Combines the same fields as equals, in the same order, plus the base hash, so equal objects
     * hash alike. Each step is result * 59 plus the field hash, with 43 used for null; int
     * arithmetic wraps silently on overflow.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // With id null, the first step gives 1 * 59 + 43 = 102; a null compartmentId then gives
        // 102 * 59 + 43 = 6061.
        result = result * PRIME + (id == null ? 43 : id.hashCode());
        result = result * PRIME + (compartmentId == null ? 43 : compartmentId.hashCode());
        result = result * PRIME + (metricTenancyId == null ? 43 : metricTenancyId.hashCode());
        result = result * PRIME + (dynamicGroupIds == null ? 43 : dynamicGroupIds.hashCode());
        result = result * PRIME + (namespace == null ? 43 : namespace.hashCode());
        result = result * PRIME + (sprTicketLink == null ? 43 : sprTicketLink.hashCode());
        result = result * PRIME + (permissionType == null ? 43 : permissionType.hashCode());
        result = result * PRIME + (timeCreated == null ? 43 : timeCreated.hashCode());
        result = result * PRIME + (timeApproved == null ? 43 : timeApproved.hashCode());
        result = result * PRIME + (timeApplied == null ? 43 : timeApplied.hashCode());
        result = result * PRIME + (lifecycleState == null ? 43 : lifecycleState.hashCode());
        // The base hash comes last, matching super.equals at the end of equals.
        result = result * PRIME + super.hashCode();
        return result;
    }
}
