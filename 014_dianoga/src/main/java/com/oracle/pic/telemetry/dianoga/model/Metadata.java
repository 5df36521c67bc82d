/*
 * JSON model with final fields holding two Date values and two strings: creationTime,
 * lastUpdatedTime, author and lastUpdatedBy. The nested Builder stores values and records each
 * property whose setter ran, and build() passes the four values to the constructor before marking
 * those names on the model. toBuilder() copies back only marked properties; equals and hashCode
 * cover all four fields plus the superclass state.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Jackson deserializes through Builder, and on writing applies the filter registered as
 * explicitlySetFilter, which the ObjectMapper's filter provider must supply.
 */
@JsonDeserialize(builder = Metadata.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class Metadata extends ExplicitlySetBmcModel {

    /**
     * java.util.Date is mutable and is stored as given, so the caller, the builder, the model and
     * anyone using the getter share one instance; changing it alters equals and hashCode results.
     * Nothing checks the order of this time against lastUpdatedTime.
     */
    @JsonProperty("creationTime")
    private final Date creationTime;

    @JsonProperty("lastUpdatedTime")
    private final Date lastUpdatedTime;

    @JsonProperty("author")
    private final String author;

    @JsonProperty("lastUpdatedBy")
    private final String lastUpdatedBy;

    /**
     * Assigns all four arguments unchecked, nulls allowed, and marks none itself; build() applies
     * marks afterwards, and copy() skips any property left unmarked.
     */
    @Deprecated
    @ConstructorProperties({"creationTime", "lastUpdatedTime", "author", "lastUpdatedBy"})
    public Metadata(Date creationTime, Date lastUpdatedTime, String author, String lastUpdatedBy) {
        this.creationTime = creationTime;
        this.lastUpdatedTime = lastUpdatedTime;
        this.author = author;
        this.lastUpdatedBy = lastUpdatedBy;
    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("creationTime")
        private Date creationTime;

        @JsonProperty("lastUpdatedTime")
        private Date lastUpdatedTime;

        @JsonProperty("author")
        private String author;

        @JsonProperty("lastUpdatedBy")
        private String lastUpdatedBy;

        /**
         * Records the name even for a null Date, so an explicit null is kept apart from never
         * calling the setter; a second call replaces the value.
         */
        public Builder creationTime(Date creationTime) {
            this.creationTime = creationTime;
            this.__explicitlySet__.add("creationTime");
            return this;
        }

        public Builder lastUpdatedTime(Date lastUpdatedTime) {
            this.lastUpdatedTime = lastUpdatedTime;
            this.__explicitlySet__.add("lastUpdatedTime");
            return this;
        }

        public Builder author(String author) {
            this.author = author;
            this.__explicitlySet__.add("author");
            return this;
        }

        public Builder lastUpdatedBy(String lastUpdatedBy) {
            this.lastUpdatedBy = lastUpdatedBy;
            this.__explicitlySet__.add("lastUpdatedBy");
            return this;
        }

        /**
         * Never cleared, so reusing one Builder for several build() calls gives each later model
         * every earlier mark.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public Metadata build() {
            Metadata model =
                new Metadata(
                    this.creationTime,
                    this.lastUpdatedTime,
                    this.author,
                    this.lastUpdatedBy);
            // For example, if only author and creationTime were called, the model gets null for
            // lastUpdatedTime and lastUpdatedBy and has those two names marked.
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Calls this Builder's setters only for marked properties, so marks carry over; the Date
         * instances pass by reference, so the rebuilt model shares them with the source. A null
         * model throws NullPointerException.
         */
        @JsonIgnore
        public Builder copy(Metadata model) {
            if (model.wasPropertyExplicitlySet("creationTime")) {
                this.creationTime(model.getCreationTime());
            }
            if (model.wasPropertyExplicitlySet("lastUpdatedTime")) {
                this.lastUpdatedTime(model.getLastUpdatedTime());
            }
            if (model.wasPropertyExplicitlySet("author")) {
                this.author(model.getAuthor());
            }
            if (model.wasPropertyExplicitlySet("lastUpdatedBy")) {
                this.lastUpdatedBy(model.getLastUpdatedBy());
            }
            return this;
        }
    }

    /**
     * Create a new builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    public Date getCreationTime() {
        // Returns the stored Date itself, not a copy.
        return creationTime;
    }

    public Date getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public String getAuthor() {
        return author;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    /**
     * @param includeByteArrayContents include the binary contents of byte arrays in the string
     * @return string representation
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("Metadata(");
        sb.append("super=").append(super.toString());
        sb.append("creationTime=").append(String.valueOf(this.creationTime));
        sb.append(", lastUpdatedTime=").append(String.valueOf(this.lastUpdatedTime));
        sb.append(", author=").append(String.valueOf(this.author));
        sb.append(", lastUpdatedBy=").append(String.valueOf(this.lastUpdatedBy));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Dates compare with Date.equals, that is by millisecond value, so two distinct instances
     * holding the same time match; nulls match nulls and the superclass comparison must hold too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Metadata)) {
            return false;
        }
        Metadata other = (Metadata) o;
        return Objects.equals(this.creationTime, other.creationTime)
                && Objects.equals(this.lastUpdatedTime, other.lastUpdatedTime)
                && Objects.equals(this.author, other.author)
                && Objects.equals(this.lastUpdatedBy, other.lastUpdatedBy)
                && super.equals(other);
    }

    /**
     * With all four fields null the result is 102, then 6061, then 357642, then 21100921, which is
     * multiplied by 59 before super.hashCode() is added; int overflow wraps.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.creationTime == null ? 43 : this.creationTime.hashCode());
        result = result * PRIME + (this.lastUpdatedTime == null ? 43 : this.lastUpdatedTime.hashCode());
        result = result * PRIME + (this.author == null ? 43 : this.author.hashCode());
        result = result * PRIME + (this.lastUpdatedBy == null ? 43 : this.lastUpdatedBy.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
