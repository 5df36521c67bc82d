/*
 * Wraps a list of Deployment objects as the single property "deployments" of an immutable value
 * that Jackson reads through its Builder. The Builder records whether the list was assigned and
 * passes that record to the built object.
 */
package com.oracle.pic.rhino.client.ims.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonDeserialize(builder = Deployments.Builder.class)
@JsonFilter("explicitlySetFilter")
@lombok.Value
public class Deployments {

    @JsonProperty("deployments")
    List<Deployment> deployments;
    @JsonIgnore
    Set<String> __explicitlySet__ = new HashSet<>();

    public static Deployments.Builder builder() {
        return new Deployments.Builder();
    }

    @ConstructorProperties("deployments")
    public Deployments(List<Deployment> deployments) {
        this.deployments = deployments;
    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        /**
         * Stays null if deployments(...) is never called. build then yields a Deployments whose
         * list is null and whose set is empty.
         */
        @JsonProperty("deployments")
        private List<Deployment> deployments;

        public Builder() {
        }

        public Deployments.Builder deployments(List<Deployment> deployments) {
            this.deployments = deployments;
            this.__explicitlySet__.add("deployments");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        public Deployments build() {
            Deployments __instance__ = new Deployments(this.deployments);
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        /**
         * Passes o's list itself, not a new one, so the builder and o share one List instance. The
         * set then keeps "deployments" only if o had it, so copying an object made with the public
         * constructor gives an empty set.
         */
        @JsonIgnore
        public Deployments.Builder copy(Deployments o) {
            Deployments.Builder copiedBuilder = this.deployments(o.getDeployments());
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }
}
