/*
 * Holds the listing data of one secret: identity, name, compartment, state, version and creation
 * time. It has no value or length property at all. Jackson fills it through the builder.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.Date;

/**
 * One secret in a list, without its value.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = SecretInfo.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class SecretInfo {
    @JsonProperty("id")
    String id;
    @JsonProperty("name")
    String name;
    @JsonProperty("compartmentId")
    String compartmentId;
    /**
     * State stays as the raw string sent, with no constants and no UnknownEnumValue fallback.
     */
    @JsonProperty("lifecycleState")
    String lifecycleState;
    @JsonProperty("version")
    Integer version;
    @JsonProperty("timeCreated")
    Date timeCreated;

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(SecretInfo o) {
            // Takes the six properties of o, sharing its Date; a null o fails with
            // NullPointerException at the first getter.
            return this
                    .id(o.getId())
                    .name(o.getName())
                    .compartmentId(o.getCompartmentId())
                    .lifecycleState(o.getLifecycleState())
                    .version(o.getVersion())
                    .timeCreated(o.getTimeCreated());
        }
    }
}
