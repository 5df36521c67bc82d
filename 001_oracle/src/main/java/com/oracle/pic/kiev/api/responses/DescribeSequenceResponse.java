/*
 * Carries the SequenceDescription returned when a sequence is described, with opcRequestId. It
 * exposes getters only and is built through its builder.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.SequenceDescription;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Package-private constructor; code in other packages builds instances through the builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class DescribeSequenceResponse {
    private String opcRequestId;
    private SequenceDescription sequenceDescription;

    public static class Builder {
        /**
         * Fills both builder fields from o and returns this, so one field can be swapped before
         * build(); null o throws NullPointerException.
         */
        public Builder copy(DescribeSequenceResponse o) {
            opcRequestId(o.getOpcRequestId());
            sequenceDescription(o.getSequenceDescription());

            return this;
        }
    }
}
