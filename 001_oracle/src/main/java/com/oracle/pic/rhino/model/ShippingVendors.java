/*
 * Holds the list of vendor names the service returns, under the vendors key, as one immutable
 * object.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.List;

/**
 * Names of the delivery vendors the service accepts.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = ShippingVendors.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class ShippingVendors {
    /**
     * Order and duplicates are kept as received, since nothing here sorts or removes entries. A
     * missing vendors property leaves null, not an empty list.
     */
    @JsonProperty("vendors")
    List<String> vendors;

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(ShippingVendors o) {
            // The same list instance is shared with o.
            return this
                    .vendors(o.getVendors());
        }
    }
}
