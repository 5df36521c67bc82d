/*
 * Builds the HTTP call that lists transfer appliance purchases, optionally filtered by tenant, and
 * maps the JSON reply to a typed response. interceptRequest passes the request through.
 * fromRequest needs only a non-null request; its fixed path is
 * /20171001/transferAppliance/purchases and tenantId is an optional query parameter. The function
 * from fromResponse deserializes MultipleTransferAppliancePurchaseObjects and copies the
 * opc-request-id and etag headers when they are present.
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
import com.oracle.pic.rhino.client.acp.model.MultipleTransferAppliancePurchaseObjects;
import com.oracle.pic.rhino.client.acp.requests.ListTransferAppliancePurchasesRequest;
import com.oracle.pic.rhino.client.acp.responses.ListTransferAppliancePurchasesResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for ListTransferAppliancePurchasesRequest: 
 * The HTTP path is /20171001/transferAppliance/purchases.
 */
public class ListTransferAppliancePurchasesConverter {
    /**
     * Static factory used by all returned response functions to build a
     * MultipleTransferAppliancePurchaseObjects conversion function on each apply.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the same request object, unchanged.
     */
    public static ListTransferAppliancePurchasesRequest interceptRequest(ListTransferAppliancePurchasesRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ListTransferAppliancePurchasesRequest request) {
        // Only the request itself is checked. No field is required, because the path has no
        // variable segment.
        Validate.notNull(request, "request instance is required");

        // The path is fixed: base plus /20171001/transferAppliance/purchases.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferAppliance")
                .path("purchases");
        // tenantId becomes a query parameter only when non-null. For "t1" the URL gains
        // ?tenantId=t1; for null, the list is requested without a tenant filter parameter.
        if (request.getTenantId() != null) {
            target = target.queryParam("tenantId", HttpUtils.attemptEncodeQueryParam(request.getTenantId()));
        }

        // Only the Accept header is set; no request id header is sent.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    /**
     * Each call gives a new function whose output depends solely on the raw response.
     */
    public static Function<Response, ListTransferAppliancePurchasesResponse> fromResponse() {
        return new Function<Response, ListTransferAppliancePurchasesResponse>() {
            @Override
            public ListTransferAppliancePurchasesResponse apply(Response rawResponse) {
                // Yields the purchase list body along with the response headers.
                Function<Response, WithHeaders<MultipleTransferAppliancePurchaseObjects>> responseFn = RESPONSE_CONVERSION_FACTORY.create(MultipleTransferAppliancePurchaseObjects.class);
                WithHeaders<MultipleTransferAppliancePurchaseObjects> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                ListTransferAppliancePurchasesResponse.Builder builder = ListTransferAppliancePurchasesResponse.builder();
                builder.multipleTransferAppliancePurchaseObjects(response.getItem());
                // opcRequestId is left unset when the header is absent; otherwise the first value
                // is used.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                // The etag is set through eTag only if the header is present, taking its first
                // value.
                Optional<List<String>> etagHeader = HeaderUtils.get(headers, "etag");
                if (etagHeader.isPresent()) {
                    builder.eTag(HeaderUtils.toValue("etag", etagHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
