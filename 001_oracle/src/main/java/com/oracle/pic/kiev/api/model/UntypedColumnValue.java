/*
 * Holds one column value whose type is not fixed by the class, as five optional slots: a Long, a
 * BigDecimal, a String, a Date and a second String under base64byteValue. Jackson reads JSON into
 * it through the nested Builder, and Lombok's @Value supplies the getters, equals, hashCode and
 * toString over the five final fields. Nothing here checks how many slots are filled, so a value
 * may carry none, one or several.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Value;

@JsonDeserialize(builder = UntypedColumnValue.Builder.class)
@Value
public class UntypedColumnValue {

    @JsonProperty("longValue")
    private final Long longValue;

    @JsonProperty("decimalValue")
    private final BigDecimal decimalValue;

    @JsonProperty("stringValue")
    private final String stringValue;

    @JsonProperty("timestampValue")
    private final Date timestampValue;

    /**
     * Kept as text; nothing in this class decodes it into bytes.
     */
    @JsonProperty("base64byteValue")
    private final String base64byteValue;

    @ConstructorProperties({"longValue", "decimalValue", "stringValue", "timestampValue", "base64byteValue"})
    @Deprecated
    public UntypedColumnValue(Long longValue, BigDecimal decimalValue, String stringValue, Date timestampValue,
            String base64byteValue) {
        this.longValue = longValue;
        this.decimalValue = decimalValue;
        this.stringValue = stringValue;
        this.timestampValue = timestampValue;
        this.base64byteValue = base64byteValue;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * An empty prefix lets Jackson match each JSON key to the setter of the same name, and build
     * is the default finishing method it calls.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("longValue")
        private Long longValue;
        @JsonProperty("decimalValue")
        private BigDecimal decimalValue;
        @JsonProperty("stringValue")
        private String stringValue;
        @JsonProperty("timestampValue")
        private Date timestampValue;
        @JsonProperty("base64byteValue")
        private String base64byteValue;

        public Builder longValue(Long longValue) {
            this.longValue = longValue;
            return this;
        }

        public Builder decimalValue(BigDecimal decimalValue) {
            this.decimalValue = decimalValue;
            return this;
        }

        public Builder stringValue(String stringValue) {
            this.stringValue = stringValue;
            return this;
        }

        public Builder timestampValue(Date timestampValue) {
            this.timestampValue = timestampValue;
            return this;
        }

        public Builder base64byteValue(String base64byteValue) {
            this.base64byteValue = base64byteValue;
            return this;
        }

        public UntypedColumnValue build() {
            UntypedColumnValue instance = new UntypedColumnValue(longValue, decimalValue, stringValue,
                    timestampValue, base64byteValue);
            return instance;
        }

        @JsonIgnore
        public Builder copy(UntypedColumnValue o) {
            Builder copiedBuilder = longValue(o.getLongValue()).decimalValue(o.getDecimalValue())
                    .stringValue(o.getStringValue()).timestampValue(o.getTimestampValue())
                    .base64byteValue(o.getBase64byteValue());
            return copiedBuilder;
        }
    }

}
