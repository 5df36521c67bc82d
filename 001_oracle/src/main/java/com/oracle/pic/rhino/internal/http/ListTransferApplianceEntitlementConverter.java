/*
 * Builds the call that lists transfer appliance entitlements in a compartment, optionally narrowed
 * by id and display name, and turns the JSON array reply into a
 * ListTransferApplianceEntitlementResponse. interceptRequest returns the request unchanged.
 * fromRequest requires a compartment id, adds each set filter as a query parameter, and forwards
 * an optional opc-request-id. The function from fromResponse parses a list of
 * TransferApplianceEntitlementSummary and copies only the opc-request-id header.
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
import com.oracle.pic.rhino.model.TransferApplianceEntitlementSummary;
import com.oracle.pic.rhino.requests.ListTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.responses.ListTransferApplianceEntitlementResponse;
import javax.ws.rs.core.GenericType;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for ListTransferApplianceEntitlementRequest: 
 * The HTTP path is /20171001/transferApplianceEntitlement.
 */
public class ListTransferApplianceEntitlementConverter {
    /**
     * One factory for the class; a new conversion function is made from it on every apply.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    public static ListTransferApplianceEntitlementRequest interceptRequest(ListTransferApplianceEntitlementRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ListTransferApplianceEntitlementRequest request) {
        Validate.notNull(request, "request instance is required");
        // Only compartmentId is mandatory. Because notBlank rejects null, the null check below
        // always passes and compartmentId is always sent.
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");

        // The path has no id segment; an id, if given, travels as a query parameter instead.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferApplianceEntitlement");
        if (request.getCompartmentId() != null) {
            target = target.queryParam("compartmentId", HttpUtils.attemptEncodeQueryParam(request.getCompartmentId()));
        }
        // The id filter is optional, unlike on the single-entitlement lookup path. A null id is
        // left out of the query, and a non-null one is added even if it is empty.
        if (request.getId() != null) {
            target = target.queryParam("id", HttpUtils.attemptEncodeQueryParam(request.getId()));
        }
        // For example, compartmentId "c1" with displayName "x" and no id yields only compartmentId
        // and displayName in the query string.
        if (request.getDisplayName() != null) {
            target = target.queryParam("displayName", HttpUtils.attemptEncodeQueryParam(request.getDisplayName()));
        }

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // The request id header is added only when the caller set a value.
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        return ib;
    }

    public static Function<Response, ListTransferApplianceEntitlementResponse> fromResponse() {
        return new Function<Response, ListTransferApplianceEntitlementResponse>() {
            @Override
            public ListTransferApplianceEntitlementResponse apply(Response rawResponse) {
                // The GenericType subclass preserves the List<TransferApplianceEntitlementSummary>
                // element type at runtime, which the parser needs to build typed elements.
                Function<Response, WithHeaders<List<TransferApplianceEntitlementSummary>>> responseFn = RESPONSE_CONVERSION_FACTORY.<List<TransferApplianceEntitlementSummary>>create(new GenericType<List<TransferApplianceEntitlementSummary>>() {});
                WithHeaders<List<TransferApplianceEntitlementSummary>> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                ListTransferApplianceEntitlementResponse.Builder builder = ListTransferApplianceEntitlementResponse.builder();
                builder.items(response.getItem());
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                // Only opc-request-id is read from the reply, using its first value. If it is
                // absent, the field stays unset.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
