/*
 * Reply to a disk listing: the request id plus the device wrapper, filled by the builder and read
 * through getters.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.MultipleTransferDevices;

/**
 * The disks of a job.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class ListTransferDevicesResponse {
    private String opcRequestId;
    private MultipleTransferDevices multipleTransferDevices;
}
