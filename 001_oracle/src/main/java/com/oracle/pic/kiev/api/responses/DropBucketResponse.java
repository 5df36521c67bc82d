/*
 * Carries the DataStore returned after a bucket is dropped, with opcRequestId. Its fields have
 * getters only.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.DataStore;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Package-private constructor; code in other packages builds instances through the builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class DropBucketResponse {
    private String opcRequestId;
    private DataStore dataStore;

    public static class Builder {
        /**
         * Takes both fields from o and returns this for chaining; a later setter overrides one,
         * and null o throws NullPointerException.
         */
        public Builder copy(DropBucketResponse o) {
            opcRequestId(o.getOpcRequestId());
            dataStore(o.getDataStore());

            return this;
        }
    }
}
