/*
 * An immutable request body with six JSON-mapped properties that Jackson reads through the nested
 * Builder, named in the @JsonDeserialize annotation. Each Builder setter stores a value and also
 * records the property name. build() passes that record of names to the new instance through
 * markPropertyAsExplicitlySet. copy() and toBuilder() carry over only properties the source
 * reports as explicitly set, so a property that was never set stays unset rather than becoming an
 * explicit null. The "explicitlySetFilter" name ties serialization to the filter registered with
 * that id.
 */
package com.oracle.pic.telemetry.dianoga.v2.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@lombok.Value
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PUBLIC, onConstructor = @__({@Deprecated, @ConstructorProperties({"compartmentId", "metricTenancyId", "dynamicGroupIds", "namespace", "sprTicketLink", "permissionType"})}))
@JsonDeserialize(builder = UpdateOverlayWhitelistDetails.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class UpdateOverlayWhitelistDetails extends com.oracle.bmc.http.internal.ExplicitlySetBmcModel
{
    @JsonProperty("compartmentId")
    String compartmentId;

    @JsonProperty("metricTenancyId")
    String metricTenancyId;

    @JsonProperty("dynamicGroupIds")
    List<String> dynamicGroupIds;

    @JsonProperty("namespace")
    String namespace;

    @JsonProperty("sprTicketLink")
    String sprTicketLink;

    // Maps each constant to the string used on the wire, for example ReadWrite to "READ_WRITE".
    public enum PermissionType {
        Read("READ"),
        Write("WRITE"),
        ReadWrite("READ_WRITE");

        private final String value;

        /**
         * Reverse lookup from wire string to constant; the static block fills it once, after all
         * constants exist, with one entry per constant.
         */
        private final static Map<String, PermissionType> map = new HashMap<>();

        static {
            for (PermissionType v : PermissionType.values()) {
                map.put(v.getValue(), v);
            }
        }

        PermissionType(String value) {
            this.value= value;
        }

        /**
         * Serializes a constant as its wire string, such as "WRITE", rather than as its Java name
         * "Write".
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Only exact wire strings resolve: "READ" gives Read, while "Read", "read", or null find
         * no key and throw, so a payload with an unknown permission type fails to deserialize
         * instead of yielding null.
         */
        @JsonCreator
        public static PermissionType create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException("Invalid PermissionType: " + key);
        }
    }

    @JsonProperty("permissionType")
    PermissionType permissionType;

    // The empty prefix lets Jackson call the plain-named setters below for each JSON property, so
    // deserialized fields are recorded as explicitly set just like ones set in code.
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

        /**
         * Setting a property, even to null, marks it explicitly set; setting it again only
         * overwrites the value, because the name set ignores duplicates.
         */
        public UpdateOverlayWhitelistDetails.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            this.__explicitlySet__.add("compartmentId");
            return this;
        }

        public UpdateOverlayWhitelistDetails.Builder metricTenancyId(String metricTenancyId) {
            this.metricTenancyId = metricTenancyId;
            this.__explicitlySet__.add("metricTenancyId");
            return this;
        }

        public UpdateOverlayWhitelistDetails.Builder dynamicGroupIds(List<String> dynamicGroupIds) {
            this.dynamicGroupIds = dynamicGroupIds;
            this.__explicitlySet__.add("dynamicGroupIds");
            return this;
        }

        public UpdateOverlayWhitelistDetails.Builder namespace(String namespace) {
            this.namespace = namespace;
            this.__explicitlySet__.add("namespace");
            return this;
        }

        public UpdateOverlayWhitelistDetails.Builder sprTicketLink(String sprTicketLink) {
            this.sprTicketLink = sprTicketLink;
            this.__explicitlySet__.add("sprTicketLink");
            return this;
        }

        public UpdateOverlayWhitelistDetails.Builder permissionType(PermissionType permissionType) {
            this.permissionType = permissionType;
            this.__explicitlySet__.add("permissionType");
            return this;
        }

        /**
         * Excluded from JSON so Jackson does not treat the bookkeeping set as a property; it holds
         * names from the setters, not values.
         */
        @JsonIgnore
        private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();
        /**
         * The constructor arguments follow the declared field order; after construction each
         * recorded name is marked on the instance, so an instance made directly through the
         * constructor has no explicitly set properties from this step.
         */
        public UpdateOverlayWhitelistDetails build() {
            UpdateOverlayWhitelistDetails __instance__ =  new UpdateOverlayWhitelistDetails(compartmentId, metricTenancyId, dynamicGroupIds, namespace, sprTicketLink, permissionType);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return __instance__;
        }

        /**
         * Properties the source never marked are skipped, so any value this builder already holds
         * for them is kept rather than cleared.
         */
        @JsonIgnore
        public UpdateOverlayWhitelistDetails.Builder copy(UpdateOverlayWhitelistDetails o) {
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
            return this;
        }
    }

    public static UpdateOverlayWhitelistDetails.Builder builder() {
        return new UpdateOverlayWhitelistDetails.Builder();
    }

    /**
     * Returns a builder carrying over only the properties that were explicitly set.
     */
    public UpdateOverlayWhitelistDetails.Builder toBuilder() {
        return new UpdateOverlayWhitelistDetails.Builder().copy(this);
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    // Each null field prints as "null" through String.valueOf, and the base model's toString
    // output comes first.
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("UpdateOverlayWhitelistDetails(");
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
        if (!(o instanceof UpdateOverlayWhitelistDetails)) {
            return false;
        }
        UpdateOverlayWhitelistDetails other = (UpdateOverlayWhitelistDetails) o;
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
        // Uses multiplier 59 with 43 standing in for null, and the fields are hashed in the same
        // order they are compared in equals; with compartmentId null, the first step gives 1*59+43
        // = 102, and a null metricTenancyId then gives 102*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.compartmentId == null ? 43 : this.compartmentId.hashCode());
        result = result * PRIME + (this.metricTenancyId == null ? 43 : this.metricTenancyId.hashCode());
        result = result * PRIME + (this.dynamicGroupIds == null ? 43 : this.dynamicGroupIds.hashCode());
        result = result * PRIME + (this.namespace == null ? 43 : this.namespace.hashCode());
        result = result * PRIME + (this.sprTicketLink == null ? 43 : this.sprTicketLink.hashCode());
        result = result * PRIME + (this.permissionType == null ? 43 : this.permissionType.hashCode());
        // The base model's hash is folded in last, keeping hashCode consistent with the
        // super.equals check in equals.
        result = result * PRIME + super.hashCode();
        return result;
    }

}
