/*
 * Builds the HTTP invocation for assigning an appliance and converts the reply. fromRequest
 * requires the request and its deployment to be non-null and aims an invocation that accepts JSON
 * at /v1/appliance/assignAppliance. The function from fromResponse reads the body as an Appliance
 * and wraps it in an AssignApplianceResponse. No header values are copied into that response.
 */
package com.oracle.pic.rhino.client.ims.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.ims.model.Appliance;
import com.oracle.pic.rhino.client.ims.requests.AssignApplianceRequest;
import com.oracle.pic.rhino.client.ims.responses.AssignApplianceResponse;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignApplianceConverter {

    private static final Logger LOG = LoggerFactory.getLogger(AssignApplianceConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Identity hook run before fromRequest; it returns the request untouched.
     */
    public static AssignApplianceRequest interceptRequest(AssignApplianceRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(final RestClient client,
                                                       AssignApplianceRequest request) {
        Validate.notNull(request, "request instance is required");

        // Validation happens before the target is built. A null deployment throws
        // NullPointerException with this message.
        Validate.notNull(request.getDeployment(), "deployment is required");
        WrappedWebTarget target = client.getBaseTarget()
                .path("/v1")
                .path("appliance")
            .path("assignAppliance");

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        return ib;
    }

    public static Function<Response, AssignApplianceResponse> fromResponse() {

        Function<Response, AssignApplianceResponse> transformer = new Function<Response, AssignApplianceResponse>() {

            @Override
            public AssignApplianceResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for AssignApplianceResponse");
                Function<Response, WithHeaders<Appliance>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(Appliance.class);
                WithHeaders<Appliance> response = responseFn.apply(rawResponse);
                response.getHeaders();

                // The builder gets only the parsed Appliance; opc-request-id and eTag are not read
                // from the headers.
                AssignApplianceResponse.Builder builder = AssignApplianceResponse.builder();

                builder.appliance(response.getItem());

                AssignApplianceResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
