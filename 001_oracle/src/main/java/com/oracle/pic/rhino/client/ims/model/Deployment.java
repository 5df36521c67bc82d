/*
 * Records one deployment, linking a serial to an appliance label, a job label and a creation time,
 * as an immutable value that Jackson reads through its Builder. The Builder keeps the four values
 * plus a set naming each property whose setter was called. build passes the values to the
 * constructor and then copies the set onto the new object. copy reloads the builder from an
 * existing object while keeping that object's set.
 */
package com.oracle.pic.rhino.client.ims.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@JsonDeserialize(builder = Deployment.Builder.class)
@JsonFilter("explicitlySetFilter")
@lombok.Value
public class Deployment {

    @JsonProperty("serial")
    String serial;
    @JsonProperty("applianceLabel")
    String applianceLabel;
    @JsonProperty("jobLabel")
    String jobLabel;
    @JsonProperty("timeCreated")
    Date timeCreated;
    @JsonIgnore
    Set<String> __explicitlySet__ = new HashSet<>();

    public static Deployment.Builder builder() {
        return new Deployment.Builder();
    }

    /**
     * Assigns the four fields only and leaves __explicitlySet__ empty, so only objects from build
     * carry a filled set.
     */
    @ConstructorProperties({"serial", "applianceLabel", "jobLabel", "timeCreated"})
    public Deployment(String serial, String applianceLabel, String jobLabel, Date timeCreated) {
        this.serial = serial;
        this.applianceLabel = applianceLabel;
        this.jobLabel = jobLabel;
        this.timeCreated = timeCreated;
    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("serial")
        private String serial;
        @JsonProperty("applianceLabel")
        private String applianceLabel;
        @JsonProperty("jobLabel")
        private String jobLabel;
        @JsonProperty("timeCreated")
        private Date timeCreated;

        public Builder() {
        }

        public Deployment.Builder serial(String serial) {
            this.serial = serial;
            this.__explicitlySet__.add("serial");
            return this;
        }

        public Deployment.Builder applianceLabel(String applianceLabel) {
            this.applianceLabel = applianceLabel;
            this.__explicitlySet__.add("applianceLabel");
            return this;
        }

        public Deployment.Builder jobLabel(String jobLabel) {
            this.jobLabel = jobLabel;
            this.__explicitlySet__.add("jobLabel");
            return this;
        }

        public Deployment.Builder timeCreated(Date timeCreated) {
            this.timeCreated = timeCreated;
            this.__explicitlySet__.add("timeCreated");
            return this;
        }

        /**
         * All four setters share this set. A name appears once however often its setter runs, and
         * a setter given null still adds it.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        public Deployment build() {
            Deployment __instance__ = new Deployment(this.serial, this.applianceLabel, this.jobLabel, this.timeCreated);
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        /**
         * After the four setter calls the set holds all four names, so retainAll cuts it down to
         * o's. Copying an object whose set is {serial, jobLabel} leaves exactly {serial,
         * jobLabel}, while applianceLabel and timeCreated still take o's values.
         */
        @JsonIgnore
        public Deployment.Builder copy(Deployment o) {
            Deployment.Builder copiedBuilder = this.serial(o.getSerial()).applianceLabel(o.getApplianceLabel()).jobLabel(o.getJobLabel()).timeCreated(o.getTimeCreated());
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }
}
