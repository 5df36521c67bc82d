/*
 * Same shape as ScanResult, a scan result read and written by Jackson through a Lombok builder,
 * except that the rows come as one SharedTypeColumnValueList rather than a List of ColumnValueSet.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Value;

import java.beans.ConstructorProperties;

@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = ScanResult20190208.Builder.class)
public class ScanResult20190208 {

    /**
     * Left null when the JSON has no values property, as the builder applies no default.
     */
    @JsonProperty("values")
    SharedTypeColumnValueList values;

    @JsonProperty("lastKey")
    ColumnValueSet lastKey;

    @JsonProperty("transactionId")
    Long transactionId;

    @ConstructorProperties({"values", "lastKey", "transactionId"})
    @Deprecated
    public ScanResult20190208(SharedTypeColumnValueList values, ColumnValueSet lastKey, Long transactionId) {
        this.values = values;
        this.lastKey = lastKey;
        this.transactionId = transactionId;
    }

    /**
     * The empty prefix lets Jackson map JSON property names straight to the builder methods Lombok
     * generates here.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Copies all three fields by reference into this builder so a changed result can be built
         * from an existing one.
         */
        @JsonIgnore
        public Builder copy(ScanResult20190208 o) {
            return values(o.getValues())
                    .lastKey(o.getLastKey())
                    .transactionId(o.getTransactionId());
        }
    }
}
