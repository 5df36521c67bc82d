/*
 * Holds the shorter summary form of an overlay whitelist record, with six of the fields of
 * OverlayWhitelist, and reads and writes it as JSON the same way. The nested Builder records each
 * property whose setter runs; build marks those names on the new instance, and toBuilder copies
 * back only the marked properties. Permission values use an enum declared here, while lifecycle
 * values reuse OverlayWhitelist.LifecycleState, so the two classes share one state type but not
 * one permission type.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jackson builds instances through Builder and writes them through the filter id
 * explicitlySetFilter, just as it does for OverlayWhitelist.
 */
@JsonDeserialize(builder = OverlayWhitelistSummary.Builder.class)
@JsonFilter(value = "explicitlySetFilter")
public final class OverlayWhitelistSummary extends ExplicitlySetBmcModel {
    /**
     * OCID of the this WhitelistedMetricTenancy
     */
    @JsonProperty("id")
    private final String id;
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
     * Type of permission requested
     */
    @JsonProperty("permissionType")
    private final PermissionType permissionType;
    /**
     * The current state of the WhitelistedMetricTenancy
     */
    @JsonProperty("lifecycleState")
    private final OverlayWhitelist.LifecycleState lifecycleState;

    /**
     * This is a separate type from OverlayWhitelist.PermissionType, with the same constants and
     * wire strings. Moving a value between the two classes needs a conversion such as
     * PermissionType.create(other.getValue()), which turns UnknownEnumValue's null into
     * UnknownEnumValue again after a warning.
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

        private static Map<String, PermissionType> map = new HashMap<>();

        static {
            // Fills the lookup once at class initialization, leaving out UnknownEnumValue and its
            // null value.
            for (PermissionType v : PermissionType.values()) {
                if (v!= UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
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
            // Requires an exact, case-sensitive match: "WRITE" gives Write, while "Write" or null
            // gives UnknownEnumValue after a warning.
            if (map.containsKey(key)) {
                return map.get(key);
            }
            LOG.warn("Received unknown value '{}' for enum 'PermissionType', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }
    }

    /**
     * Stores the arguments as given, including the list reference, and marks nothing as explicitly
     * set; Builder.build is what adds the marks.
     */
    @Deprecated
    @ConstructorProperties({"id", "metricTenancyId", "dynamicGroupIds", "namespace", "permissionType", "lifecycleState"})
    public OverlayWhitelistSummary(String id, String metricTenancyId, List<String> dynamicGroupIds, String namespace,
            PermissionType permissionType, OverlayWhitelist.LifecycleState lifecycleState) {
        this.id = id;
        this.metricTenancyId = metricTenancyId;
        this.dynamicGroupIds = dynamicGroupIds;
        this.namespace = namespace;
        this.permissionType = permissionType;
        this.lifecycleState = lifecycleState;
    }

    /**
     * The setters carry the property names, so Jackson feeds each JSON field that is present to
     * its setter and the name lands in __explicitlySet__.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("id")
        private String id;
        @JsonProperty("metricTenancyId")
        private String metricTenancyId;
        @JsonProperty("dynamicGroupIds")
        private List<String> dynamicGroupIds;
        @JsonProperty("namespace")
        private String namespace;
        @JsonProperty("permissionType")
        private PermissionType permissionType;
        @JsonProperty("lifecycleState")
        private OverlayWhitelist.LifecycleState lifecycleState;

        /**
         * Names recorded by the setters. build copies them onto the instance, and copy fills them
         * from another instance.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        public Builder id(String id) {
            this.id = id;
            __explicitlySet__.add("id");
            return this;
        }

        public Builder metricTenancyId(String metricTenancyId) {
            this.metricTenancyId = metricTenancyId;
            __explicitlySet__.add("metricTenancyId");
            return this;
        }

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

        public Builder permissionType(PermissionType permissionType) {
            this.permissionType = permissionType;
            __explicitlySet__.add("permissionType");
            return this;
        }

        /**
         * Takes OverlayWhitelist's state enum, so a JSON value such as "DELETED" is resolved
         * through OverlayWhitelist.LifecycleState.create.
         */
        public Builder lifecycleState(OverlayWhitelist.LifecycleState lifecycleState) {
            this.lifecycleState = lifecycleState;
            __explicitlySet__.add("lifecycleState");
            return this;
        }

        /**
         * Marks are applied after construction because they live on the instance. A Builder with
         * no setters called gives an all-null object with no marks.
         */
        public OverlayWhitelistSummary build() {
            OverlayWhitelistSummary __instance__ =  new OverlayWhitelistSummary(id, metricTenancyId, dynamicGroupIds, namespace, permissionType, lifecycleState);
            for (String explicitlySetProperty : __explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return __instance__;
        }

        /**
         * Copies only the properties marked on o, going through the setters so the marks carry
         * over. An explicitly set null stays set, and an unset property stays unset.
         */
        @JsonIgnore
        public Builder copy(OverlayWhitelistSummary o) {
            if (o.wasPropertyExplicitlySet("id")) {
                this.id(o.getId());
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
            if (o.wasPropertyExplicitlySet("permissionType")) {
                this.permissionType(o.getPermissionType());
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

    /**
     * Returns a Builder holding this object's marked properties, ready for changes before build.
     */
    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    public String getId() {
        return id;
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

    public PermissionType getPermissionType() {
        return permissionType;
    }

    public OverlayWhitelist.LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("OverlayWhitelistSummary(");
        sb.append("super=").append(super.toString());
        // Null fields print as null through String.valueOf.
        sb.append("id=").append(String.valueOf(id));
        sb.append(", metricTenancyId=").append(String.valueOf(metricTenancyId));
        sb.append(", dynamicGroupIds=").append(String.valueOf(dynamicGroupIds));
        sb.append(", namespace=").append(String.valueOf(namespace));
        sb.append(", permissionType=").append(String.valueOf(permissionType));
        sb.append(", lifecycleState=").append(String.valueOf(lifecycleState));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OverlayWhitelistSummary)) {
            return false;
        }
        OverlayWhitelistSummary other = (OverlayWhitelistSummary) o;
        // Compares the six fields and then calls the base class's equals. Lists compare element by
        // element in order.
        return Objects.equals(id, other.id) && Objects.equals(metricTenancyId, other.metricTenancyId)
                && Objects.equals(dynamicGroupIds, other.dynamicGroupIds) && Objects.equals(namespace, other.namespace)
                && Objects.equals(permissionType, other.permissionType)
                && Objects.equals(lifecycleState, other.lifecycleState) && super.equals(other);
    }

    /**
     * Uses the same scheme as OverlayWhitelist: start at 1, then add result * 59 plus each field
     * hash, or 43 for null, with the base hash last. An all-null summary reaches 102 after id and
     * 6061 after metricTenancyId, before the remaining steps.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (id == null ? 43 : id.hashCode());
        result = result * PRIME + (metricTenancyId == null ? 43 : metricTenancyId.hashCode());
        result = result * PRIME + (dynamicGroupIds == null ? 43 : dynamicGroupIds.hashCode());
        result = result * PRIME + (namespace == null ? 43 : namespace.hashCode());
        result = result * PRIME + (permissionType == null ? 43 : permissionType.hashCode());
        result = result * PRIME + (lifecycleState == null ? 43 : lifecycleState.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
