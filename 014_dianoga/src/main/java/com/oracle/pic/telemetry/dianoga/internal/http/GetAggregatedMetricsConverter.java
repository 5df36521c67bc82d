/*
 * Builds the HTTP call for the GetAggregatedMetrics operation and turns its reply back into an SDK
 * response object. fromRequest checks that the request carries a metric and a from value, resolves
 * the client's endpoint, appends /v1/preaggregations and adds one query parameter per non-null
 * field, then sets a JSON Accept header and hands the builder to any client configurator.
 * fromResponse returns a function that deserializes the body into a
 * GetAggregatedMetricsQueryResponse, wraps it with the status code and headers, and then closes
 * the raw response. The two halves share only the static conversion factory and the logger.
 */
package com.oracle.pic.telemetry.dianoga.internal.http;

import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2;
import com.oracle.bmc.http.internal.ResponseHelper;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.requests.GetAggregatedMetricsRequest;
import com.oracle.pic.telemetry.dianoga.responses.GetAggregatedMetricsResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invocation body generator and response transformer for dianoga API operation GetAggregatedMetrics.
 */
public class GetAggregatedMetricsConverter {

    /**
     * Shared by every transformer this class hands out; each time a transformer is applied it asks
     * this factory for a fresh conversion function.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();


    /**
     * Used only for the trace line written each time a response is transformed.
     */
    private static final Logger LOG = LoggerFactory.getLogger(GetAggregatedMetricsConverter.class);

    /**
     * This API is a no-op general purpose mechanism for intercepting requests.
     * A more conservative interception mechanism
     * is the client configurator and/or instrumenting the HTTP client.
     *
     * @param request The SDK request
     * @return The SDK request
     */
    public static GetAggregatedMetricsRequest interceptRequest(GetAggregatedMetricsRequest request) {
        // Returns the very same instance unchanged, so running it before fromRequest has no effect
        // on the request.
        return request;
    }

    /**
     * Creates the {@link WrappedInvocationBuilder wrapped invocation builder} from an HTTP client
     * and on-the-wire SDK request object.
     * @param client The web target for the desired resource
     * @param request The on-the-wire request.
     * @return The wrapped invocation builder
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, GetAggregatedMetricsRequest request) {
        // A null request, metric or from fails here, before any endpoint or URL work is done;
        // every other field of the request is optional.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getMetric(), "metric is required");
        Validate.notNull(request.getFrom(), "from is required");

        //we assume the base target has no extra paths that should be interpolated
        Map<String, Object> requiredParametersMap = new HashMap<String, Object>();
        // Only the two required values go into this map, which is passed to the endpoint builder
        // together with the client; optional fields never reach it.
        requiredParametersMap.put("metric", request.getMetric());
        requiredParametersMap.put("from", request.getFrom());


        WrappedWebTarget newBaseTarget =
                com.oracle.bmc.internal.EndpointBuilder.populateServiceParametersInEndpoint(
                        client, requiredParametersMap);

        // Yields the resolved endpoint followed by /v1/preaggregations; nothing from the request
        // goes into the path itself.
        WrappedWebTarget target = newBaseTarget
                .path("/v1")
                .path("preaggregations");


        // Required parameters are always sent and come first. For example metric=cpu, from=t0,
        // hostname=h1 and every other field null gives
        // /v1/preaggregations?metric=cpu&from=t0&hostname=h1.
        target =  target.queryParam("metric", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getMetric()));

        target =  target.queryParam("from", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getFrom()));

        // Each optional field adds its parameter only when it is non-null; a null field is left
        // out of the URL entirely rather than sent with an empty value.
        if (request.getTo() != null) {
            target =  target.queryParam("to", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getTo()));
        }

        if (request.getAggregation() != null) {
            target =  target.queryParam("aggregation", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getAggregation()));
        }

        if (request.getHostname() != null) {
            target =  target.queryParam("hostname", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getHostname()));
        }

        if (request.getRegion() != null) {
            target =  target.queryParam("region", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getRegion()));
        }

        if (request.getProject() != null) {
            target =  target.queryParam("project", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getProject()));
        }

        if (request.getFleet() != null) {
            target =  target.queryParam("fleet", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getFleet()));
        }

        // This operation spells the zone parameters out as availabilityDomain and faultDomain,
        // whereas GetMetricsConverter sends the shorter ad and fd.
        if (request.getAvailabilityDomain() != null) {
            target =  target.queryParam("availabilityDomain", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getAvailabilityDomain()));
        }

        if (request.getFaultDomain() != null) {
            target =  target.queryParam("faultDomain", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getFaultDomain()));
        }

        if (request.getGranularity() != null) {
            target =  target.queryParam("granularity", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getGranularity()));
        }

        // No request body is attached here; everything the service needs travels in the query
        // string.
        WrappedInvocationBuilder ib = target.request();
        ib.accept(new String[] {"application/json"});

        if (client.getClientConfigurator() != null) {
            // client configurator can/will override the Accept header
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        // The builder is returned without being invoked, so issuing the call is left to the
        // caller.
        return ib;
    }

    /**
     * Same as {@link #fromResponse(Optional)} without service details.
     */
    public static Function<Response, GetAggregatedMetricsResponse> fromResponse() {
        // Passing empty details makes the transformer use the factory overload that takes only the
        // model class.
        return fromResponse(Optional.empty());
    }

    /**
     * Creates a {@link com.oracle.pic.telemetry.dianoga.responses.GetAggregatedMetricsResponse.Builder function}
     * that will transform a raw {@link javax.ws.rs.core.Response response}
     * into its deserialized form.
     * @return The transformer function
     * @param serviceDetails The service details
     */
    public static Function<Response, GetAggregatedMetricsResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        // The returned function captures serviceDetails and can be applied to any number of
        // responses; no conversion work happens until apply runs.
        Function<Response, GetAggregatedMetricsResponse> transformer = new Function<Response, GetAggregatedMetricsResponse>() {
            @Override
            public GetAggregatedMetricsResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.GetAggregatedMetricsResponse");
                Function<Response, WithHeaders<com.oracle.pic.telemetry.dianoga.model.GetAggregatedMetricsQueryResponse>> responseFn;
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                        com.oracle.pic.telemetry.dianoga.model.GetAggregatedMetricsQueryResponse.class,
                        serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                        com.oracle.pic.telemetry.dianoga.model.GetAggregatedMetricsQueryResponse.class);
                }
                // Reads the body into the model object and exposes the response headers, both of
                // which feed the builder below.
                WithHeaders<com.oracle.pic.telemetry.dianoga.model.GetAggregatedMetricsQueryResponse> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                // The HTTP status and all headers are copied onto the result so callers can
                // inspect them next to the payload.
                GetAggregatedMetricsResponse.Builder builder = GetAggregatedMetricsResponse.builder()
                                                    .__httpStatusCode__(rawResponse.getStatus())
                                                    .headers(headers);

                // No paging or other headers are pulled out individually, unlike
                // FleetsGetConverter; the whole body becomes the single payload field.
                builder.getAggregatedMetricsQueryResponse(response.getItem());

                GetAggregatedMetricsResponse responseWrapper = builder.build();
                // Closing comes only after the item has been read and the wrapper built, so the
                // body is no longer needed; a buffered response is left open.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }

}
