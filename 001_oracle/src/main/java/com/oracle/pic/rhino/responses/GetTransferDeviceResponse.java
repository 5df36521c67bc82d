/*
 * Holds one disk with its request id and etag, filled through the Lombok builder, with no setters.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.TransferDevice;

/**
 * One disk.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class GetTransferDeviceResponse {
    private String opcRequestId;
    private String etag;
    private TransferDevice transferDevice;
}
