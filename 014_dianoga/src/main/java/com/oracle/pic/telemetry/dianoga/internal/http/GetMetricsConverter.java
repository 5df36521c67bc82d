/*
 * Prepares the HTTP call for the GetMetrics operation and converts the reply into a
 * GetMetricsResponse. fromRequest rejects a request without a metric or a from value, resolves the
 * client's endpoint, targets /v1/metrics and appends a query parameter for each field that is set,
 * then adds a JSON Accept header and lets an optional client configurator adjust the builder.
 * fromResponse produces a reusable function that turns the raw reply into a
 * GetMetricsQueryResponse, records status and headers, and closes the raw reply. Only the static
 * factory and logger are shared between the two halves.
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
import com.oracle.pic.telemetry.dianoga.requests.GetMetricsRequest;
import com.oracle.pic.telemetry.dianoga.responses.GetMetricsResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invocation body generator and response transformer for dianoga API operation GetMetrics.
 */
public class GetMetricsConverter {

    /**
     * One factory for the whole class; every apply call of a transformer creates its conversion
     * function from it.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();


    /**
     * Written to only at trace level, once per transformed response.
     */
    private static final Logger LOG = LoggerFactory.getLogger(GetMetricsConverter.class);

    /**
     * This API is a no-op general purpose mechanism for intercepting requests.
     * A more conservative interception mechanism
     * is the client configurator and/or instrumenting the HTTP client.
     *
     * @param request The SDK request
     * @return The SDK request
     */
    public static GetMetricsRequest interceptRequest(GetMetricsRequest request) {
        // Nothing is altered; the argument object itself comes back to the caller.
        return request;
    }

    /**
     * Creates the {@link WrappedInvocationBuilder wrapped invocation builder} from an HTTP client
     * and on-the-wire SDK request object.
     * @param client The web target for the desired resource
     * @param request The on-the-wire request.
     * @return The wrapped invocation builder
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, GetMetricsRequest request) {
        // Validation happens first, so a request missing metric or from is refused before any URL
        // is assembled.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getMetric(), "metric is required");
        Validate.notNull(request.getFrom(), "from is required");

        //we assume the base target has no extra paths that should be interpolated
        Map<String, Object> requiredParametersMap = new HashMap<String, Object>();
        // The endpoint builder receives only these two required values alongside the client; none
        // of the optional filters are placed in the map.
        requiredParametersMap.put("metric", request.getMetric());
        requiredParametersMap.put("from", request.getFrom());


        WrappedWebTarget newBaseTarget =
                com.oracle.bmc.internal.EndpointBuilder.populateServiceParametersInEndpoint(
                        client, requiredParametersMap);

        // The path is always /v1/metrics under the resolved endpoint, with no request values
        // interpolated into it.
        WrappedWebTarget target = newBaseTarget
                .path("/v1")
                .path("metrics");


        // Metric and from are appended unconditionally and ahead of the filters. For example
        // metric=mem, from=t0, service=s1 and the rest null produces
        // /v1/metrics?metric=mem&from=t0&service=s1.
        target =  target.queryParam("metric", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getMetric()));

        target =  target.queryParam("from", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getFrom()));

        // Optional filters follow the same rule throughout: a null value adds nothing, a non-null
        // value adds exactly one parameter.
        if (request.getTo() != null) {
            target =  target.queryParam("to", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getTo()));
        }

        if (request.getAggregation() != null) {
            target =  target.queryParam("aggregation", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getAggregation()));
        }

        if (request.getHostname() != null) {
            target =  target.queryParam("hostname", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getHostname()));
        }

        // The service filter exists only on this operation; GetAggregatedMetricsConverter has no
        // counterpart.
        if (request.getService() != null) {
            target =  target.queryParam("service", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getService()));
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

        // The zone filters go out under the short names ad and fd here, not the availabilityDomain
        // and faultDomain names used for aggregated metrics.
        if (request.getAd() != null) {
            target =  target.queryParam("ad", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getAd()));
        }

        if (request.getFd() != null) {
            target =  target.queryParam("fd", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getFd()));
        }

        if (request.getGranularity() != null) {
            target =  target.queryParam("granularity", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getGranularity()));
        }

        // All inputs travel in the query string; this method attaches no body.
        WrappedInvocationBuilder ib = target.request();
        ib.accept(new String[] {"application/json"});

        if (client.getClientConfigurator() != null) {
            // client configurator can/will override the Accept header
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        // The builder comes back ready but unsent; the caller decides when to invoke it.
        return ib;
    }

    /**
     * Same as {@link #fromResponse(Optional)} without service details.
     */
    public static Function<Response, GetMetricsResponse> fromResponse() {
        // Delegates with empty details, so the conversion function is created from the model class
        // alone.
        return fromResponse(Optional.empty());
    }

    /**
     * Creates a {@link com.oracle.pic.telemetry.dianoga.responses.GetMetricsResponse.Builder function}
     * that will transform a raw {@link javax.ws.rs.core.Response response}
     * into its deserialized form.
     * @return The transformer function
     * @param serviceDetails The service details
     */
    public static Function<Response, GetMetricsResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        // The function keeps serviceDetails from this call and does its work lazily, each time it
        // is applied to a response.
        Function<Response, GetMetricsResponse> transformer = new Function<Response, GetMetricsResponse>() {
            @Override
            public GetMetricsResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.GetMetricsResponse");
                Function<Response, WithHeaders<com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse>> responseFn;
                // When details are supplied, they are given to the factory along with the model
                // class; otherwise only the class is passed.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                        com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse.class,
                        serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                        com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse.class);
                }
                // Deserializes the body into the query model and makes the headers available for
                // the result.
                WithHeaders<com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                // Status code and headers are carried over unchanged so the caller sees them with
                // the payload.
                GetMetricsResponse.Builder builder = GetMetricsResponse.builder()
                                                    .__httpStatusCode__(rawResponse.getStatus())
                                                    .headers(headers);

                // The deserialized body is stored as the only payload; no individual headers such
                // as paging tokens are extracted.
                builder.getMetricsQueryResponse(response.getItem());

                GetMetricsResponse responseWrapper = builder.build();
                // The raw reply is closed only after the item and headers have been consumed;
                // buffered responses are not closed here.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }

}
