/*
 * Holds the request id, the eTag and the billing status object covering many tenancies, filled
 * through the Lombok builder.
 */
package com.oracle.pic.rhino.client.acp.responses;
import com.oracle.pic.rhino.client.acp.model.MultipleBillingStatus;

/**
 * Billing status of all tenancies.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class ListBillingStatusResponse {
    private String opcRequestId;
    private String eTag;
    private MultipleBillingStatus multipleBillingStatus;
}
