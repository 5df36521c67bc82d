/*
 * Immutable alarm record pairing id, name and description strings with a nested
 * CreateUpdateMetricNameRequest under "metric". Construction runs through Builder: setters store
 * values and record their names, build() passes the four values to the deprecated constructor and
 * replays the names as explicit-set marks on the ExplicitlySetBmcModel base, and toBuilder() feeds
 * only marked properties back into a new Builder. Jackson deserializes through the same Builder,
 * and equals and hashCode cover all four fields plus what the base class contributes.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Alarm metadata a data point can be tagged with: the alarm's id, name and description together with the metric
 * it refers to.
 */
@JsonDeserialize(builder = MetricCatalogAlarm.Builder.class)
@JsonFilter("explicitlySetFilter")
@Data
@AllArgsConstructor(access = AccessLevel.PUBLIC, onConstructor = @__({@Deprecated, @ConstructorProperties(
        {"alarmId", "name", "description", "metric"})
}))
public final class MetricCatalogAlarm extends ExplicitlySetBmcModel {
    @JsonProperty("alarmId")
    private final String alarmId;

    @JsonProperty("name")
    private final String name;

    @JsonProperty("description")
    private final String description;

    // The nested metric object is held by reference; equals, hashCode and toString here defer to
    // that type's own implementations.
    @JsonProperty("metric")
    private final CreateUpdateMetricNameRequest metric;

    // withPrefix "" makes Jackson call alarmId(...), name(...) and the others by their bare names
    // as it reads JSON, then build().
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("alarmId")
        private String alarmId;

        @JsonProperty("name")
        private String name;

        @JsonProperty("description")
        private String description;

        @JsonProperty("metric")
        private CreateUpdateMetricNameRequest metric;

        /**
         * Each setter stores the value, records the property name and returns this; setting a
         * property to null still marks it explicitly set, and repeated calls keep one entry.
         */
        public MetricCatalogAlarm.Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            this.__explicitlySet__.add("alarmId");
            return this;
        }

        public MetricCatalogAlarm.Builder name(String name) {
            this.name = name;
            this.__explicitlySet__.add("name");
            return this;
        }

        public MetricCatalogAlarm.Builder description(String description) {
            this.description = description;
            this.__explicitlySet__.add("description");
            return this;
        }

        public MetricCatalogAlarm.Builder metric(CreateUpdateMetricNameRequest metric) {
            this.metric = metric;
            this.__explicitlySet__.add("metric");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        public MetricCatalogAlarm build() {
            MetricCatalogAlarm model =
                    new MetricCatalogAlarm(this.alarmId, this.name, this.description, this.metric);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Unmarked properties on the source are skipped and keep whatever this builder already
         * holds; the metric object is passed by reference, so the copy shares it with the source.
         */
        @JsonIgnore
        public MetricCatalogAlarm.Builder copy (MetricCatalogAlarm model) {
            if (model.wasPropertyExplicitlySet("alarmId")) {
                this.alarmId(model.getAlarmId());
            }
            if (model.wasPropertyExplicitlySet("name")) {
                this.name(model.getName());
            }
            if (model.wasPropertyExplicitlySet("description")) {
                this.description(model.getDescription());
            }

            if (model.wasPropertyExplicitlySet("metric")) {
                this.metric(model.getMetric());
            }
            return this;
        }
    }

    public static MetricCatalogAlarm.Builder builder() {
        return new MetricCatalogAlarm.Builder();
    }

    public MetricCatalogAlarm.Builder toBuilder() {
        return new MetricCatalogAlarm.Builder().copy(this);
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    // Null fields print as "null" through String.valueOf; the nested metric prints through its own
    // toString.
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("MetricCatalogAlarm(");
        sb.append("super=").append(super.toString());
        sb.append("alarmId=").append(String.valueOf(this.alarmId));
        sb.append(", name=").append(String.valueOf(this.name));
        sb.append(", description=").append(String.valueOf(this.description));
        sb.append(", metric=").append(String.valueOf(this.metric));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        } else if(!(o instanceof MetricCatalogAlarm)) {
            return false;
        } else {
            MetricCatalogAlarm other = (MetricCatalogAlarm)o;
            // Fields are compared with Objects.equals, so nulls match each other, and
            // super.equals(other) must also hold for two alarms to be equal.
            return Objects.equals(this.alarmId, other.alarmId)
                    && Objects.equals(this.name, other.name)
                    && Objects.equals(this.description, other.description)
                    && Objects.equals(this.metric, other.metric)
                    && super.equals(other);
        }
    }

    // Same multiply-by-59 scheme as the other models, with 43 standing in for a null field: an
    // alarm whose alarmId is null starts at 1*59+43 = 102 before name is mixed in.
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * 59 + (this.alarmId == null?43:this.alarmId.hashCode());
        result = result * 59 + (this.name == null?43:this.name.hashCode());
        result = result * 59 + (this.description == null?43:this.description.hashCode());
        result = result * 59 + (this.metric == null?43:this.metric.hashCode());
        result = result * 59 + super.hashCode();
        return result;
    }
}
