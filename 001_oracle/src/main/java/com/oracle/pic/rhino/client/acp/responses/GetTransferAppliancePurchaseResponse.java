/*
 * Holds the request id, the eTag and one appliance purchase object, filled through the Lombok
 * builder and read by getters.
 */
package com.oracle.pic.rhino.client.acp.responses;
import com.oracle.pic.rhino.client.acp.model.TransferAppliancePurchase;

/**
 * One appliance purchase.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class GetTransferAppliancePurchaseResponse {
    private String opcRequestId;
    private String eTag;
    private TransferAppliancePurchase transferAppliancePurchase;
}
