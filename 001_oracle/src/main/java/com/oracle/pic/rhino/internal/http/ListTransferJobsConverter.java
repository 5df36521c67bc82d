/*
 * Builds the call that lists transfer jobs in a compartment, optionally filtered by lifecycle
 * state and display name, and turns the JSON array reply into a ListTransferJobsResponse.
 * interceptRequest returns the request unchanged. fromRequest requires a compartment id, adds each
 * set filter as a query parameter and forwards an optional opc-request-id. The function from
 * fromResponse parses a list of TransferJobSummary and copies only the opc-request-id header.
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
import com.oracle.pic.rhino.model.TransferJobSummary;
import com.oracle.pic.rhino.requests.ListTransferJobsRequest;
import com.oracle.pic.rhino.responses.ListTransferJobsResponse;
import javax.ws.rs.core.GenericType;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for ListTransferJobsRequest: 
 * The HTTP path is /20171001/transferJobs.
 */
public class ListTransferJobsConverter {
    /**
     * One factory shared by every call; apply creates a new conversion function from it each time.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    public static ListTransferJobsRequest interceptRequest(ListTransferJobsRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ListTransferJobsRequest request) {
        Validate.notNull(request, "request instance is required");
        // compartmentId must be non-null and not whitespace-only. Since null is already rejected,
        // the null check below always passes and compartmentId is always in the query.
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");

        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJobs");
        if (request.getCompartmentId() != null) {
            target = target.queryParam("compartmentId", HttpUtils.attemptEncodeQueryParam(request.getCompartmentId()));
        }
        // Unset filters add nothing to the URL. The lifecycle state goes out as its getValue()
        // string.
        if (request.getLifecycleState() != null) {
            target = target.queryParam("lifecycleState", HttpUtils.attemptEncodeQueryParam(request.getLifecycleState().getValue()));
        }
        // For example, compartmentId "c1" with displayName "move" and no state gives a query of
        // just compartmentId and displayName, each encoded by attemptEncodeQueryParam.
        if (request.getDisplayName() != null) {
            target = target.queryParam("displayName", HttpUtils.attemptEncodeQueryParam(request.getDisplayName()));
        }

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // The opc-request-id header is sent only when the request carries one.
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        return ib;
    }

    public static Function<Response, ListTransferJobsResponse> fromResponse() {
        return new Function<Response, ListTransferJobsResponse>() {
            @Override
            public ListTransferJobsResponse apply(Response rawResponse) {
                // The GenericType subclass keeps the element type List<TransferJobSummary> at
                // runtime, so the parser can build typed summaries.
                Function<Response, WithHeaders<List<TransferJobSummary>>> responseFn = RESPONSE_CONVERSION_FACTORY.<List<TransferJobSummary>>create(new GenericType<List<TransferJobSummary>>() {});
                WithHeaders<List<TransferJobSummary>> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                ListTransferJobsResponse.Builder builder = ListTransferJobsResponse.builder();
                builder.items(response.getItem());
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    // Only opc-request-id is copied, using its first value. A missing header
                    // leaves the field unset.
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
