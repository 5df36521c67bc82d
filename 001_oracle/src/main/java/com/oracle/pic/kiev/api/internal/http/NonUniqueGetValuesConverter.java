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
import com.oracle.pic.kiev.api.model.GetResult;
import com.oracle.pic.kiev.api.requests.NonUniqueGetValuesRequest;
import com.oracle.pic.kiev.api.responses.NonUniqueGetValuesResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for conversion of request and response DTOs.
 * <p>
 * This is entry of the NonUniqueGetValues  operation.
 * It contains static methods to convert the request DTO into a
 * JAX-RS invocation builder, and convert the JAX-RS response into a response DTO.
 */
public class NonUniqueGetValuesConverter {

    /**
     * Used only for a trace-level message each time a returned function converts a response.
     */
    private static final Logger LOG = LoggerFactory.getLogger(NonUniqueGetValuesConverter.class);

    /**
     * Shared by every function that fromResponse returns. Each apply call asks it for a new
     * GetResult conversion function.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Hook for adjusting the request before it is converted; returns it unchanged.
     *
     * @param request the DTO of request
     * @return the DTO of request
     */
    public static NonUniqueGetValuesRequest interceptRequest(NonUniqueGetValuesRequest request) {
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
            RestClient client, NonUniqueGetValuesRequest request) {

        // Validate method arguments
        Validate.notNull(request, "request instance is required");
        // These run after the null check on request, which must stay first so the getters are
        // never called on null. notBlank throws NullPointerException for null and
        // IllegalArgumentException for an empty or whitespace-only value.
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        Validate.notBlank(request.getBucket(), "bucket must not be blank");
        // nonUniqueIndexGetRequest only has to be non-null. This method does not put it into the
        // path, query or headers.
        Validate.notNull(request.getNonUniqueIndexGetRequest(), "nonUniqueIndexGetRequest is required");

        // Get the base target for the operation
        WrappedWebTarget target =
                client.getBaseTarget().path("/").path("20170601").path("dataStore")
                        .path(HttpUtils.encodePathSegment(request.getCompartmentId()))
                        .path(HttpUtils.encodePathSegment(request.getStoreName()))
                        .path("buckets").path(HttpUtils.encodePathSegment(request.getBucket()))
                        .path("nonUniqueGetValues");

        // Build the invocation builder for this request
        WrappedInvocationBuilder ib = target.request();
        // For compartmentId "c1", storeName "s1" and bucket "b1", the target above is base +
        // /20170601/dataStore/c1/s1/buckets/b1/nonUniqueGetValues. Each value is encoded as one
        // path segment.
        ib.accept("application/json");

        // Return the invocation builder
        return ib;
    }

    /**
     * Converts a JAX-RS response into the response DTO
     *
     * @return a function that transforms the JAX-RS response into the response DTO
     */
    public static Function<Response, NonUniqueGetValuesResponse> fromResponse() {

        Function<Response, NonUniqueGetValuesResponse> transformer =
                new Function<Response, NonUniqueGetValuesResponse>() {

                    @Override
                    public NonUniqueGetValuesResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for NonUniqueGetValuesResponse");

                        // Create and apply the raw response function
                        Function<Response, WithHeaders<GetResult>>
                                responseFn = RESPONSE_CONVERSION_FACTORY.create(GetResult.class);
                        WithHeaders<GetResult> response = responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();

                        // Initialize the response builder with the entity and headers
                        NonUniqueGetValuesResponse.Builder builder = NonUniqueGetValuesResponse.builder();
                        // The body is read as GetResult, the same model GetValueConverter uses,
                        // even though this operation has a different path.
                        builder.getResult(response.getItem());


                        // When the header is absent, opcRequestId stays unset. When it is
                        // repeated, only the first value is kept.
                        Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                        if (opcRequestIdHeader.isPresent()) {
                            builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                        }

                        NonUniqueGetValuesResponse responseWrapper = builder.build();


                        // Return the instance of response DTO
                        return responseWrapper;
                    }
                };

        return transformer;
    }

}
