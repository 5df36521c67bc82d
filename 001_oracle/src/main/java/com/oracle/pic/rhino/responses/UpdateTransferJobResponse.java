/*
 * Reply to a job update with its request id, etag and the job, filled only through the builder.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.TransferJob;

/**
 * The changed job.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class UpdateTransferJobResponse {
    private String opcRequestId;
    private String etag;
    private TransferJob transferJob;
}
