/*
 * Holds the request id and the property value as a plain string, filled through the Lombok
 * builder.
 */
package com.oracle.pic.rhino.client.acp.responses;

/**
 * The tenancy's value of a property.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class GetPropertyOverrideResponse {
    private String opcRequestId;
    private String value;
}
