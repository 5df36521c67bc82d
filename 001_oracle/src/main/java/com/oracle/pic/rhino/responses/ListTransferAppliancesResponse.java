/*
 * Reply to an appliance listing: the request id and the appliance wrapper, set once through the
 * builder and then only read.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.MultipleTransferAppliances;

/**
 * The appliances of a job.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class ListTransferAppliancesResponse {
    private String opcRequestId;
    private MultipleTransferAppliances multipleTransferAppliances;
}
