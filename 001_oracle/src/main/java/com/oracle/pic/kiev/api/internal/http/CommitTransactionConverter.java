/*
 * Turns a CommitTransactionRequest into a REST invocation builder, and turns the raw HTTP reply
 * back into a CommitTransactionResponse. fromRequest validates the request fields, builds the
 * resource path under the client's base target and asks for JSON. fromResponse hands back a
 * function that reads the body as a Transaction and copies the opc-request-id header. The two
 * methods share only the static logger and conversion factory, and they keep no state between
 * calls.
 */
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
import com.oracle.pic.kiev.api.requests.CommitTransactionRequest;
import com.oracle.pic.kiev.api.responses.CommitTransactionResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal converters for CommitTransaction.
 */
public class CommitTransactionConverter {
    private static final Logger LOG = LoggerFactory.getLogger(CommitTransactionConverter.class);

    /**
     * A single factory serves every conversion in this class, and apply asks it for a Transaction
     * converter on each call.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Returns the very same request object untouched, so passing a request through this hook
     * changes nothing.
     */
    public static CommitTransactionRequest interceptRequest(CommitTransactionRequest request) {
        return request;
    }

    /**
     * All checks run before any path is built, so a bad request fails here with an exception from
     * Validate rather than producing a half-built target.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, CommitTransactionRequest request) {
        Validate.notNull(request, "request instance is required");
        // Commons Lang notBlank throws NullPointerException for null, and IllegalArgumentException
        // for an empty or whitespace-only value such as "  ".
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        // The details are checked only for presence here; this method does not attach them to the
        // builder.
        Validate.notNull(request.getCommitTransactionDetails(), "commitTransactionDetails is required");

        // With compartmentId "c1" and storeName "s1", the path becomes
        // /20190418/dataStore/c1/s1/commitTransaction. Only the two caller values pass through
        // encodePathSegment.
        WrappedWebTarget target = client.getBaseTarget()
			.path("/")
			.path("20190418")
			.path("dataStore")
			.path(HttpUtils.encodePathSegment(request.getCompartmentId()))
			.path(HttpUtils.encodePathSegment(request.getStoreName()))
			.path("commitTransaction");

        WrappedInvocationBuilder ib = target.request();
        // The only header set is Accept; the HTTP method and any body are not chosen here.
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, CommitTransactionResponse> fromResponse() {
        Function<Response, CommitTransactionResponse> transformer = new Function<Response, CommitTransactionResponse>() {

            @Override
            public CommitTransactionResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for CommitTransactionResponse");

                // A fresh converter is created on every apply, so the returned function holds no
                // per-response state.
                Function<Response, WithHeaders<Transaction>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(Transaction.class);
                WithHeaders<Transaction> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();
                CommitTransactionResponse.Builder builder = CommitTransactionResponse.builder();
                builder.transaction(response.getItem());
                // If the reply has several opc-request-id values, only the first is kept. If it
                // has none, opcRequestId is left unset on the built response.
                Optional<List<String>> opcRequestIdHeader =
                    HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue(
                        "opc-request-id",
                        opcRequestIdHeader.get().get(0),
                        String.class
                    ));
                }

                CommitTransactionResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
