/*
 * Prepares a create-secret call against the fixed secrets collection and turns the HTTP reply into
 * a CreateSecretResponse. fromRequest only checks that the request and its details exist, then
 * targets /20171001/secrets with no id segment. fromResponse returns a function that decodes the
 * body as a Secret and records the opc-request-id header. All functions returned share the class's
 * static logger and conversion factory.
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
import com.oracle.pic.rhino.client.acp.model.Secret;
import com.oracle.pic.rhino.client.acp.requests.CreateSecretRequest;
import com.oracle.pic.rhino.client.acp.responses.CreateSecretResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateSecretConverter {
    private static final Logger LOG = LoggerFactory.getLogger(CreateSecretConverter.class);

    /**
     * The single factory behind every Secret conversion done by this class.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Passes the request through unchanged.
     */
    public static CreateSecretRequest interceptRequest(CreateSecretRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, CreateSecretRequest request) {

        // Both checks throw NullPointerException on null. With no path parameters, no blank-string
        // check is needed.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getCreateSecretDetails(), "createSecretDetails is required");

        WrappedWebTarget target = client.getBaseTarget();
        target = target.path("/20171001");
        // The path is fixed, so every create-secret call resolves to the same /20171001/secrets
        // target.
        target = target.path("secrets");

        // Only JSON acceptance is configured; the caller sends the request.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, CreateSecretResponse>
    fromResponse() {
        Function<Response, CreateSecretResponse>
                transformer = new Function<Response, CreateSecretResponse>() {
            @Override
            public CreateSecretResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for CreateSecretResponse");
                Function<Response, WithHeaders<Secret>>
                        responseFn = RESPONSE_CONVERSION_FACTORY.create(Secret.class);
                WithHeaders<Secret> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();
                CreateSecretResponse.Builder builder = CreateSecretResponse.builder();
                builder.secret(response.getItem());


                {
                    // Picks the first opc-request-id value when present and otherwise leaves the
                    // field unset.
                    Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                    if (opcRequestIdHeader.isPresent()) {
                        builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                    }
                }

                CreateSecretResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
