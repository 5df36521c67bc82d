package com.oracle.pic.kiev.mapping;

/*
 * This class is just a simple class to hold the hash, range key for a Bucket
 */

public class HashRangeKey<H, R> {

    /**
     * Both keys are kept exactly as given, and neither is checked for null.
     */
    private final H hashKey;
    private final R rangeKey;

    public HashRangeKey(H hashKey, R rangeKey) {
        this.hashKey = hashKey;
        this.rangeKey = rangeKey;
    }

    public H hashKey() {
        return hashKey;
    }

    public R rangeKey() {
        return rangeKey;
    }

}
