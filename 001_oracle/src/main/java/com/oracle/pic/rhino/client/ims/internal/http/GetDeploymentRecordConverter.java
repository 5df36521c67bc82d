/*
 * Builds the request for one deployment record, addressed by appliance label under /v1/deployment,
 * and turns the reply into a response holding the parsed Deployment. interceptRequest hands the
 * request back unchanged, fromRequest validates it and returns a JSON invocation builder, and the
 * function from fromResponse parses the reply body. The calls share nothing but the static logger
 * and the static conversion factory.
 */
package com.oracle.pic.rhino.client.ims.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.ims.model.Deployment;
import com.oracle.pic.rhino.client.ims.requests.GetDeploymentRecordRequest;
import com.oracle.pic.rhino.client.ims.responses.GetDeploymentRecordResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDeploymentRecordConverter {

    private static final Logger LOG = LoggerFactory.getLogger(GetDeploymentRecordConverter.class);

    /**
     * Shared by every transform built in this class; each apply call asks it for a new converter
     * bound to Deployment.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Runs before the request is built and returns the very same instance, adding no checks or
     * defaults.
     */
    public static GetDeploymentRecordRequest interceptRequest(GetDeploymentRecordRequest request) {

        return request;

    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, GetDeploymentRecordRequest request) {
        // Commons Lang raises NullPointerException for a null request or label and
        // IllegalArgumentException for a label that is empty or only whitespace.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getApplianceLabel(), "applianceLabel must not be blank");
        // For label "L1" the target is the base target plus /v1/deployment/L1; the label passes
        // through encodePathSegment and is appended as a single segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/v1")
                .path("deployment")
                                                                .path(com.oracle.bmc.util.internal.HttpUtils
                                                                                .encodePathSegment(request
                                                                                                                .getApplianceLabel()));
        WrappedInvocationBuilder ib = target.request();
        // Only a JSON reply is requested; the method and any body are chosen when the caller sends
        // the returned builder.
        ib.accept("application/json");
        return ib;
    }

    /**
     * Returns a new function per call; applying it parses the body into a Deployment and wraps it,
     * leaving header-derived fields unset.
     */
    public static Function<Response, GetDeploymentRecordResponse> fromResponse() {
        Function<Response, GetDeploymentRecordResponse> transformer =
                new Function<Response, GetDeploymentRecordResponse>() {
                    @Override
                    public GetDeploymentRecordResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "GetDeploymentRecordResponse");
                        Function<Response, WithHeaders<Deployment>> responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create(Deployment.class);

                        WithHeaders<Deployment> response = responseFn
                                .apply(rawResponse);
                        response.getHeaders();
                        GetDeploymentRecordResponse.Builder builder =
                                GetDeploymentRecordResponse
                                        .builder();
                        builder.deployment(response.getItem());
                        GetDeploymentRecordResponse responseWrapper =
                                builder.build();
                        return responseWrapper;
                    }
                };
        return transformer;

    }

}
