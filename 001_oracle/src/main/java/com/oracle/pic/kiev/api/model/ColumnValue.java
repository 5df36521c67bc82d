/*
 * Holds one column value tagged with its type. dataType names the type and a matching value field
 * carries the data. Nothing in the class ties dataType to which value field is set, so a reader
 * has to check both.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.math.BigDecimal;
import java.util.Date;
import lombok.Value;

/**
 * One typed column value; dataType names the type and one of the value fields holds it. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = ColumnValue.Builder.class)
public class ColumnValue {

    /**
     * A plain String rather than an enum, so any type name the JSON sends is kept as it is and
     * never rejected here.
     */
    @JsonProperty("dataType")
    String dataType;

    @JsonProperty("longValue")
    Long longValue;

    @JsonProperty("decimalValue")
    BigDecimal decimalValue;

    @JsonProperty("stringValue")
    String stringValue;

    @JsonProperty("timestampValue")
    Date timestampValue;

    /**
     * The bytes travel as a base64 string, and nothing in this class decodes or checks them.
     */
    @JsonProperty("base64byteValue")
    String base64byteValue;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
