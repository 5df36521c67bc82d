/*
 * Response pairing a request ID with a KievJobStatus. Builder.copy sets both builder fields from
 * another response and returns the builder; the status object is passed by reference, so the copy
 * shares it with the original.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.KievJobStatus;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Package-private constructor; code in other packages builds instances through the builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class GetJobStatusResponse {
    private String opcRequestId;
    private KievJobStatus kievJobStatus;

    public static class Builder {
        public Builder copy(GetJobStatusResponse o) {
            opcRequestId(o.getOpcRequestId());
            kievJobStatus(o.getKievJobStatus());

            return this;
        }
    }
}
