/*
 * Holds the created job with its request id and etag; Lombok builds, reads and prints it.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.TransferJob;

/**
 * The created job.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class CreateTransferJobResponse {
    private String opcRequestId;
    private String etag;
    private TransferJob transferJob;
}
