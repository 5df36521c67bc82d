/*
 * Builds the HTTP call that reads the billing status for one tenant, and maps the JSON reply to a
 * GetBillingStatusResponse. interceptRequest returns the request unchanged. fromRequest requires a
 * non-blank tenantId and places it as the last path segment. Unlike the metrics converters, it
 * sends no opc-request-id header. The function from fromResponse deserializes a BillingStatus and
 * copies both the opc-request-id and etag headers when they are present.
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
import com.oracle.pic.rhino.client.acp.model.BillingStatus;
import com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest;
import com.oracle.pic.rhino.client.acp.responses.GetBillingStatusResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for GetBillingStatusRequest: 
 * The HTTP path is /20171001/transferAppliance/entitlements/billingStatus/{tenantId}.
 */
public class GetBillingStatusConverter {
    /**
     * Static and shared by all functions that fromResponse returns; each apply creates a new
     * conversion function for BillingStatus from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Pass-through hook: the same request object comes back unmodified.
     */
    public static GetBillingStatusRequest interceptRequest(GetBillingStatusRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, GetBillingStatusRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null tenantId throws NullPointerException, and an empty or whitespace-only one throws
        // IllegalArgumentException, before any target is built.
        Validate.notBlank(request.getTenantId(), "tenantId must not be blank");

        // For tenantId "t1" the target becomes base plus
        // /20171001/transferAppliance/entitlements/billingStatus/t1. The encoded tenantId always
        // forms the final segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferAppliance")
                .path("entitlements")
                .path("billingStatus")
                .path(HttpUtils.encodePathSegment(request.getTenantId()));

        // Only the Accept header is set here. The request carries no caller-supplied headers.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    /**
     * Returns a new function per call; it depends only on the raw response passed to apply.
     */
    public static Function<Response, GetBillingStatusResponse> fromResponse() {
        return new Function<Response, GetBillingStatusResponse>() {
            @Override
            public GetBillingStatusResponse apply(Response rawResponse) {
                // Produces the BillingStatus body together with the response headers.
                Function<Response, WithHeaders<BillingStatus>> responseFn = RESPONSE_CONVERSION_FACTORY.create(BillingStatus.class);
                WithHeaders<BillingStatus> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                GetBillingStatusResponse.Builder builder = GetBillingStatusResponse.builder();
                builder.billingStatus(response.getItem());
                // When the header is absent, the builder's opcRequestId stays unset; otherwise the
                // first value is used.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                // etag is handled the same way: it is copied only if present, taking the first
                // value, and is stored through the builder's eTag setter.
                Optional<List<String>> etagHeader = HeaderUtils.get(headers, "etag");
                if (etagHeader.isPresent()) {
                    builder.eTag(HeaderUtils.toValue("etag", etagHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
