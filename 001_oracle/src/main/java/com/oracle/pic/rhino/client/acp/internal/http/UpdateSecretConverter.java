/*
 * Prepares the call that replaces a secret by id, and converts the reply into an
 * UpdateSecretResponse. interceptRequest returns the request as given, and fromRequest checks the
 * id and put details and targets base/20171001/secrets/{id}. The function from fromResponse reads
 * the body as a Secret and takes the opc-request-id header when present. Only the static logger
 * and conversion factory are shared between calls.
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
import com.oracle.pic.rhino.client.acp.model.Secret;
import com.oracle.pic.rhino.client.acp.requests.UpdateSecretRequest;
import com.oracle.pic.rhino.client.acp.responses.UpdateSecretResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateSecretConverter {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateSecretConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * No-op hook: the same request instance comes back.
     */
    public static UpdateSecretRequest interceptRequest(UpdateSecretRequest request) {

        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, UpdateSecretRequest request) {

        // Checks run in order, so a null request is reported before any problem with its fields.
        Validate.notNull(request, "request instance is required");

        // A null id raises NullPointerException; an empty or whitespace id raises
        // IllegalArgumentException.
        Validate.notBlank(request.getId(), "id must not be blank");

        // The put details only have to be non-null here; they are not placed on the builder by
        // this method.
        Validate.notNull(request.getUpdateSecretPutDetails(), "updateSecretPutDetails is required");

        // For id "abc" the target is base/20171001/secrets/abc, with the id passed through
        // encodePathSegment.
        WrappedWebTarget target = client.getBaseTarget().path("/20171001").path("secrets")

                .path(HttpUtils.encodePathSegment(request.getId()));

        // The builder carries the target and the Accept header; the HTTP method is not set here.
        WrappedInvocationBuilder ib = target.request();

        ib.accept("application/json");

        return ib;
    }

    /**
     * Each call builds a new anonymous converter that holds no state of its own.
     */
    public static Function<Response, UpdateSecretResponse> fromResponse() {
        final Function<Response, UpdateSecretResponse> transformer =
                new Function<Response, UpdateSecretResponse>() {

                    @Override
                    public UpdateSecretResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for UpdateSecretResponse");
                        // A Secret-typed conversion function is built from the shared factory for
                        // each response.
                        Function<Response, WithHeaders<Secret>> responseFn =
                                RESPONSE_CONVERSION_FACTORY.create(Secret.class);
                        WithHeaders<Secret> response = responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();

                        UpdateSecretResponse.Builder builder = UpdateSecretResponse.builder();

                        builder.secret(response.getItem());

                        {
                            Optional<List<String>> opcRequestIdHeader =
                                    HeaderUtils.get(headers, "opc-request-id");

                            // Without the header the builder's opcRequestId is not set; with
                            // repeats only the first value is taken.
                            if (opcRequestIdHeader.isPresent()) {
                                builder.opcRequestId(
                                        HeaderUtils.toValue(
                                                "opc-request-id",
                                                opcRequestIdHeader.get().get(0),
                                                String.class));
                            }
                        }

                        UpdateSecretResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };

        return transformer;
    }
}
