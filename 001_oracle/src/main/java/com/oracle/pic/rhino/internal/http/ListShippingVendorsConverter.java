/*
 * Builds the call that lists shipping vendors and reads its reply. fromRequest uses no request
 * fields: after a null check it sets only the Accept header on a fixed path. interceptRequest
 * returns the request unchanged. The reply body is parsed as a single ShippingVendors object
 * rather than as a list, and opc-request-id is the only header copied.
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
import com.oracle.pic.rhino.model.ShippingVendors;
import com.oracle.pic.rhino.requests.ListShippingVendorsRequest;
import com.oracle.pic.rhino.responses.ListShippingVendorsResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for ListShippingVendorsRequest: 
 * The HTTP path is /20171001/shippingVendors.
 */
public class ListShippingVendorsConverter {
    /**
     * Shared by every call of this class; apply creates its conversion function from it each time.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    public static ListShippingVendorsRequest interceptRequest(ListShippingVendorsRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ListShippingVendorsRequest request) {
        // This null check is the only validation, because the request supplies no path segments,
        // query parameters or headers.
        Validate.notNull(request, "request instance is required");

        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("shippingVendors");

        // Accept is the only header; nothing is read from the request here.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, ListShippingVendorsResponse> fromResponse() {
        return new Function<Response, ListShippingVendorsResponse>() {
            @Override
            public ListShippingVendorsResponse apply(Response rawResponse) {
                // The body becomes one ShippingVendors object, stored in the builder's
                // shippingVendors field rather than in items.
                Function<Response, WithHeaders<ShippingVendors>> responseFn = RESPONSE_CONVERSION_FACTORY.create(ShippingVendors.class);
                WithHeaders<ShippingVendors> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                ListShippingVendorsResponse.Builder builder = ListShippingVendorsResponse.builder();
                builder.shippingVendors(response.getItem());
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                // The request id is copied when the header is present, using its first value;
                // otherwise it stays unset.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
