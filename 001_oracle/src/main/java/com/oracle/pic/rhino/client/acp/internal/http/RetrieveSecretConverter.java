/*
 * Builds an invocation that fetches one secret by id under the secrets path, optionally asking for
 * a previous version, and supplies a function that turns the raw HTTP response into a
 * RetrieveSecretResponse holding a Secret. fromRequest validates the request and shapes the URL
 * but does not send it. The function from fromResponse deserializes the body and keeps the
 * opc-request-id header; unlike the Show converters it reads no eTag. The static logger and
 * factory are the only shared state.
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
import com.oracle.pic.rhino.client.acp.requests.RetrieveSecretRequest;
import com.oracle.pic.rhino.client.acp.responses.RetrieveSecretResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request/Response converter for the RetrieveSecret operation and returns a secret.
 */
public class RetrieveSecretConverter {
    /**
     * Used only for the trace line emitted when the response function runs.
     */
    private static final Logger LOG = LoggerFactory.getLogger(RetrieveSecretConverter.class);

    /**
     * A single factory serves all conversions; each apply obtains a new Secret-typed conversion
     * function from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the request unchanged.
     * @param request the request
     * @return the same request
     */
    public static RetrieveSecretRequest interceptRequest(RetrieveSecretRequest request) {
        // Returns the same instance without modification.
        return request;
    }

    /**
     * Creates the invocation builder from a request instance.
     * @param client the REST client
     * @param request the request
     * @return the invocation builder
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, RetrieveSecretRequest request) {

        Validate.notNull(request, "request instance is required");
        // The id becomes a path segment, so it must be present: Validate.notBlank throws a
        // NullPointerException for null and an IllegalArgumentException for empty or
        // whitespace-only values.
        Validate.notBlank(request.getId(), "id must not be blank");

        // The id is path-encoded and appended as the last segment; for id abc the path is
        // base/20171001/secrets/abc.
        WrappedWebTarget target = client.getBaseTarget()
                        .path("/20171001")
            .path("secrets")
                                .path(HttpUtils.encodePathSegment(request.getId()));

        // previousVersion is optional: when null, no query parameter is added and the URL ends at
        // the id segment; otherwise ?previousVersion= with its encoded value is appended.
        if (request.getPreviousVersion() != null) {
            target = target.queryParam(
                    "previousVersion",
                    HttpUtils.attemptEncodeQueryParam(request.getPreviousVersion()));
        }

        // Only the builder is produced here; sending is up to the caller.
        WrappedInvocationBuilder ib = target.request();

                // JSON is the body form that the Secret conversion below reads.
                ib.accept("application/json");
        return ib;
    }

    /**
     * Creates a function that transforms the HTTP response to the response object.
     * @return the function
     */
    public static Function<Response, RetrieveSecretResponse> fromResponse() {
                final Function<Response, RetrieveSecretResponse> transformer =
                        new Function<Response, RetrieveSecretResponse>() {
                            @Override
                            public RetrieveSecretResponse apply(Response rawResponse) {
                                LOG.trace("Transform function invoked for RetrieveSecretResponse");
                                // Typed to Secret, so the body is read into that model with the
                                // headers kept alongside.
                                Function<Response, WithHeaders<Secret>> responseFn =
                                        RetrieveSecretConverter.RESPONSE_CONVERSION_FACTORY.create(Secret.class);
                                WithHeaders<Secret> response = responseFn.apply(rawResponse);

                                MultivaluedMap<String, String> headers = response.getHeaders();

                                final RetrieveSecretResponse.Builder builder =
                                        RetrieveSecretResponse.builder();
                                // The deserialized Secret is stored unchanged.
                                builder.secret(response.getItem());
                                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers,
                                        "opc-request-id");
                                // Missing header means opcRequestId stays unset; repeated values
                                // keep only the first.
                                if (opcRequestIdHeader.isPresent()) {
                                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                            opcRequestIdHeader.get().get(0), String.class));
                                }
                                // The result carries the secret and, when sent, the request id.
                                RetrieveSecretResponse responseWrapper = builder.build();
                                return responseWrapper;
                            }
                        };
                return transformer;
    }
}
