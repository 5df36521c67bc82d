/*
 * Reply to a disk update carrying request id, etag and the updated device, all set through the
 * generated builder.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.TransferDevice;

/**
 * The changed disk.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class UpdateTransferDeviceResponse {
    private String opcRequestId;
    private String etag;
    private TransferDevice transferDevice;
}
