/*
 * Builds the HTTP call that reads one property override, optionally scoped to a tenant, and
 * returns its value as a plain string. interceptRequest returns the request unchanged. fromRequest
 * requires a non-blank property name for the path and adds tenantId as a query parameter only when
 * it is set. The function from fromResponse reads the body as a String into value and copies the
 * opc-request-id header.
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
import com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest;
import com.oracle.pic.rhino.client.acp.responses.GetPropertyOverrideResponse;
import java.lang.String;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for GetPropertyOverrideRequest: 
 * The HTTP path is /20171001/properties/{property}.
 */
public class GetPropertyOverrideConverter {
    /**
     * Static factory shared by all returned response functions; each apply builds a String
     * conversion function from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Gives back the same request without changes.
     */
    public static GetPropertyOverrideRequest interceptRequest(GetPropertyOverrideRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, GetPropertyOverrideRequest request) {
        Validate.notNull(request, "request instance is required");
        // Rejects a null property with NullPointerException and an empty or whitespace-only one
        // with IllegalArgumentException.
        Validate.notBlank(request.getProperty(), "property must not be blank");

        // Property "p" gives base plus /20171001/properties/p before any query parameter is added.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("properties")
                .path(HttpUtils.encodePathSegment(request.getProperty()));
        // The tenantId query parameter is added only when it is non-null. With tenantId "t" the
        // URL gains ?tenantId=t; with null, no tenantId parameter appears.
        if (request.getTenantId() != null) {
            target = target.queryParam("tenantId", HttpUtils.attemptEncodeQueryParam(request.getTenantId()));
        }

        // Only the Accept header is set; no request id header is sent for this call.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    /**
     * Each call yields a new function that uses only the raw response.
     */
    public static Function<Response, GetPropertyOverrideResponse> fromResponse() {
        return new Function<Response, GetPropertyOverrideResponse>() {
            @Override
            public GetPropertyOverrideResponse apply(Response rawResponse) {
                // The body is read as String rather than a model type, so the whole payload
                // becomes the value.
                Function<Response, WithHeaders<String>> responseFn = RESPONSE_CONVERSION_FACTORY.create(String.class);
                WithHeaders<String> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                GetPropertyOverrideResponse.Builder builder = GetPropertyOverrideResponse.builder();
                builder.value(response.getItem());
                // opcRequestId is set only when the header exists, using its first value.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
