/*
 * Carries the BucketDescription returned when a bucket is described, with opcRequestId. It has no
 * setters, so values are fixed when it is built.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.BucketDescription;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Package-private constructor; code in other packages builds instances through the builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class DescribeBucketResponse {
    private String opcRequestId;
    private BucketDescription bucketDescription;

    public static class Builder {
        /**
         * Copies opcRequestId and bucketDescription from o so one can be replaced before build();
         * a null o throws NullPointerException.
         */
        public Builder copy(DescribeBucketResponse o) {
            opcRequestId(o.getOpcRequestId());
            bucketDescription(o.getBucketDescription());

            return this;
        }
    }
}
