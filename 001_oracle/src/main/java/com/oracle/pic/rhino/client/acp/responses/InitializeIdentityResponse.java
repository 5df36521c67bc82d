/*
 * Holds the request id and the user details returned for an export job, filled through the Lombok
 * builder.
 */
package com.oracle.pic.rhino.client.acp.responses;
import com.oracle.pic.rhino.client.acp.model.ExportUserDetails;

/**
 * The user created for an export job.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class InitializeIdentityResponse {
    private String opcRequestId;
    private ExportUserDetails exportUserDetails;
}
