/*
 * Builds the call that lists the transfer devices of one job, optionally filtered by lifecycle
 * state and display name, and maps the reply to a ListTransferDevicesResponse. interceptRequest
 * returns the request unchanged. fromRequest puts the job id in the path and the filters in the
 * query. The function from fromResponse parses the body as one MultipleTransferDevices object and
 * copies the opc-request-id header when it is present.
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
import com.oracle.pic.rhino.model.MultipleTransferDevices;
import com.oracle.pic.rhino.requests.ListTransferDevicesRequest;
import com.oracle.pic.rhino.responses.ListTransferDevicesResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for ListTransferDevicesRequest: 
 * The HTTP path is /20171001/transferJobs/{id}/transferDevices.
 */
public class ListTransferDevicesConverter {
    /**
     * Shared across all calls of this class; each apply creates its conversion function from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    public static ListTransferDevicesRequest interceptRequest(ListTransferDevicesRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ListTransferDevicesRequest request) {
        Validate.notNull(request, "request instance is required");
        // The job id is required because it is a path segment; a null or whitespace-only value
        // throws before the URL is built.
        Validate.notBlank(request.getId(), "id must not be blank");

        // Example: id "job1" gives /20171001/transferJobs/job1/transferDevices, with the id
        // escaped as a single segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJobs")
                .path(HttpUtils.encodePathSegment(request.getId()))
                .path("transferDevices");
        // Filters that are null are omitted. The lifecycle state is sent as its getValue() string.
        if (request.getLifecycleState() != null) {
            target = target.queryParam("lifecycleState", HttpUtils.attemptEncodeQueryParam(request.getLifecycleState().getValue()));
        }
        if (request.getDisplayName() != null) {
            target = target.queryParam("displayName", HttpUtils.attemptEncodeQueryParam(request.getDisplayName()));
        }

        // Only Accept is set; no headers are copied from the request.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, ListTransferDevicesResponse> fromResponse() {
        return new Function<Response, ListTransferDevicesResponse>() {
            @Override
            public ListTransferDevicesResponse apply(Response rawResponse) {
                // The body is parsed as one MultipleTransferDevices object, not as a list, and is
                // stored in the multipleTransferDevices field.
                Function<Response, WithHeaders<MultipleTransferDevices>> responseFn = RESPONSE_CONVERSION_FACTORY.create(MultipleTransferDevices.class);
                WithHeaders<MultipleTransferDevices> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                ListTransferDevicesResponse.Builder builder = ListTransferDevicesResponse.builder();
                builder.multipleTransferDevices(response.getItem());
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                // The first value of opc-request-id is kept when the header exists; otherwise the
                // field stays unset.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
