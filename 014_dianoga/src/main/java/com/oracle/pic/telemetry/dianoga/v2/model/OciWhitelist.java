/*
 * Holds a whitelist record as an immutable model: id, namespace, lists of metric names, tenancies
 * and regions, a principal type and name, contact strings, creation time and a lifecycle state.
 * Jackson builds instances through the nested Builder and writes them through the
 * explicitlySetFilter. Each setter records its property name, build() replays those names onto the
 * new instance, and copy() and toBuilder() read them back with wasPropertyExplicitlySet, so only
 * set properties travel between instance and builder. The nested LifecycleState enum maps wire
 * strings to constants through a static lookup table and turns any unrecognised string into
 * UnknownEnumValue instead of failing.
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
import java.util.Set;

/**
 * A whitelist that lets tenancies post metrics into a namespace. Serialized through the explicitlySetFilter: only properties set on the builder are written.
 */
@lombok.Getter
@lombok.ToString(callSuper = true)
@lombok.EqualsAndHashCode(callSuper = true)
@JsonDeserialize(builder = OciWhitelist.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class OciWhitelist extends ExplicitlySetBmcModel {
    @JsonProperty("id")
    private final String id;
    @JsonProperty("namespace")
    private final String namespace;
    @JsonProperty("metricNames")
    private final List<String> metricNames;
    @JsonProperty("betaTenancies")
    private final List<String> betaTenancies;
    @JsonProperty("regions")
    private final List<String> regions;
    /**
     * The type is the PrincipalType enum nested in CreateOciWhitelistDetails, not one declared in
     * this class, so its wire values are defined there.
     */
    @JsonProperty("principalType")
    private final CreateOciWhitelistDetails.PrincipalType principalType;
    @JsonProperty("principalName")
    private final String principalName;
    @JsonProperty("engagementLink")
    private final String engagementLink;
    @JsonProperty("pocEmail")
    private final String pocEmail;
    @JsonProperty("phoneBookId")
    private final String phoneBookId;
    @JsonProperty("timeCreated")
    private final Date timeCreated;
    /**
     * During deserialization this goes through LifecycleState.create, so a state string this enum
     * does not list becomes UnknownEnumValue rather than an error.
     */
    @JsonProperty("lifecycleState")
    private final LifecycleState lifecycleState;

    /**
     * Direct construction marks no property as set, because only Builder.build() calls
     * markPropertyAsExplicitlySet. An instance made this way therefore starts with no marks; the
     * three list fields are kept as the references passed in.
     */
    @Deprecated
    @ConstructorProperties({"id", "namespace", "metricNames", "betaTenancies", "regions", "principalType", "principalName", "engagementLink", "pocEmail", "phoneBookId", "timeCreated", "lifecycleState"})
    public OciWhitelist(String id, String namespace, List<String> metricNames, List<String> betaTenancies, List<String> regions, CreateOciWhitelistDetails.PrincipalType principalType, String principalName, String engagementLink, String pocEmail, String phoneBookId, Date timeCreated, LifecycleState lifecycleState) {
        this.id = id;
        this.namespace = namespace;
        this.metricNames = metricNames;
        this.betaTenancies = betaTenancies;
        this.regions = regions;
        this.principalType = principalType;
        this.principalName = principalName;
        this.engagementLink = engagementLink;
        this.pocEmail = pocEmail;
        this.phoneBookId = phoneBookId;
        this.timeCreated = timeCreated;
        this.lifecycleState = lifecycleState;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("id")
        private String id;
        @JsonProperty("namespace")
        private String namespace;
        @JsonProperty("metricNames")
        private List<String> metricNames;
        @JsonProperty("betaTenancies")
        private List<String> betaTenancies;
        @JsonProperty("regions")
        private List<String> regions;
        @JsonProperty("principalType")
        private CreateOciWhitelistDetails.PrincipalType principalType;
        @JsonProperty("principalName")
        private String principalName;
        @JsonProperty("engagementLink")
        private String engagementLink;
        @JsonProperty("pocEmail")
        private String pocEmail;
        @JsonProperty("phoneBookId")
        private String phoneBookId;
        @JsonProperty("timeCreated")
        private Date timeCreated;
        @JsonProperty("lifecycleState")
        private LifecycleState lifecycleState;

        /**
         * Names of the properties whose setters have run. As a set, a repeated setter call adds no
         * second entry while its later value replaces the earlier one.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * Each setter follows this shape: store, record the name, return this. A null argument
         * still records the name, so id(null) leaves id marked as set with a null value.
         */
        public Builder id(String id) {
            this.id = id;
            this.__explicitlySet__.add("id");
            return this;
        }

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            this.__explicitlySet__.add("namespace");
            return this;
        }

        public Builder metricNames(List<String> metricNames) {
            this.metricNames = metricNames;
            this.__explicitlySet__.add("metricNames");
            return this;
        }

        public Builder betaTenancies(List<String> betaTenancies) {
            this.betaTenancies = betaTenancies;
            this.__explicitlySet__.add("betaTenancies");
            return this;
        }

        public Builder regions(List<String> regions) {
            this.regions = regions;
            this.__explicitlySet__.add("regions");
            return this;
        }

        public Builder principalType(CreateOciWhitelistDetails.PrincipalType principalType) {
            this.principalType = principalType;
            this.__explicitlySet__.add("principalType");
            return this;
        }

        public Builder principalName(String principalName) {
            this.principalName = principalName;
            this.__explicitlySet__.add("principalName");
            return this;
        }

        public Builder engagementLink(String engagementLink) {
            this.engagementLink = engagementLink;
            this.__explicitlySet__.add("engagementLink");
            return this;
        }

        public Builder pocEmail(String pocEmail) {
            this.pocEmail = pocEmail;
            this.__explicitlySet__.add("pocEmail");
            return this;
        }

        public Builder phoneBookId(String phoneBookId) {
            this.phoneBookId = phoneBookId;
            this.__explicitlySet__.add("phoneBookId");
            return this;
        }

        public Builder timeCreated(Date timeCreated) {
            this.timeCreated = timeCreated;
            this.__explicitlySet__.add("timeCreated");
            return this;
        }

        public Builder lifecycleState(LifecycleState lifecycleState) {
            this.lifecycleState = lifecycleState;
            this.__explicitlySet__.add("lifecycleState");
            return this;
        }

        /**
         * Marks are applied once per recorded name after the constructor returns. If only id() and
         * lifecycleState() were called, the result carries those two marks and ten null, unmarked
         * fields.
         */
        public OciWhitelist build() {
            OciWhitelist __instance__ = new OciWhitelist(id, namespace, metricNames, betaTenancies, regions, principalType, principalName, engagementLink, pocEmail, phoneBookId, timeCreated, lifecycleState);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return __instance__;
        }

        /**
         * Copies only what o reports as set, using the setters so this builder's set gains the
         * same names. Properties unset on o are skipped and keep any value this builder already
         * had. The list and Date values are shared with o, not duplicated, and a null o throws
         * NullPointerException.
         */
        @JsonIgnore
        public Builder copy(OciWhitelist o) {
            if (o.wasPropertyExplicitlySet("id")) {
                this.id(o.getId());
            }
            if (o.wasPropertyExplicitlySet("namespace")) {
                this.namespace(o.getNamespace());
            }
            if (o.wasPropertyExplicitlySet("metricNames")) {
                this.metricNames(o.getMetricNames());
            }
            if (o.wasPropertyExplicitlySet("betaTenancies")) {
                this.betaTenancies(o.getBetaTenancies());
            }
            if (o.wasPropertyExplicitlySet("regions")) {
                this.regions(o.getRegions());
            }
            if (o.wasPropertyExplicitlySet("principalType")) {
                this.principalType(o.getPrincipalType());
            }
            if (o.wasPropertyExplicitlySet("principalName")) {
                this.principalName(o.getPrincipalName());
            }
            if (o.wasPropertyExplicitlySet("engagementLink")) {
                this.engagementLink(o.getEngagementLink());
            }
            if (o.wasPropertyExplicitlySet("pocEmail")) {
                this.pocEmail(o.getPocEmail());
            }
            if (o.wasPropertyExplicitlySet("phoneBookId")) {
                this.phoneBookId(o.getPhoneBookId());
            }
            if (o.wasPropertyExplicitlySet("timeCreated")) {
                this.timeCreated(o.getTimeCreated());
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
     * Because the builder starts empty, the marks of a rebuilt instance are this instance's marks
     * plus any setters called before build().
     */
    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    /**
     * Lifecycle state of the whitelist; a value this client does not know becomes UnknownEnumValue.
     */
    public enum LifecycleState {
        /**
         * Each constant carries the exact, case-sensitive string used on the wire;
         * create("APPLIED") returns Applied, but create("applied") returns UnknownEnumValue.
         */
        Pending("PENDING"),
        Applied("APPLIED"),
        Deleting("DELETING"),
        Deleted("DELETED"),
        /**
         * Its value is null, so serializing it through getValue writes null, and the static block
         * must skip it when filling the map.
         */
        UnknownEnumValue(null);

        private final String value;
        /**
         * Filled in the static block because enum constants are built before static fields are
         * set, so the constructor cannot register into this map.
         */
        private static final Map<String, LifecycleState> map = new HashMap<>();

        static {
            // Walks values() and adds four entries keyed by value. Leaving out UnknownEnumValue
            // means no null key exists, so a null or unknown key never maps to a real state.
            for (LifecycleState v : LifecycleState.values()) {
                if (v != UnknownEnumValue) {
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

        /**
         * Looks the key up in the map and falls back to UnknownEnumValue on a miss. For example,
         * create(null) and create("ARCHIVED") both return UnknownEnumValue, while
         * create("DELETING") returns Deleting.
         */
        @JsonCreator
        public static LifecycleState create(String key) {
            LifecycleState v = map.get(key);
            return v != null ? v : UnknownEnumValue;
        }
    }
}
