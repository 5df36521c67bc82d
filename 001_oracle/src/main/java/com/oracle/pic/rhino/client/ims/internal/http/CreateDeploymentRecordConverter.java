/*
 * Converts a create-deployment-record request into an HTTP invocation, and the reply into a
 * CreateDeploymentRecordResponse. DeploymentClient.createDeploymentRecord calls interceptRequest,
 * then fromRequest, then fromResponse once. It then posts with request.getDeployment() as the
 * body, reusing the invocation and transformer if a 401 triggers a second attempt. The reply body
 * becomes a Deployment model, and the opc-request-id header is copied when present.
 */
package com.oracle.pic.rhino.client.ims.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.ims.model.Deployment;
import com.oracle.pic.rhino.client.ims.requests.CreateDeploymentRecordRequest;
import com.oracle.pic.rhino.client.ims.responses.CreateDeploymentRecordResponse;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateDeploymentRecordConverter {

    private static final Logger LOG = LoggerFactory.getLogger(CreateDeploymentRecordConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Identity hook. Whatever it returns is the request that DeploymentClient validates, sends and
     * takes the post body from.
     */
    public static CreateDeploymentRecordRequest interceptRequest(CreateDeploymentRecordRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(final RestClient client,
                                                       CreateDeploymentRecordRequest request) {
        // These checks run before the target is built. A null request or deployment throws
        // NullPointerException, and DeploymentClient does not retry it, since only BmcException is
        // caught there.
        Validate.notNull(request, "request instance is required");

        Validate.notNull(request.getDeployment(), "deployment is required");
        WrappedWebTarget target = client.getBaseTarget()
                .path("/v1")
                .path("deployment");

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

      return ib;
    }

    public static Function<Response, CreateDeploymentRecordResponse> fromResponse() {

        Function<Response, CreateDeploymentRecordResponse> transformer =
                new Function<Response, CreateDeploymentRecordResponse>() {

            @Override
            public CreateDeploymentRecordResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for CreateDeploymentRecordResponse");
                // Created on each apply. It reads the entity as a Deployment and keeps the headers
                // for the lookup below.
                Function<Response, WithHeaders<Deployment>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(Deployment.class);
                WithHeaders<Deployment> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                CreateDeploymentRecordResponse.Builder builder = CreateDeploymentRecordResponse.builder();

                builder.deployment(response.getItem());

                // Only the first opc-request-id value is used. If the header is missing, the
                // response's request id stays unset.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0),
                    String.class));
                }

                CreateDeploymentRecordResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
