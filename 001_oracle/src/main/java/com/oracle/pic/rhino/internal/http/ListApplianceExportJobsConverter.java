/*
 * Builds the call that lists appliance export jobs in a compartment, with optional filters and
 * paging, and turns the JSON array reply into a ListApplianceExportJobsResponse. interceptRequest
 * returns the request unchanged. fromRequest requires a compartment id, adds one query parameter
 * for each field that is set, and forwards an optional opc-request-id. The function from
 * fromResponse parses the body as a list of ApplianceExportJobSummary and copies only the
 * opc-request-id header.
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
import com.oracle.pic.rhino.model.ApplianceExportJobSummary;
import com.oracle.pic.rhino.requests.ListApplianceExportJobsRequest;
import com.oracle.pic.rhino.responses.ListApplianceExportJobsResponse;
import javax.ws.rs.core.GenericType;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for ListApplianceExportJobsRequest: 
 * The HTTP path is /20171001/applianceExportJobs.
 */
public class ListApplianceExportJobsConverter {
    /**
     * One factory shared by all calls; each apply creates a new conversion function from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    public static ListApplianceExportJobsRequest interceptRequest(ListApplianceExportJobsRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ListApplianceExportJobsRequest request) {
        Validate.notNull(request, "request instance is required");
        // compartmentId is the only required field. notBlank already rejects null, so the null
        // check below always passes and compartmentId always appears in the query string.
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");

        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("applianceExportJobs");
        if (request.getCompartmentId() != null) {
            target = target.queryParam("compartmentId", HttpUtils.attemptEncodeQueryParam(request.getCompartmentId()));
        }
        // A null filter is left out of the URL entirely rather than sent empty. The lifecycle
        // state is sent as its getValue() string, not as the object.
        if (request.getLifecycleState() != null) {
            target = target.queryParam("lifecycleState", HttpUtils.attemptEncodeQueryParam(request.getLifecycleState().getValue()));
        }
        if (request.getDisplayName() != null) {
            target = target.queryParam("displayName", HttpUtils.attemptEncodeQueryParam(request.getDisplayName()));
        }
        // limit and page are forwarded as the caller gave them. For example, limit 10 and page
        // "p2" add limit=10 and page=p2 next to compartmentId.
        if (request.getLimit() != null) {
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }
        if (request.getPage() != null) {
            target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(request.getPage()));
        }

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // The opc-request-id header is set only when the caller provided one.
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        return ib;
    }

    public static Function<Response, ListApplianceExportJobsResponse> fromResponse() {
        return new Function<Response, ListApplianceExportJobsResponse>() {
            @Override
            public ListApplianceExportJobsResponse apply(Response rawResponse) {
                // The anonymous GenericType subclass keeps the List<ApplianceExportJobSummary>
                // element type at runtime, which a plain class literal cannot carry.
                Function<Response, WithHeaders<List<ApplianceExportJobSummary>>> responseFn = RESPONSE_CONVERSION_FACTORY.<List<ApplianceExportJobSummary>>create(new GenericType<List<ApplianceExportJobSummary>>() {});
                WithHeaders<List<ApplianceExportJobSummary>> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                ListApplianceExportJobsResponse.Builder builder = ListApplianceExportJobsResponse.builder();
                builder.items(response.getItem());
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                // Only opc-request-id is read from this reply, and only its first value. If the
                // header is missing, the field stays unset.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
