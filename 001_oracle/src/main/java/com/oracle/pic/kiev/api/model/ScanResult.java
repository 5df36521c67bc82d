/*
 * Holds scan output as an immutable JSON value: a list of ColumnValueSet rows, a lastKey of the
 * same type as the request's startKey, and a transaction id, which Jackson reads through the
 * Lombok-generated builder.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Value;

import java.beans.ConstructorProperties;
import java.util.List;

@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = ScanResult.Builder.class)
public class ScanResult {

    /**
     * The list reference is kept as given by both builder and constructor, so later changes made
     * through another reference show through the getter.
     */
    @JsonProperty("values")
    List<ColumnValueSet> values;

    @JsonProperty("lastKey")
    ColumnValueSet lastKey;

    @JsonProperty("transactionId")
    Long transactionId;

    @ConstructorProperties({"values", "lastKey", "transactionId"})
    @Deprecated
    public ScanResult(List<ColumnValueSet> values, ColumnValueSet lastKey, Long transactionId) {
        this.values = values;
        this.lastKey = lastKey;
        this.transactionId = transactionId;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(ScanResult o) {
            return values(o.getValues())
                    .lastKey(o.getLastKey())
                    .transactionId(o.getTransactionId());
        }
    }
}
