/*
 * Builds the HTTP call that lists transfer appliance usage, optionally filtered by tenant, and
 * maps the JSON reply to a typed response. interceptRequest returns the request unchanged.
 * fromRequest targets the fixed path /20171001/transferAppliance/usage and adds tenantId as a
 * query parameter when it is set. The function from fromResponse deserializes
 * MultipleTransferApplianceObjects and copies the opc-request-id and etag headers when they are
 * present.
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
import com.oracle.pic.rhino.client.acp.model.MultipleTransferApplianceObjects;
import com.oracle.pic.rhino.client.acp.requests.ListTransferApplianceUsageRequest;
import com.oracle.pic.rhino.client.acp.responses.ListTransferApplianceUsageResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for ListTransferApplianceUsageRequest: 
 * The HTTP path is /20171001/transferAppliance/usage.
 */
public class ListTransferApplianceUsageConverter {
    /**
     * Shared static factory; every apply builds a new MultipleTransferApplianceObjects conversion
     * function from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Pass-through hook that returns its input as is.
     */
    public static ListTransferApplianceUsageRequest interceptRequest(ListTransferApplianceUsageRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ListTransferApplianceUsageRequest request) {
        // Only a non-null request is required; there is no path variable to validate.
        Validate.notNull(request, "request instance is required");

        // The target is always base plus /20171001/transferAppliance/usage.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferAppliance")
                .path("usage");
        // The filter is optional: tenantId "t1" adds ?tenantId=t1, while null adds no query
        // parameter.
        if (request.getTenantId() != null) {
            target = target.queryParam("tenantId", HttpUtils.attemptEncodeQueryParam(request.getTenantId()));
        }

        // Requests JSON only; no request id header is sent for this call.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    /**
     * Returns a new function per call that reads nothing but the raw response.
     */
    public static Function<Response, ListTransferApplianceUsageResponse> fromResponse() {
        return new Function<Response, ListTransferApplianceUsageResponse>() {
            @Override
            public ListTransferApplianceUsageResponse apply(Response rawResponse) {
                // Deserializes the usage body and keeps the headers with it.
                Function<Response, WithHeaders<MultipleTransferApplianceObjects>> responseFn = RESPONSE_CONVERSION_FACTORY.create(MultipleTransferApplianceObjects.class);
                WithHeaders<MultipleTransferApplianceObjects> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                ListTransferApplianceUsageResponse.Builder builder = ListTransferApplianceUsageResponse.builder();
                builder.multipleTransferApplianceObjects(response.getItem());
                // When present, the header's first value becomes opcRequestId; when absent, the
                // field stays unset.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                // The etag is copied via eTag only if present, first value only.
                Optional<List<String>> etagHeader = HeaderUtils.get(headers, "etag");
                if (etagHeader.isPresent()) {
                    builder.eTag(HeaderUtils.toValue("etag", etagHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
