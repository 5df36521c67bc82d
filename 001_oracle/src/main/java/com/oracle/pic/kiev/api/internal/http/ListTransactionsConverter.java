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
import com.oracle.pic.kiev.api.requests.ListTransactionsRequest;
import com.oracle.pic.kiev.api.responses.ListTransactionsResponse;

import java.util.List;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for conversion of request and response DTOs.
 * <p>
 * This is entry of the ListTransactions  operation.
 * It contains static methods to convert the request DTO into a
 * JAX-RS invocation builder, and convert the JAX-RS response into a response DTO.
 */
public class ListTransactionsConverter {

    /**
     * Used only for a trace-level message each time a returned function converts a response.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ListTransactionsConverter.class);

    /**
     * Shared by every function that fromResponse returns. Each apply call asks it for a new list
     * conversion function.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Hook for adjusting the request before it is converted; returns it unchanged.
     *
     * @param request the DTO of request
     * @return the DTO of request
     */
    public static ListTransactionsRequest interceptRequest(ListTransactionsRequest request) {
        // Returns the same instance it was given, not a copy.
        return request;
    }

    /**
     * Converts a request DTO to a WrappedInvocationBuilder which can be used to invoke the resource
     *
     * @param client  the REST client to use when building the invocation builder
     * @param request the request DTO to convert into an invocation builder
     * @return a WrappedInvocationBuilder which can be invoked
     */
    public static WrappedInvocationBuilder fromRequest(
            RestClient client, ListTransactionsRequest request) {

        // Validate method arguments
        Validate.notNull(request, "request instance is required");
        // Checked before the path values because getFilter().getValue() below would throw on a
        // null filter.
        Validate.notNull(request.getFilter(), "filter is required");
        // notBlank throws NullPointerException for null and IllegalArgumentException for an empty
        // or whitespace-only value.
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");

        // Get the base target for the operation
        WrappedWebTarget target =
                client.getBaseTarget().path("/").path("20170601").path("dataStore")
                        .path(HttpUtils.encodePathSegment(request.getCompartmentId()))
                        .path(HttpUtils.encodePathSegment(request.getStoreName()))
                        .path("transactions");

        // For compartmentId "c1" and storeName "s1", the request goes to base +
        // /20170601/dataStore/c1/s1/transactions?filter=<filter value>. PostTransactionConverter
        // builds the same path without the query parameter.
        target = target.queryParam("filter", HttpUtils.attemptEncodeQueryParam(request.getFilter().getValue()));

        // Build the invocation builder for this request
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // Return the invocation builder
        return ib;
    }

    /**
     * Converts a JAX-RS response into the response DTO
     *
     * @return a function that transforms the JAX-RS response into the response DTO
     */
    public static Function<Response, ListTransactionsResponse> fromResponse() {

        Function<Response, ListTransactionsResponse> transformer =
                new Function<Response, ListTransactionsResponse>() {

                    @Override
                    public ListTransactionsResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for ListTransactionsResponse");

                        // Create and apply the raw response function
                        Function<Response, WithHeaders<List<Transaction>>>
                                responseFn = RESPONSE_CONVERSION_FACTORY.create(new GenericType<List<Transaction>>() {});
                        // The anonymous GenericType subclass passed above keeps the
                        // List<Transaction> element type at runtime. A plain List.class would lose
                        // that type to erasure.
                        WithHeaders<List<Transaction>> response = responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();

                        // Initialize the response builder with the entity and headers
                        ListTransactionsResponse.Builder builder = ListTransactionsResponse.builder();
                        // Only opc-request-id is read from the headers. No other header is copied
                        // onto the response.
                        builder.items(response.getItem());


                        // When the header is absent, opcRequestId stays unset. When it is
                        // repeated, only the first value is used.
                        Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                        if (opcRequestIdHeader.isPresent()) {
                            builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                        }

                        ListTransactionsResponse responseWrapper = builder.build();


                        // Return the instance of response DTO
                        return responseWrapper;
                    }
                };

        return transformer;
    }

}
