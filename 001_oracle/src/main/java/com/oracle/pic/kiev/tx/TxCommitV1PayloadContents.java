/*
 * Holds the key and value columns of one commit work item; either list may be null.
 */
package com.oracle.pic.kiev.tx;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class TxCommitV1PayloadContents {
    private final List<MutationLogColumnValue> keys;
    private final List<MutationLogColumnValue> values;
}
