/*
 * Value object for one row of a RecordDao table; Lombok makes it immutable and rejects a null name
 * or data.
 */
package com.oracle.pic.kiev.db;

import lombok.NonNull;
import lombok.Value;

/**
 * A named record as stored by {@link RecordDao}: its data and the version used for optimistic
 * locking.
 */
@Value
public class RecordDO {
    @NonNull
    private final String name;
    @NonNull
    private final String data;
    private final long version;
}
