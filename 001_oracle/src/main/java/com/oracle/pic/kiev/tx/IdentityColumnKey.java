/*
 * Immutable value naming an identity column by bucket name, bucket ID and column name.
 */
package com.oracle.pic.kiev.tx;

import lombok.Value;

@Value
public class IdentityColumnKey{
    private final String bucketName;
    private final Long bucketID;
    private final String identityColumnName;
}
