/*
 * Reply to a single transfer job read, whose fields are set only through the builder and read
 * through getters.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.TransferJob;

/**
 * One job.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class GetTransferJobResponse {
    private String opcRequestId;
    private String etag;
    private TransferJob transferJob;
}
