/*
 * Builds and decodes the HTTP call that lists appliance export jobs. fromRequest targets
 * /20171001/applianceExportJobs, adds one query parameter for each non-null filter in the request,
 * asks for JSON and forwards the caller's opc-request-id header. The function from fromResponse
 * decodes the body as a list of ApplianceExportJobSummary. It then copies the opc-next-page and
 * opc-request-id headers into a ListApplianceExportJobsResponse. interceptRequest returns its
 * input unchanged, and the static logger and conversion factory are shared by all calls without
 * being reassigned.
 */
package com.oracle.pic.rhino.client.acp.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary;
import com.oracle.pic.rhino.client.acp.requests.ListApplianceExportJobsRequest;
import com.oracle.pic.rhino.client.acp.responses.ListApplianceExportJobsResponse;

import java.util.List;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor, converter implementation details for the ListApplianceExportJobs operation.
 */
public class ListApplianceExportJobsConverter {

    /**
     * Used only for the trace line written each time the response transformer runs.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ListApplianceExportJobsConverter.class);

    /**
     * Factory for response conversion functions.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Request interception hook; returns the request unchanged.
     */
    public static ListApplianceExportJobsRequest interceptRequest(ListApplianceExportJobsRequest request) {
    
        // The same instance is returned unchanged, so every filter the caller set reaches
        // fromRequest as is.
        return request;
    }

    /** Converter for request conversion. */
    public static WrappedInvocationBuilder fromRequest(RestClient client, ListApplianceExportJobsRequest request) {
        // Only the request object itself is required; every filter below is optional and may be
        // null.
        Validate.notNull(request, "request instance is required");
    
        // Gives /20171001/applianceExportJobs with no path parameter, so jobs are narrowed only by
        // the query parameters added next.
        WrappedWebTarget target = client
            .getBaseTarget()
                .path("/20171001")
                    .path("applianceExportJobs");
    

        // A null filter is skipped entirely rather than sent as an empty value. For example, a
        // request with only displayName set yields a single displayName parameter. The lifecycle
        // state is sent as the string from getValue().
        if (request.getLifecycleState() != null) {
            // Each queryParam result is stored back into target, so the later parameters and
            // request() build on the accumulated target.
            target = target.queryParam(
                    "lifecycleState", HttpUtils.attemptEncodeQueryParam(request.getLifecycleState().getValue()));
        }
        
        if (request.getLifecycleStateDetails() != null) {
            target = target.queryParam(
                    "lifecycleStateDetails", HttpUtils.attemptEncodeQueryParam(request.getLifecycleStateDetails()));
        }
        
        if (request.getDisplayName() != null) {
            target = target.queryParam(
                    "displayName", HttpUtils.attemptEncodeQueryParam(request.getDisplayName()));
        }
        
        // Sent only when set; leaving it null omits the parameter instead of sending any default
        // value.
        if (request.getFilterByPendingIdentityInitialization() != null) {
            target = target.queryParam(
                    "filterByPendingIdentityInitialization", HttpUtils.attemptEncodeQueryParam(request.getFilterByPendingIdentityInitialization()));
        }
        

        
        // All query parameters have to be added before this point, because the steps after it work
        // on the returned builder, not on target.
        WrappedInvocationBuilder ib = target.request();
    
        ib.accept("application/json");
        
        // The caller's opc-request-id is forwarded only when it is non-null; no id is generated
        // here.
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        

        return ib;
    
    }


    /**
     * Converter for response conversion.
     */
    public static Function<Response, ListApplianceExportJobsResponse> fromResponse() {
        Function<Response, ListApplianceExportJobsResponse> transformer = new Function<Response, ListApplianceExportJobsResponse>() {
            @Override
            public ListApplianceExportJobsResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ListApplianceExportJobsResponse");
            
                // A GenericType subclass is needed because a plain class literal cannot carry the
                // List element type. The anonymous subclass keeps List<ApplianceExportJobSummary>
                // available at runtime for decoding.
                Function<Response, WithHeaders<List<ApplianceExportJobSummary>>> responseFn =
                    RESPONSE_CONVERSION_FACTORY.<List<ApplianceExportJobSummary>>create(new GenericType<List<ApplianceExportJobSummary>>() {});
    
                WithHeaders<List<ApplianceExportJobSummary>> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
    
                ListApplianceExportJobsResponse.Builder builder = ListApplianceExportJobsResponse.builder();
                // The decoded list becomes the items of the wrapper as is.
                builder.items(response.getItem());

                // opc-next-page is copied only when present and only its first value is used; when
                // it is absent, opcNextPage stays unset.
                Optional<List<String>> opcNextPageHeader = HeaderUtils.get(headers, "opc-next-page");
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(HeaderUtils.toValue("opc-next-page", opcNextPageHeader.get().get(0), String.class));
                }

                // opc-request-id is read the same way: first value only, and skipped when missing.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }

    
                ListApplianceExportJobsResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
