/*
 * Maps a pagination token key to a bucket row, with keyId as the hash key and the key data stored
 * as a JSON column. The two validity checks compare the key's time bounds against the current
 * clock, so a key's status changes over time without any write.
 */
package com.oracle.pic.kiev.mapping.token;

import com.oracle.pic.kiev.mapping.annotations.Column;
import com.oracle.pic.kiev.mapping.annotations.ColumnType;
import com.oracle.pic.kiev.mapping.annotations.HashKey;
import com.oracle.pic.kiev.mapping.annotations.KievEntity;

import java.time.Instant;

import lombok.Value;

/**
 * Wrapper for TokenKeyData that includes the immutable primary key components
 * used for key management in hash buckets.
 */
@KievEntity(builderClass = TokenKeyDO.Builder.class, builderPrefix = "")
@Value
@lombok.Builder(builderClassName = "Builder")
public final class TokenKeyDO {

    public static final long KEY_DATA_VERSION = 1;
    
    @HashKey
    @Column(type = ColumnType.LONG)
    private final Long keyId;

    @Column(type = ColumnType.LONG)
    private final Long keyDataVersion;

    @Column(type = ColumnType.JSON_CLOB)
    private final TokenKeyData data;

    /**
     * Strict comparison: at the exact deserializeUntil instant, and afterwards, the key is no
     * longer valid.
     */
    boolean validForDeserialization() {
        return this.data.getDeserializeUntil().toInstant().isAfter(Instant.now());
    }

    /**
     * Strict comparison: a key whose serializeFrom is now or in the future is not yet valid for
     * serialization.
     */
    boolean validForSerialization() {
        return this.data.getSerializeFrom().toInstant().isBefore(Instant.now());
    }

}
