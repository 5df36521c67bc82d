/*
 * Unchecked argument error signalling that a resource's metadata count went past a limit, which
 * the message reports.
 */
package com.oracle.pic.rhino.common.metadata.exceptions;

public class MaxMetadataCountExceeded extends IllegalArgumentException {
    public MaxMetadataCountExceeded(String resourceId, int maxAllowedCnt) {
        super(String.format("For %s, metadata count exceeded limit. Max allowed metadata count is %d", resourceId, maxAllowedCnt));
    }
}
