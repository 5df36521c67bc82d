package com.oracle.pic.kiev.mapping.token;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Date;

import lombok.Value;

/**
 * Token key information for use in pagination token serialization entity.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = TokenKeyData.Builder.class)
public final class TokenKeyData {

    //version of the token format that interprets this key
    private final long formatVersion;

    //creation time
    private final Date created;

    //serialization and deserialization time bounds
    private final Date serializeFrom;
    /**
     * Keys are still kept in storage ten key life spans after this time.
     */
    private final Date deserializeUntil;

    //debugging info
    private final String comment;

    /**
     * Raw key material, read by the TokenFormat named in formatVersion.
     */
    private final byte[] key;

    /**
     * Lombok fills in this builder, and the annotation lets Jackson use its unprefixed setters.
     */
    @JsonPOJOBuilder(withPrefix = "") //unprefixed Lombok builder setters
    public static final class Builder {

    }

}
