/*
 * Holds the created disk as a NewTransferDevice, with request id and etag, filled through the
 * Lombok builder.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.NewTransferDevice;

/**
 * The created disk, with its passphrase.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class CreateTransferDeviceResponse {
    private String opcRequestId;
    private String etag;
    private NewTransferDevice newTransferDevice;
}
