/*
 * Turns an entitlement-update call for one tenant into an HTTP invocation, and its reply into a
 * typed response. interceptRequest passes the request through unchanged. fromRequest checks the
 * tenant id and builds the path under transferAppliance/entitlements. The function from
 * fromResponse reads the body as a TransferApplianceEntitlement and copies the request-id and etag
 * headers onto the response. The static conversion factory is the only state that calls share.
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
import com.oracle.pic.rhino.client.acp.model.TransferApplianceEntitlement;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceEntitlementResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for UpdateTransferApplianceEntitlementRequest: 
 * The HTTP path is /20171001/transferAppliance/entitlements/{tenantId}.
 */
public class UpdateTransferApplianceEntitlementConverter {
    /**
     * Shared by every function that fromResponse returns; each apply asks it for a converter bound
     * to TransferApplianceEntitlement.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the same request object it was given, with no fields changed or added.
     */
    public static UpdateTransferApplianceEntitlementRequest interceptRequest(UpdateTransferApplianceEntitlementRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, UpdateTransferApplianceEntitlementRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null tenantId throws NullPointerException and a blank one throws
        // IllegalArgumentException, so the last path segment can never be empty.
        Validate.notBlank(request.getTenantId(), "tenantId must not be blank");

        // For tenantId t1, the path ends in transferAppliance/entitlements/t1; the id is encoded
        // before it is appended as a single segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferAppliance")
                .path("entitlements")
                .path(HttpUtils.encodePathSegment(request.getTenantId()));

        // Only the Accept header is set; the HTTP method and any body are left for whoever uses
        // the returned builder.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, UpdateTransferApplianceEntitlementResponse> fromResponse() {
        return new Function<Response, UpdateTransferApplianceEntitlementResponse>() {
            @Override
            public UpdateTransferApplianceEntitlementResponse apply(Response rawResponse) {
                Function<Response, WithHeaders<TransferApplianceEntitlement>> responseFn = RESPONSE_CONVERSION_FACTORY.create(TransferApplianceEntitlement.class);
                // The body is parsed before the headers are taken, since both come out of this one
                // wrapper.
                WithHeaders<TransferApplianceEntitlement> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                UpdateTransferApplianceEntitlementResponse.Builder builder = UpdateTransferApplianceEntitlementResponse.builder();
                builder.transferApplianceEntitlement(response.getItem());
                // A missing header leaves opcRequestId or eTag unset; when a header is present,
                // its first value wins and the rest are ignored.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                Optional<List<String>> etagHeader = HeaderUtils.get(headers, "etag");
                if (etagHeader.isPresent()) {
                    builder.eTag(HeaderUtils.toValue("etag", etagHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
