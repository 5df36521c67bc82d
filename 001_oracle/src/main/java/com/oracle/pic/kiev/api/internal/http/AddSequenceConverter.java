package com.oracle.pic.kiev.api.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.kiev.api.model.DataStore;
import com.oracle.pic.kiev.api.requests.AddSequenceRequest;
import com.oracle.pic.kiev.api.responses.AddSequenceResponse;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request and response conversion logic for AddSequence.
 *
 */
public class AddSequenceConverter {

    /**
     * Log output from every transform function this class creates goes to this logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AddSequenceConverter.class);

    /**
     * One factory is shared by every transform function this class hands out.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Intercept the given request. The returned request is used in the invocation.
     * @param request the request instance provided by the caller to the service method
     * @return the request to send
     */
    public static AddSequenceRequest interceptRequest(AddSequenceRequest request) {
        return request;
    }

    /**
     * Creates a new invocation builder from the given request.
     * @param client the rest client
     * @param request the request, never {@code null}
     * @return the wrapped invocation builder
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, AddSequenceRequest request) {
        // All checks run before any path is built, so a null or blank value fails with an
        // exception before a request is prepared. No bucket is needed for this operation.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        // The retry token is only checked for null, so an empty string passes and is still sent as
        // the opc-retry-token header.
        Validate.notNull(request.getOpcRetryToken(), "opcRetryToken is required");
        // The details object is only checked for presence; this method does not attach it to the
        // builder.
        Validate.notNull(request.getAddSequenceDetails(), "addSequenceDetails is required");
        // Builds {base}/20170601/dataStore/{compartmentId}/{storeName}/sequences. For example,
        // "c1" and "s1" give .../20170601/dataStore/c1/s1/sequences.
        final WrappedWebTarget target = client.getBaseTarget()
                .path("/")
                .path("20170601")
                .path("dataStore")
                .path(HttpUtils.encodePathSegment(request.getCompartmentId()))
                .path(HttpUtils.encodePathSegment(request.getStoreName()))
                .path("sequences");
        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        ib.header("opc-retry-token", request.getOpcRetryToken());
        return ib;
    }

    /**
     * Creates a transform function from HTTP response to the response instance.
     * @return the response transform function
     */
    public static Function<Response, AddSequenceResponse> fromResponse() {
        final Function<Response, AddSequenceResponse> transformer = new Function<Response, AddSequenceResponse>() {
            @Override
            public AddSequenceResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for AddSequenceResponse");
                // The reply body is read as a DataStore, and a new conversion function is built on
                // every call.
                final Function<Response, WithHeaders<DataStore>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(DataStore.class);

                final WithHeaders<DataStore> response = responseFn.apply(rawResponse);
                final MultivaluedMap<String, String> headers = response.getHeaders();
                AddSequenceResponse.Builder builder = AddSequenceResponse.builder();
                builder.dataStore(response.getItem());

                // Only the first opc-request-id value is used. When the header is absent,
                // opcRequestId is left unset on the builder.
                final Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(
                            HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class)
                    );
                }
                AddSequenceResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }

}
