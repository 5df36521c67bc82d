/*
 * Turns an AggregateMetricsRequest into a prepared HTTP invocation, and turns the raw HTTP reply
 * back into an AggregateMetricsResponse, using only static methods and two static fields.
 * interceptRequest gives back its argument untouched. fromRequest validates the request and builds
 * a target ending in /v1/aggregation with a JSON Accept header. fromResponse returns a function
 * that deserialises the body as MetricAggregationResponse. Every transformer this class hands out
 * shares the one conversion factory, and each closes the raw response, when not buffered, only
 * after status, headers and item are copied.
 */
package com.oracle.pic.telemetry.dianoga.internal.http;

import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2;
import com.oracle.bmc.http.internal.ResponseHelper;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.internal.EndpointBuilder;
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.model.MetricAggregationResponse;
import com.oracle.pic.telemetry.dianoga.requests.AggregateMetricsRequest;
import com.oracle.pic.telemetry.dianoga.responses.AggregateMetricsResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AggregateMetricsConverter {

    /**
     * Shared by all transformers; each apply call asks it for a fresh conversion function instead
     * of caching one.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AggregateMetricsConverter.class);

    /**
     * Returns the very same request object, with nothing copied or altered.
     */
    public static AggregateMetricsRequest interceptRequest(AggregateMetricsRequest request) {
        return request;
    }

    /**
     * Create a {@link WrappedInvocationBuilder} corresponding to the provided request.
     *
     * @param client The client to make the request with.
     * @param request The type of request to make.
     * @return the invocation builder.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, AggregateMetricsRequest request) {
        Validate.notNull(request, "request instance is required");
        // Checked up front even though this method attaches no body: the returned builder carries
        // only the target and the Accept header, and no HTTP method is chosen here.
        Validate.notNull(request.getMetricAggregationRequest(), "metricAggregationRequest is required");

        Map<String, Object> requiredParametersMap = new HashMap<>();
        // This endpoint has no path parameters, so the map stays empty. For example, a base
        // endpoint E yields E/v1/aggregation below.
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
        WrappedWebTarget target = newBaseTarget.path("/v1").path("aggregation");

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Runs only when the client has a configurator, and it receives the builder after the
        // Accept header is set.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Builds the transform function to convert the HTTP response to a typed response.
     *
     * @return function to transform response
     */
    public static Function<Response, AggregateMetricsResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    /**
     * Builds the transform function to convert the HTTP response to a typed response.
     *
     * @param serviceDetails optional service details
     * @return function to transform response
     */
    public static Function<Response, AggregateMetricsResponse> fromResponse(final Optional<ServiceDetails> serviceDetails) {
        // The Optional is read inside apply, so passing null instead of Optional.empty() throws a
        // NullPointerException when the function runs, not when it is built.
        final Function<Response, AggregateMetricsResponse> transformer = new Function<Response, AggregateMetricsResponse>() {
            @Override
            public AggregateMetricsResponse apply(final Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.AggregateMetricsResponse");
                Function<Response, WithHeaders<MetricAggregationResponse>> responseFn;
                if(serviceDetails.isPresent()) {
                    responseFn =
                      RESPONSE_CONVERSION_FACTORY.create(MetricAggregationResponse.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(MetricAggregationResponse.class);
                }

                WithHeaders<MetricAggregationResponse> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                AggregateMetricsResponse.Builder builder =
                    AggregateMetricsResponse.builder().__httpStatusCode__(rawResponse.getStatus())
                    .headers(headers);

                builder.metricAggregationResponse(response.getItem());

                AggregateMetricsResponse responseWrapper = builder.build();
                // Closing comes after getHeaders and getItem, so the body has already been
                // consumed; a buffered response is left open.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
