/*
 * Builds the request that lists deployment records at /v1/deployment and turns the reply into a
 * response holding the parsed Deployments plus the opc-request-id header when the reply has one.
 * interceptRequest returns the request unchanged, fromRequest validates it and returns a JSON
 * invocation builder with no path or query parameters taken from the request, and the function
 * from fromResponse parses the reply. Calls share only the static logger and the static conversion
 * factory.
 */
package com.oracle.pic.rhino.client.ims.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.ims.model.Deployments;
import com.oracle.pic.rhino.client.ims.requests.ListDeploymentRecordsRequest;
import com.oracle.pic.rhino.client.ims.responses.ListDeploymentRecordsResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListDeploymentRecordsConverter {

    private static final Logger LOG = LoggerFactory.getLogger(ListDeploymentRecordsConverter.class);

    /**
     * One factory for every transform made here; each apply call gets a new converter bound to
     * Deployments from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the request exactly as passed in, adding no checks or defaults.
     */
    public static ListDeploymentRecordsRequest interceptRequest(ListDeploymentRecordsRequest request) {

        return request;

    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, ListDeploymentRecordsRequest request) {
        // The request must be non-null, else NullPointerException; none of its fields are read
        // when building the target.
        Validate.notNull(request, "request instance is required");
        // The target is always the base target plus /v1/deployment, whatever the request holds.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/v1")
                .path("deployment");
        WrappedInvocationBuilder ib = target.request();
        // Only a JSON reply is asked for; the method and any body are set when the caller sends
        // the returned builder.
        ib.accept("application/json");
        return ib;
    }

    /**
     * Each call returns a new function; applying it parses the body, then copies the request id
     * header into the response.
     */
    public static Function<Response, ListDeploymentRecordsResponse> fromResponse() {
        Function<Response, ListDeploymentRecordsResponse> transformer =
                new Function<Response, ListDeploymentRecordsResponse>() {
                    @Override
                    public ListDeploymentRecordsResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "ListDeploymentRecordsResponse");
                        Function<Response, WithHeaders<Deployments>> responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create(Deployments.class);

                        WithHeaders<Deployments> response = responseFn
                                .apply(rawResponse);
                        // Held because the opc-request-id lookup below reads from them.
                        MultivaluedMap<String, String> headers = response
                                .getHeaders();
                        ListDeploymentRecordsResponse.Builder builder =
                                ListDeploymentRecordsResponse
                                        .builder();
                        builder.deployments(response.getItem());
                        // HeaderUtils.get returns an absent Guava Optional when the header is
                        // missing, in which case opcRequestId stays unset.
                        com.google.common.base.Optional<List<String>> opcRequestIdHeader =
                                HeaderUtils
                                        .get(headers, "opc-request-id");
                        if (opcRequestIdHeader.isPresent()) {
                            // Only the first value counts: a header sent as ["a", "b"] gives
                            // opcRequestId "a", converted to a String by toValue.
                            builder.opcRequestId(
                                    HeaderUtils.toValue(
                                            "opc-request-id",
                                            opcRequestIdHeader.get().get(0),
                                            String.class));
                        }
                        ListDeploymentRecordsResponse responseWrapper =
                                builder.build();
                        return responseWrapper;
                    }
                };
        return transformer;

    }

}
