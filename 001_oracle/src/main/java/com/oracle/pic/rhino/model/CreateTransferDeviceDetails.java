/*
 * Names a new disk by its serial number and iscsiIQN, the two strings sent in the body when a disk
 * is created.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * Identity of a new disk.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = CreateTransferDeviceDetails.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class CreateTransferDeviceDetails {
    @JsonProperty("serialNumber")
    String serialNumber;
    /**
     * The Java name and the JSON name are both iscsiIQN, with the same case. Lombok therefore
     * names the builder method iscsiIQN(...) and the getter getIscsiIQN().
     */
    @JsonProperty("iscsiIQN")
    String iscsiIQN;

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(CreateTransferDeviceDetails o) {
            // Both fields are strings, so the builder holds the same String references as o.
            return this
                    .serialNumber(o.getSerialNumber())
                    .iscsiIQN(o.getIscsiIQN());
        }
    }
}
