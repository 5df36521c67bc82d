/*
 * Prepares the request that deletes an appliance export job and converts the reply into a
 * DeleteApplianceExportJobResponse. fromRequest validates the job id, encodes it under the
 * applianceExportJobs path, and forwards the optional if-match and opc-request-id headers.
 * fromResponse yields a function that reads no body and copies only the opc-request-id header
 * back. The static factory is the only state these methods share.
 */
package com.oracle.pic.rhino.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.requests.DeleteApplianceExportJobRequest;
import com.oracle.pic.rhino.responses.DeleteApplianceExportJobResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for DeleteApplianceExportJobRequest: 
 * The HTTP path is /20171001/applianceExportJobs/{applianceExportJobId}.
 */
public class DeleteApplianceExportJobConverter {
    /**
     * Shared by every converter function returned from fromResponse.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Identity hook: the argument is handed back untouched.
     */
    public static DeleteApplianceExportJobRequest interceptRequest(DeleteApplianceExportJobRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, DeleteApplianceExportJobRequest request) {
        Validate.notNull(request, "request instance is required");
        // Rejects a null id with NullPointerException and an empty or blank id with
        // IllegalArgumentException.
        Validate.notBlank(request.getApplianceExportJobId(), "applianceExportJobId must not be blank");

        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("applianceExportJobs")
                .path(HttpUtils.encodePathSegment(request.getApplianceExportJobId()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Each optional header is attached only when its value is non-null, so leaving if-match
        // unset sends the request without it.
        if (request.getIfMatch() != null) {
            ib.header("if-match", request.getIfMatch());
        }
        // The caller's opc-request-id, when set, goes out as a request header; the function from
        // fromResponse reads the header of the same name from the reply.
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        return ib;
    }

    public static Function<Response, DeleteApplianceExportJobResponse> fromResponse() {
        return new Function<Response, DeleteApplianceExportJobResponse>() {
            @Override
            public DeleteApplianceExportJobResponse apply(Response rawResponse) {
                // The no-argument create gives a converter typed WithHeaders<Void>, so only the
                // headers of the reply are used.
                Function<Response, WithHeaders<Void>> responseFn = RESPONSE_CONVERSION_FACTORY.create();
                WithHeaders<Void> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                DeleteApplianceExportJobResponse.Builder builder = DeleteApplianceExportJobResponse.builder();
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    // Only the first value of a repeated header is kept; if the header is missing,
                    // opcRequestId stays unset.
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
