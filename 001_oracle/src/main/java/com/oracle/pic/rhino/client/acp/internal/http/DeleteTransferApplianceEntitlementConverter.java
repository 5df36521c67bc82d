/*
 * Builds the request that removes the transfer-appliance entitlement of one tenant and converts
 * the reply into an empty response object. fromRequest validates the tenant id and appends it,
 * encoded, after /20171001/transferAppliance/entitlements. fromResponse returns a function that
 * runs the raw response through a body-less conversion and then builds the response with no fields
 * set. A static logger and a static conversion factory are the only shared state.
 */
package com.oracle.pic.rhino.client.acp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.acp.requests.DeleteTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.responses.DeleteTransferApplianceEntitlementResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteTransferApplianceEntitlementConverter {
    private static final Logger LOG = LoggerFactory.getLogger(DeleteTransferApplianceEntitlementConverter.class);

    /**
     * Used here only for its no-argument create, which yields a Void conversion.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * The request comes back as the same object, unmodified.
     */
    public static DeleteTransferApplianceEntitlementRequest interceptRequest(DeleteTransferApplianceEntitlementRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, DeleteTransferApplianceEntitlementRequest request) {

        // The tenant id must be non-null (else NullPointerException) and not blank (else
        // IllegalArgumentException).
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getTenantId(), "tenantId must not be blank");

        WrappedWebTarget target = client.getBaseTarget();
        target = target.path("/20171001");
        target = target.path("transferAppliance");

        target = target.path("entitlements");

        // The tenant id is the last path segment, encoded so it stays one segment, e.g.
        // /20171001/transferAppliance/entitlements/{tenantId}.
        target =
                target.path(
                        HttpUtils.encodePathSegment(
                                request.getTenantId()
                        )
                );

        // Accepts JSON; the builder is returned for the caller to send.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, DeleteTransferApplianceEntitlementResponse>
    fromResponse() {
        Function<Response, DeleteTransferApplianceEntitlementResponse>
                transformer = new Function<Response, DeleteTransferApplianceEntitlementResponse>() {
            @Override
            public DeleteTransferApplianceEntitlementResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for DeleteTransferApplianceEntitlementResponse");
                Function<Response, WithHeaders<Void>>
                        responseFn = RESPONSE_CONVERSION_FACTORY.create();
                WithHeaders<Void> response = responseFn.apply(rawResponse);

                response.getHeaders();
                // Nothing from the decoded response is copied, so the built response carries no
                // header values or body.
                DeleteTransferApplianceEntitlementResponse.Builder builder = DeleteTransferApplianceEntitlementResponse.builder();


                DeleteTransferApplianceEntitlementResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
