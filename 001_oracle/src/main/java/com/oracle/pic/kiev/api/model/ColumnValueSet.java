/*
 * Holds one map from column name to ColumnValue, and Jackson builds it from a JSON object with a
 * "values" property through the nested Builder. Callers either call builder(), set values and call
 * build(), or start from an existing instance with copy. equals, hashCode and toString all read
 * the map through getValues.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Map;

/**
 * Model of a set of specific column values.
 **/
@JsonDeserialize(builder = ColumnValueSet.Builder.class)
public final class ColumnValueSet {
    /**
     * Read and written under the JSON name "values"; it stays null when the builder never set it.
     */
    @JsonProperty("values")
    private final Map<String, ColumnValue> values;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A Map representing set of columns named by a column name (key) to a column value (value).
     **/
    public Map<String, ColumnValue> getValues() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ColumnValueSet)) return false;
        final ColumnValueSet other = (ColumnValueSet) o;
        final Object this$values = this.getValues();
        final Object other$values = other.getValues();
        // Null-safe comparison: two null maps count as equal, and non-null maps compare by
        // Map.equals, so entry order does not matter.
        if (this$values == null ? other$values != null : !this$values.equals(other$values))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $values = this.getValues();
        // With a null map the result is 1 * 59 + 43 = 102; otherwise it is 59 plus the map's hash.
        result = result * PRIME + ($values == null ? 43 : $values.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ColumnValueSet(values=" + this.getValues() + ")";
    }


    @ConstructorProperties({"values"})
    @Deprecated
    public ColumnValueSet(Map<String, ColumnValue> values) {
        this.values = values;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("values")
        private Map<String, ColumnValue> values;

        public Builder values(Map<String, ColumnValue> values) {
            this.values = values;
            return this;
        }

        public ColumnValueSet build() {
            ColumnValueSet instance = new ColumnValueSet(values);
            return instance;
        }

        @JsonIgnore
        public Builder copy(ColumnValueSet o) {
            // Takes o's map reference as is and returns this same builder; a null o throws
            // NullPointerException.
            Builder copiedBuilder = values(o.getValues());

            return copiedBuilder;
        }
    }
}
