/*
 * Describes an alarm as an immutable set of fields built through the nested Builder: its identity,
 * metric, rule, admin state, version, metadata and manager. Builder setters store a value and
 * record its property name; build() calls the constructor and then marks those names on the
 * instance, and toBuilder() copies back only the marked properties. Jackson deserializes through
 * the builder and maps the admin state text through AdminState.create, which turns values it does
 * not know into UnknownEnumValue instead of failing. equals and hashCode cover all nine fields
 * plus the superclass state.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Objects;

@com.fasterxml.jackson.databind.annotation.JsonDeserialize(
        builder = Alarm.Builder.class
)
@com.fasterxml.jackson.annotation.JsonFilter("explicitlySetFilter")
public final class Alarm extends com.oracle.bmc.http.internal.ExplicitlySetBmcModel {
    /**
     * Holds plain fields and a HashSet with no locking, so a builder should stay on one thread;
     * build() can be called more than once and reads the current fields each time.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @com.fasterxml.jackson.annotation.JsonProperty("id")
        private String id;

        @com.fasterxml.jackson.annotation.JsonProperty("name")
        private String name;

        @com.fasterxml.jackson.annotation.JsonProperty("description")
        private String description;

        @com.fasterxml.jackson.annotation.JsonProperty("metric")
        private AlarmMetric metric;

        @com.fasterxml.jackson.annotation.JsonProperty("rule")
        private AlarmRule rule;

        @com.fasterxml.jackson.annotation.JsonProperty("adminState")
        private AdminState adminState;

        @com.fasterxml.jackson.annotation.JsonProperty("version")
        private Long version;

        @com.fasterxml.jackson.annotation.JsonProperty("metadata")
        private Metadata metadata;

        @com.fasterxml.jackson.annotation.JsonProperty("managedBy")
        private ManagedBy managedBy;

        /**
         * Unique identifier for that alarm
         *
         */
        public Builder id(String id) {
            // Like every setter here, it records the name even for null, so id(null) still marks
            // id as set.
            this.id = id;
            this.__explicitlySet__.add("id");
            return this;
        }

        /**
         * An alarm name
         *
         */
        public Builder name(String name) {
            this.name = name;
            this.__explicitlySet__.add("name");
            return this;
        }

        /**
         * An alarm description
         *
         */
        public Builder description(String description) {
            this.description = description;
            this.__explicitlySet__.add("description");
            return this;
        }

        public Builder metric(AlarmMetric metric) {
            this.metric = metric;
            this.__explicitlySet__.add("metric");
            return this;
        }

        public Builder rule(AlarmRule rule) {
            this.rule = rule;
            this.__explicitlySet__.add("rule");
            return this;
        }

        /**
         * Alarm admin state
         *
         */
        public Builder adminState(AdminState adminState) {
            this.adminState = adminState;
            this.__explicitlySet__.add("adminState");
            return this;
        }

        /**
         * No check is made on version; any Long, including null, is stored and marked.
         */
        public Builder version(Long version) {
            this.version = version;
            this.__explicitlySet__.add("version");
            return this;
        }

        public Builder metadata(Metadata metadata) {
            this.metadata = metadata;
            this.__explicitlySet__.add("metadata");
            return this;
        }

        public Builder managedBy(ManagedBy managedBy) {
            this.managedBy = managedBy;
            this.__explicitlySet__.add("managedBy");
            return this;
        }

        /**
         * Holds the names of properties whose setters have been called, in no set order. A setter
         * called twice is recorded once, and its field keeps the last value.
         */
        @com.fasterxml.jackson.annotation.JsonIgnore
        private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

        public Alarm build() {
            // Argument order must match the constructor's parameter order. All nine are passed
            // whether or not they were set, and unset ones are null.
            Alarm __instance__ =  new Alarm(id, name, description, metric, rule, adminState, version, metadata, managedBy);
            for (String __explicitlySetProperty__ : __explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(__explicitlySetProperty__);
            }
            return __instance__;
        }

        @com.fasterxml.jackson.annotation.JsonIgnore
        public Builder copy(Alarm o) {
            Builder builder = this;
            if (o.wasPropertyExplicitlySet("id")) {
                builder.id(o.getId());
            }
            if (o.wasPropertyExplicitlySet("name")) {
                builder.name(o.getName());
            }
            if (o.wasPropertyExplicitlySet("description")) {
                builder.description(o.getDescription());
            }
            if (o.wasPropertyExplicitlySet("metric")) {
                builder.metric(o.getMetric());
            }
            if (o.wasPropertyExplicitlySet("rule")) {
                builder.rule(o.getRule());
            }
            if (o.wasPropertyExplicitlySet("adminState")) {
                builder.adminState(o.getAdminState());
            }
            if (o.wasPropertyExplicitlySet("version")) {
                builder.version(o.getVersion());
            }
            if (o.wasPropertyExplicitlySet("metadata")) {
                builder.metadata(o.getMetadata());
            }
            if (o.wasPropertyExplicitlySet("managedBy")) {
                builder.managedBy(o.getManagedBy());
            }
            return builder;
        }
    }

    /**
     * Create a new builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a new builder initialized with the explicitly set properties of this model.
     */
    public Builder toBuilder() {
        // Starts from an empty builder, so the copy holds exactly the marked properties of this
        // alarm and null for the rest.
        return new Builder().copy(this);
    }

    /**
     * Unique identifier for that alarm
     *
     */
    @com.fasterxml.jackson.annotation.JsonProperty("id")
    private final String id;

    /**
     * An alarm name
     *
     */
    @com.fasterxml.jackson.annotation.JsonProperty("name")
    private final String name;

    /**
     * An alarm description
     *
     */
    @com.fasterxml.jackson.annotation.JsonProperty("description")
    private final String description;

    @com.fasterxml.jackson.annotation.JsonProperty("metric")
    private final AlarmMetric metric;

    @com.fasterxml.jackson.annotation.JsonProperty("rule")
    private final AlarmRule rule;

    /**
     * Alarm admin state
     *
     */
    @com.fasterxml.jackson.annotation.JsonProperty("adminState")
    private final AdminState adminState;

    @com.fasterxml.jackson.annotation.JsonProperty("version")
    private final Long version;

    @com.fasterxml.jackson.annotation.JsonProperty("metadata")
    private final Metadata metadata;

    @com.fasterxml.jackson.annotation.JsonProperty("managedBy")
    private final ManagedBy managedBy;

    /**
     * The constructor marks nothing; set-tracking comes only from builder().build().
     */
    @Deprecated
    @ConstructorProperties({"id", "name", "description", "metric", "rule", "adminState", "version", "metadata",
            "managedBy"})
    public Alarm(String id, String name, String description, AlarmMetric metric, AlarmRule rule,
            AdminState adminState, Long version, Metadata metadata, ManagedBy managedBy) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.metric = metric;
        this.rule = rule;
        this.adminState = adminState;
        this.version = version;
        this.metadata = metadata;
        this.managedBy = managedBy;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public AlarmMetric getMetric() {
        return metric;
    }

    public AlarmRule getRule() {
        return rule;
    }

    /**
     * Alarm admin state
     *
     */
    public enum AdminState {
        /**
         * Each constant carries the wire text it serializes to. UnknownEnumValue carries null and
         * stands for any text not listed.
         */
        Enabled("ENABLED"),
        Disabled("DISABLED"),
        UnknownEnumValue(null);

        /**
         * Used only by create() to report unrecognized input.
         */
        private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(AdminState.class);

        AdminState(String value) {
            this.value = value;
        }

        private final String value;

        /**
         * Jackson writes the constant as this text, so Enabled becomes "ENABLED" and
         * UnknownEnumValue becomes null.
         */
        @com.fasterxml.jackson.annotation.JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Reverse lookup from wire text to constant, filled once in the static block below and
         * only read afterwards.
         */
        private static java.util.Map<String, AdminState> map;

        static {
            // Enum constants are created before this block runs, so values() is complete here.
            // Skipping UnknownEnumValue keeps a null key out of the map.
            map = new java.util.HashMap<>();
            for (AdminState v : AdminState.values()) {
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }
        }

        /**
         * Lookup is exact and case-sensitive. "DISABLED" gives Disabled, while "disabled" or null
         * fall through to UnknownEnumValue with a warning.
         */
        @com.fasterxml.jackson.annotation.JsonCreator
        public static AdminState create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            // Unknown input is logged and mapped rather than thrown, so an unfamiliar state string
            // does not stop the enclosing Alarm from being deserialized.
            LOG.warn("Received unknown value '{}' for enum 'AdminState', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }
    }

    public AdminState getAdminState() {
        return adminState;
    }

    public Long getVersion() {
        return version;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public ManagedBy getManagedBy() {
        return managedBy;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * Lists every field in declaration order after the superclass text. Each goes through
     * String.valueOf, so nulls print as null and nested objects print through their own toString.
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("Alarm(");
        sb.append("super=").append(super.toString());
        sb.append("id=").append(String.valueOf(id));
        sb.append(", name=").append(String.valueOf(name));
        sb.append(", description=").append(String.valueOf(description));
        sb.append(", metric=").append(String.valueOf(metric));
        sb.append(", rule=").append(String.valueOf(rule));
        sb.append(", adminState=").append(String.valueOf(adminState));
        sb.append(", version=").append(String.valueOf(version));
        sb.append(", metadata=").append(String.valueOf(metadata));
        sb.append(", managedBy=").append(String.valueOf(managedBy));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Alarm)) {
            return false;
        }
        Alarm other = (Alarm) o;
        // Fields compare with Objects.equals, so null matches null, and super.equals must also
        // agree for the alarms to be equal.
        return Objects.equals(id, other.id) && Objects.equals(name, other.name)
                && Objects.equals(description, other.description) && Objects.equals(metric, other.metric)
                && Objects.equals(rule, other.rule) && Objects.equals(adminState, other.adminState)
                && Objects.equals(version, other.version) && Objects.equals(metadata, other.metadata)
                && Objects.equals(managedBy, other.managedBy) && super.equals(other);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Each step multiplies by 59 and adds the field hash, or 43 for null. With id null the
        // first step gives 1*59+43 = 102, and the int arithmetic wraps on overflow.
        result = result * PRIME + (id == null ? 43 : id.hashCode());
        result = result * PRIME + (name == null ? 43 : name.hashCode());
        result = result * PRIME + (description == null ? 43 : description.hashCode());
        result = result * PRIME + (metric == null ? 43 : metric.hashCode());
        result = result * PRIME + (rule == null ? 43 : rule.hashCode());
        result = result * PRIME + (adminState == null ? 43 : adminState.hashCode());
        result = result * PRIME + (version == null ? 43 : version.hashCode());
        result = result * PRIME + (metadata == null ? 43 : metadata.hashCode());
        result = result * PRIME + (managedBy == null ? 43 : managedBy.hashCode());
        // Superclass state goes in last, so two alarms with equal fields can still hash apart if
        // their superclass state differs.
        result = result * PRIME + super.hashCode();
        return result;
    }
}
