/*
 * Wraps the possible destinations for a message, which here is a single optional jira field
 * holding a JiraDestination. Jackson builds it through the nested Builder, whose jira() setter
 * records that the property was set. build() passes that mark to the model, toBuilder() replays
 * it, and equality and hashing cover jira and then the base class.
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
import java.util.Objects;
import java.util.Set;

/**
 * Possible destinations for sending a message
 */
@JsonDeserialize(builder = Destinations.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class Destinations extends ExplicitlySetBmcModel {

    @JsonProperty("jira")
    private final JiraDestination jira;

    /**
     * Leaves jira unmarked, so toBuilder() on an instance made here copies nothing.
     */
    @Deprecated
    @ConstructorProperties({"jira"})
    public Destinations(JiraDestination jira) {
        super();
        this.jira = jira;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("jira")
        private JiraDestination jira;

        public Builder jira(JiraDestination jira) {
            this.jira = jira;
            // Marked even for a null argument, which keeps an explicit null distinct from an
            // absent jira.
            this.__explicitlySet__.add("jira");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * A Builder with no jira() call produces a Destinations with jira null and nothing marked.
         */
        public Destinations build() {
            Destinations model =
            new Destinations(jira);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
}
            return model;
        }

        @JsonIgnore
        public Builder copy(Destinations model) {
            // A jira value held by the model but never marked is dropped by this copy.
            if (model.wasPropertyExplicitlySet("jira")) {
                this.jira(model.getJira());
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

    public JiraDestination getJira() {
        return this.jira;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    /**
     * @param includeByteArrayContents include the binary contents of byte arrays in the output
     * @return A string representation of the object
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("Destinations(");
        sb.append("super=").append(super.toString());
        sb.append("jira=").append(String.valueOf(this.jira));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Destinations)) {
            return false;
        }
        Destinations other = (Destinations) o;
        return Objects.equals(this.jira, other.jira)
            && super.equals(other);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // With jira null this gives 1 * 59 + 43 = 102, then 102 * 59 = 6018 plus the base hash.
        result = result * PRIME + (this.jira == null ? 43 : this.jira.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }

}
