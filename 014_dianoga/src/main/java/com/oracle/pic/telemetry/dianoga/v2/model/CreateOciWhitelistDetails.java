/*
 * Holds the request fields for creating a whitelist entry for a metric namespace, using the same
 * explicitly-set pattern as CreateAlarmDetails. Builder setters record each property name, build()
 * marks those names on the new instance, and copy() and toBuilder() carry over only the marked
 * properties. The nested PrincipalType enum converts between its constants and the wire strings
 * RESOURCE and SERVICE for Jackson. equals, hashCode and toString cover all nine fields and then
 * the superclass.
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

/**
 * Details for creating an OCI whitelist entry.
 **/
@JsonDeserialize(
        builder = CreateOciWhitelistDetails.Builder.class
)
@JsonFilter("explicitlySetFilter")
public final class CreateOciWhitelistDetails extends ExplicitlySetBmcModel {
    /**
     * Final fields assigned once by the constructor. The three lists are kept as the references
     * passed in, and any field may be null, since nothing checks for missing values.
     */
    @JsonProperty("namespace")
    private final String namespace;
    @JsonProperty("metricNames")
    private final java.util.List<String> metricNames;
    @JsonProperty("betaTenancies")
    private final java.util.List<String> betaTenancies;
    @JsonProperty("regions")
    private final java.util.List<String> regions;
    /**
     * Held as the enum constant. In JSON it appears as the constant's value string, such as
     * SERVICE, not as the constant name.
     */
    @JsonProperty("principalType")
    private final PrincipalType principalType;
    @JsonProperty("principalName")
    private final String principalName;
    @JsonProperty("engagementLink")
    private final String engagementLink;
    @JsonProperty("pocEmail")
    private final String pocEmail;
    @JsonProperty("phoneBookId")
    private final String phoneBookId;

    @Deprecated
    @ConstructorProperties({"namespace", "metricNames", "betaTenancies", "regions", "principalType", "principalName", "engagementLink", "pocEmail", "phoneBookId"})
    public CreateOciWhitelistDetails(String namespace, java.util.List<String> metricNames, java.util.List<String> betaTenancies, java.util.List<String> regions, PrincipalType principalType, String principalName, String engagementLink, String pocEmail, String phoneBookId) {
        this.namespace = namespace;
        this.metricNames = metricNames;
        this.betaTenancies = betaTenancies;
        this.regions = regions;
        this.principalType = principalType;
        this.principalName = principalName;
        this.engagementLink = engagementLink;
        this.pocEmail = pocEmail;
        this.phoneBookId = phoneBookId;
    }

    /**
     * With the empty prefix, Jackson matches JSON keys to the same-named builder methods and then
     * calls build(). The builder is mutable and can build several instances from its current
     * values.
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("namespace")
        private String namespace;
        @JsonProperty("metricNames")
        private java.util.List<String> metricNames;
        @JsonProperty("betaTenancies")
        private java.util.List<String> betaTenancies;
        @JsonProperty("regions")
        private java.util.List<String> regions;
        @JsonProperty("principalType")
        private PrincipalType principalType;
        @JsonProperty("principalName")
        private String principalName;
        @JsonProperty("engagementLink")
        private String engagementLink;
        @JsonProperty("pocEmail")
        private String pocEmail;
        @JsonProperty("phoneBookId")
        private String phoneBookId;


        /**
         * Each setter stores its value, records the property name even when the value is null, and
         * returns this for chaining. A repeated call keeps the last value.
         */
        public Builder namespace(String namespace) {
            this.namespace = namespace;
            this.__explicitlySet__.add("namespace");
            return this;
        }

        public Builder metricNames(java.util.List<String> metricNames) {
            this.metricNames = metricNames;
            this.__explicitlySet__.add("metricNames");
            return this;
        }

        public Builder betaTenancies(java.util.List<String> betaTenancies) {
            this.betaTenancies = betaTenancies;
            this.__explicitlySet__.add("betaTenancies");
            return this;
        }

        public Builder regions(java.util.List<String> regions) {
            this.regions = regions;
            this.__explicitlySet__.add("regions");
            return this;
        }

        public Builder principalType(PrincipalType principalType) {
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

        @JsonIgnore
        private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

        /**
         * The instance is created first and then marked once for each recorded name; the set's
         * order is irrelevant.
         */
        public CreateOciWhitelistDetails build() {
            CreateOciWhitelistDetails __instance__ = new CreateOciWhitelistDetails(namespace, metricNames, betaTenancies, regions, principalType, principalName, engagementLink, pocEmail, phoneBookId);
            for (String __explicitlySetProperty__ : __explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(__explicitlySetProperty__);
            }
            return __instance__;
        }

        /**
         * Copies only the properties that o had explicitly set, going through the setters so they
         * are recorded here too. Properties o never set keep this builder's current values. An
         * instance built with only namespace and regions set yields a builder with just those two
         * recorded. A null o throws NullPointerException.
         */
        @JsonIgnore
        public Builder copy(CreateOciWhitelistDetails o) {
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
            return this;
        }
    }


    /**
     * Create a new builder.
     *
     * @return builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a builder for this instance.
     *
     * @return builder
     */
    public Builder toBuilder() {
        // Begins from an empty builder, so properties never explicitly set on this instance are
        // null after the next build().
        return new Builder().copy(this);
    }


    /**
     * metric namespace
     */
    public String getNamespace() {
        return namespace;
    }


    /**
     * optional metric names
     */
    public java.util.List<String> getMetricNames() {
        // Returns the stored list reference, not a copy.
        return metricNames;
    }


    /**
     * optional beta tenancies
     */
    public java.util.List<String> getBetaTenancies() {
        return betaTenancies;
    }


    /**
     * optional regions
     */
    public java.util.List<String> getRegions() {
        return regions;
    }

    public enum PrincipalType {
        Resource("RESOURCE"),
        Service("SERVICE");

        private final String value;
        /**
         * Lookup from wire value to constant, filled once by the static block below. Enum
         * constants are constructed before the enum's static blocks run, so values() is complete
         * there.
         */
        private static java.util.Map<String, PrincipalType> map;


        static {
            map = new java.util.HashMap<>();
            for (PrincipalType v : PrincipalType.values()) {
                map.put(v.getValue(), v);
            }
        }

        PrincipalType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Jackson uses this to turn a JSON string into a constant. Matching is exact and
         * case-sensitive: create("SERVICE") returns Service, while "Service" or "service" throws
         * IllegalArgumentException with the bad key in the message. A null key is rejected the
         * same way, because the map has no null entry.
         */
        @JsonCreator
        public static PrincipalType create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException("Invalid PrincipalType: " + key);
        }
    }


    /**
     * optional principal type (SERVICE or RESOURCE)
     */
    public PrincipalType getPrincipalType() {
        return principalType;
    }


    /**
     * optional principal name
     */
    public String getPrincipalName() {
        return principalName;
    }


    /**
     * optional engagementLink
     */
    public String getEngagementLink() {
        return engagementLink;
    }


    /**
     * optional pocEmail
     */
    public String getPocEmail() {
        return pocEmail;
    }


    /**
     * optional phoneBookId
     */
    public String getPhoneBookId() {
        return phoneBookId;
    }


    @Override
    public String toString() {
        // Delegates to the flagged overload with true.
        return this.toString(true);
    }

    /**
     * Return a string representation of the object.
     *
     * @param includeByteArrayContents include byte array contents in the output
     * @return string
     */
    public String toString(boolean includeByteArrayContents) {
        // Fields are appended in declaration order; String.valueOf prints null fields as null, and
        // principalType prints its constant name.
        StringBuilder sb = new StringBuilder();
        sb.append("CreateOciWhitelistDetails(");

        sb.append("super=").append(super.toString());
        sb.append("namespace=").append(String.valueOf(this.namespace));
        sb.append(", metricNames=").append(String.valueOf(this.metricNames));
        sb.append(", betaTenancies=").append(String.valueOf(this.betaTenancies));
        sb.append(", regions=").append(String.valueOf(this.regions));
        sb.append(", principalType=").append(String.valueOf(this.principalType));
        sb.append(", principalName=").append(String.valueOf(this.principalName));
        sb.append(", engagementLink=").append(String.valueOf(this.engagementLink));
        sb.append(", pocEmail=").append(String.valueOf(this.pocEmail));
        sb.append(", phoneBookId=").append(String.valueOf(this.phoneBookId));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Compares all nine fields with Objects.equals, where two nulls match and the lists must hold
     * equal elements in the same order, and then also requires super.equals. The class is final,
     * so instanceof cannot admit a subclass.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CreateOciWhitelistDetails)) {
            return false;
        }

        CreateOciWhitelistDetails other = (CreateOciWhitelistDetails) o;
        return java.util.Objects.equals(this.namespace, other.namespace)
                && java.util.Objects.equals(this.metricNames, other.metricNames)
                && java.util.Objects.equals(this.betaTenancies, other.betaTenancies)
                && java.util.Objects.equals(this.regions, other.regions)
                && java.util.Objects.equals(this.principalType, other.principalType)
                && java.util.Objects.equals(this.principalName, other.principalName)
                && java.util.Objects.equals(this.engagementLink, other.engagementLink)
                && java.util.Objects.equals(this.pocEmail, other.pocEmail)
                && java.util.Objects.equals(this.phoneBookId, other.phoneBookId)
                && super.equals(other);
    }

    /**
     * Uses the same fold as equals order: multiply by 59, then add the field hash, or 43 for null.
     * With namespace "a" (hash 97) and metricNames null, the result goes from 1 to 1*59+97=156,
     * then to 156*59+43=9247. Overflow wraps silently in int arithmetic.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.namespace == null ? 43 : this.namespace.hashCode());
        result = result * PRIME + (this.metricNames == null ? 43 : this.metricNames.hashCode());
        result = result * PRIME + (this.betaTenancies == null ? 43 : this.betaTenancies.hashCode());
        result = result * PRIME + (this.regions == null ? 43 : this.regions.hashCode());
        result = result * PRIME + (this.principalType == null ? 43 : this.principalType.hashCode());
        result = result * PRIME + (this.principalName == null ? 43 : this.principalName.hashCode());
        result = result * PRIME + (this.engagementLink == null ? 43 : this.engagementLink.hashCode());
        result = result * PRIME + (this.pocEmail == null ? 43 : this.pocEmail.hashCode());
        result = result * PRIME + (this.phoneBookId == null ? 43 : this.phoneBookId.hashCode());
        // The superclass hash comes last, mirroring the super.equals term.
        result = result * PRIME + super.hashCode();
        return result;
    }
}
