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
import com.oracle.pic.kiev.api.model.Transaction;
import com.oracle.pic.kiev.api.requests.BeginTransactionRequest;
import com.oracle.pic.kiev.api.responses.BeginTransactionResponse;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request and response conversion logic for BeginTransaction.
 *
 */
public class BeginTransactionConverter {

    /**
     * Log output from every transform function this class creates goes to this logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(BeginTransactionConverter.class);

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
    public static BeginTransactionRequest interceptRequest(BeginTransactionRequest request) {
        return request;
    }

    /**
     * Creates a new invocation builder from the given request.
     * @param client the rest client
     * @param request the request, never {@code null}
     * @return the wrapped invocation builder
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, BeginTransactionRequest request) {
        // All checks run before any path is built, so a null or blank value fails with an
        // exception before a request is prepared. notBlank also rejects whitespace-only ids.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        // The details object is only checked for presence; this method does not attach it to the
        // builder.
        Validate.notNull(request.getBeginTransactionDetails(), "beginTransactionDetails is required");
        // Builds {base}/20190418/dataStore/{compartmentId}/{storeName}/beginTransaction. For
        // example, compartment "c1" and store "s1" give
        // .../20190418/dataStore/c1/s1/beginTransaction. Only caller values are passed through
        // encodePathSegment.
        final WrappedWebTarget target = client.getBaseTarget()
                .path("/")
                .path("20190418")
                .path("dataStore")
                .path(HttpUtils.encodePathSegment(request.getCompartmentId()))
                .path(HttpUtils.encodePathSegment(request.getStoreName()))
                .path("beginTransaction");
        WrappedInvocationBuilder ib = target.request();
        // The reply body is read as a Transaction below.
        ib.accept(MediaType.APPLICATION_JSON);
        return ib;
    }

    /**
     * Creates a transform function from HTTP response to the response instance.
     * @return the response transform function
     */
    public static Function<Response, BeginTransactionResponse> fromResponse() {
        final Function<Response, BeginTransactionResponse> transformer = new Function<Response, BeginTransactionResponse>() {
            @Override
            public BeginTransactionResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for BeginTransactionResponse");
                // A new conversion function is created on each apply call rather than once per
                // transformer.
                final Function<Response, WithHeaders<Transaction>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(Transaction.class);

                final WithHeaders<Transaction> response = responseFn.apply(rawResponse);
                final MultivaluedMap<String, String> headers = response.getHeaders();
                BeginTransactionResponse.Builder builder = BeginTransactionResponse.builder();
                builder.transaction(response.getItem());

                // Only the first opc-request-id value is used. When the header is absent,
                // opcRequestId is left unset on the builder.
                final Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(
                            HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class)
                    );
                }
                BeginTransactionResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }

}
