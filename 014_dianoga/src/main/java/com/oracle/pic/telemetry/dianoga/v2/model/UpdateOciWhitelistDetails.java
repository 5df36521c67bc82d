/*
 * Immutable set of changes made of three string lists and three strings, where being marked, not
 * being non-null, decides whether a property takes part. The Builder stores values and the names
 * of the setters called, and build creates the instance and marks those names on it. copy and
 * toBuilder carry only marked properties forward. Because Jackson deserializes through the
 * Builder, a JSON body holding only regions yields an instance with regions marked and the other
 * five unmarked.
 */
package com.oracle.pic.telemetry.dianoga.v2.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Changes to a whitelist; properties left unset are not changed. Serialized through the explicitlySetFilter: only properties set on the builder are written.
 */
@lombok.Getter
@lombok.ToString(callSuper = true)
@lombok.EqualsAndHashCode(callSuper = true)
@JsonDeserialize(builder = UpdateOciWhitelistDetails.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class UpdateOciWhitelistDetails extends ExplicitlySetBmcModel {
    @JsonProperty("metricNames")
    private final List<String> metricNames;
    @JsonProperty("betaTenancies")
    private final List<String> betaTenancies;
    @JsonProperty("regions")
    private final List<String> regions;
    @JsonProperty("engagementLink")
    private final String engagementLink;
    @JsonProperty("pocEmail")
    private final String pocEmail;
    @JsonProperty("phoneBookId")
    private final String phoneBookId;

    /**
     * Marks none of the six properties, even non-null ones, so copy and toBuilder on an instance
     * made here carry nothing over. The lists are stored as the references passed.
     */
    @Deprecated
    @ConstructorProperties({"metricNames", "betaTenancies", "regions", "engagementLink", "pocEmail", "phoneBookId"})
    public UpdateOciWhitelistDetails(List<String> metricNames, List<String> betaTenancies, List<String> regions, String engagementLink, String pocEmail, String phoneBookId) {
        this.metricNames = metricNames;
        this.betaTenancies = betaTenancies;
        this.regions = regions;
        this.engagementLink = engagementLink;
        this.pocEmail = pocEmail;
        this.phoneBookId = phoneBookId;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("metricNames")
        private List<String> metricNames;
        @JsonProperty("betaTenancies")
        private List<String> betaTenancies;
        @JsonProperty("regions")
        private List<String> regions;
        @JsonProperty("engagementLink")
        private String engagementLink;
        @JsonProperty("pocEmail")
        private String pocEmail;
        @JsonProperty("phoneBookId")
        private String phoneBookId;

        /**
         * A name enters here whenever its setter runs, whatever the value. So metricNames(null)
         * marks metricNames with a null value, which differs from never calling it. The set holds
         * each name at most once.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * An empty list marks the property just as a full one does; only the stored value differs.
         */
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

        /**
         * Marking must follow construction since it acts on the new instance. The names added by
         * the setters must match the strings copy checks, or that property drops out of copies.
         */
        public UpdateOciWhitelistDetails build() {
            UpdateOciWhitelistDetails __instance__ = new UpdateOciWhitelistDetails(metricNames, betaTenancies, regions, engagementLink, pocEmail, phoneBookId);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return __instance__;
        }

        /**
         * Copies a property only when the source marked it, through the setters, so it is marked
         * again here. Example: a source with betaTenancies and pocEmail marked yields a builder
         * with just those two marked, and build then gives an instance with the same values and
         * marks. JsonIgnore keeps Jackson from treating this method as a JSON property setter.
         */
        @JsonIgnore
        public Builder copy(UpdateOciWhitelistDetails o) {
            if (o.wasPropertyExplicitlySet("metricNames")) {
                this.metricNames(o.getMetricNames());
            }
            if (o.wasPropertyExplicitlySet("betaTenancies")) {
                this.betaTenancies(o.getBetaTenancies());
            }
            if (o.wasPropertyExplicitlySet("regions")) {
                this.regions(o.getRegions());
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

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().copy(this);
    }
}
