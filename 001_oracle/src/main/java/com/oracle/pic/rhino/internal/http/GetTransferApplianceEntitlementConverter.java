/*
 * Turns a lookup of one transfer appliance entitlement by id into an HTTP call, and turns the
 * reply back into a typed response. interceptRequest hands the request back unchanged. fromRequest
 * checks the id, builds the path and sets the headers, and returns an invocation builder for the
 * caller to send. The function from fromResponse reads the JSON body as a
 * TransferApplianceEntitlement and copies the opc-request-id and etag headers when they are
 * present.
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
import com.oracle.pic.rhino.model.TransferApplianceEntitlement;
import com.oracle.pic.rhino.requests.GetTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.responses.GetTransferApplianceEntitlementResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for GetTransferApplianceEntitlementRequest: 
 * The HTTP path is /20171001/transferApplianceEntitlement/{id}.
 */
public class GetTransferApplianceEntitlementConverter {
    /**
     * One factory shared by every call of this class; apply asks it for a new conversion function
     * on each reply instead of keeping one.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Identity hook: returns the same request object, so fromRequest sees exactly what the caller
     * built.
     */
    public static GetTransferApplianceEntitlementRequest interceptRequest(GetTransferApplianceEntitlementRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, GetTransferApplianceEntitlementRequest request) {
        // A null request throws NullPointerException here, before any getter runs. On the next
        // line a null id throws, and an empty or whitespace-only id throws
        // IllegalArgumentException, so no URL is built without an id.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getId(), "id must not be blank");

        // The id is escaped as a single path segment, so a value such as "a/b" stays one segment
        // ("a%2Fb") and cannot add levels to the path.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferApplianceEntitlement")
                .path(HttpUtils.encodePathSegment(request.getId()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // The opc-request-id header is added only when the caller set one; otherwise the request
        // carries just the Accept header.
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        return ib;
    }

    public static Function<Response, GetTransferApplianceEntitlementResponse> fromResponse() {
        return new Function<Response, GetTransferApplianceEntitlementResponse>() {
            @Override
            public GetTransferApplianceEntitlementResponse apply(Response rawResponse) {
                // The factory parses the body into the model class and keeps the reply headers
                // next to it in WithHeaders, which the header lookups below read.
                Function<Response, WithHeaders<TransferApplianceEntitlement>> responseFn = RESPONSE_CONVERSION_FACTORY.create(TransferApplianceEntitlement.class);
                WithHeaders<TransferApplianceEntitlement> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                GetTransferApplianceEntitlementResponse.Builder builder = GetTransferApplianceEntitlementResponse.builder();
                builder.transferApplianceEntitlement(response.getItem());
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                // A missing header leaves that builder field unset; when a header has several
                // values, only the first is used.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                Optional<List<String>> etagHeader = HeaderUtils.get(headers, "etag");
                if (etagHeader.isPresent()) {
                    builder.etag(HeaderUtils.toValue("etag", etagHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
