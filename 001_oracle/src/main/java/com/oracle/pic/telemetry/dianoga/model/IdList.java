/*
 * Carries a list of IDs plus a nextToken string as an immutable JSON value, built and deserialized
 * through its Lombok builder.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.validation.Valid;

import lombok.Data;

/**
 * Simple container for list of IDs
 */
@Data
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = IdList.Builder.class)
public final class IdList {
    @JsonProperty("ids")
    @Valid
    private final List<String> ids;
    @JsonProperty("nextToken")
    @Valid
    private final String nextToken;

    @ConstructorProperties({"ids", "nextToken"})
    public IdList(List<String> ids, String nextToken) {
        this.ids = ids;
        this.nextToken = nextToken;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Marked ignored because, with an empty builder prefix, Jackson would treat any
         * one-argument method as a property and could read a "copy" key. The new builder receives
         * the same list reference as the original.
         */
        @JsonIgnore
        public Builder copy(IdList o) {
            return ids(o.getIds())
                    .nextToken(o.getNextToken());
        }

    }
}
