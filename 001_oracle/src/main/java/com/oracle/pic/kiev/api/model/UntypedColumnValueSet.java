/*
 * Wraps a list of UntypedColumnValue entries in a value object that Jackson builds through the
 * nested Builder and that Lombok gives getters, equals, hashCode and toString.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.Value;

@JsonDeserialize(builder = UntypedColumnValueSet.Builder.class)
@Value
public class UntypedColumnValueSet {

    @JsonProperty("values")
    private final List<UntypedColumnValue> values;

    @ConstructorProperties("values")
    @Deprecated
    public UntypedColumnValueSet(List<UntypedColumnValue> values) {
        // The list is stored as given, so a null stays null and later changes made through the
        // caller's reference show up in this object.
        this.values = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("values")
        private List<UntypedColumnValue> values;

        public Builder values(List<UntypedColumnValue> values) {
            this.values = values;
            return this;
        }

        public UntypedColumnValueSet build() {
            UntypedColumnValueSet instance = new UntypedColumnValueSet(values);
            return instance;
        }

        @JsonIgnore
        public Builder copy(UntypedColumnValueSet o) {
            // Passes the source's list reference on, so the built copy and o share one list.
            Builder copiedBuilder = values(o.getValues());
            return copiedBuilder;
        }
    }

}
