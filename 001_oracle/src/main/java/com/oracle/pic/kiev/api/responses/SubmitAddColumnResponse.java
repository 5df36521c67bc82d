/*
 * Holds a request id and a KievJobStatus, created through the Lombok Builder because the all-args
 * constructor is package-private.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.KievJobStatus;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Response will return job status.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class SubmitAddColumnResponse {
    private String opcRequestId;
    private KievJobStatus kievJobStatus;

    public static class Builder {
        /**
         * Copies both fields from o and returns this. The KievJobStatus object is shared with o,
         * and a null o throws NullPointerException.
         */
        public Builder copy(SubmitAddColumnResponse o) {
            opcRequestId(o.getOpcRequestId());
            kievJobStatus(o.getKievJobStatus());
            return this;
        }
    }

}
