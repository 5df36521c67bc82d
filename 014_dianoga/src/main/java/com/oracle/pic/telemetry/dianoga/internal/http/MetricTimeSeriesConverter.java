package com.oracle.pic.telemetry.dianoga.internal.http;

import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2;
import com.oracle.bmc.http.internal.ResponseHelper;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.requests.MetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.responses.MetricTimeSeriesResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invocation body generator and response transformer for dianoga API operation MetricTimeSeries.
 */
public class MetricTimeSeriesConverter {

    /**
     * One factory is shared by every call to this operation.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();


    private static final Logger LOG = LoggerFactory.getLogger(MetricTimeSeriesConverter.class);

    /**
     * This API is a no-op general purpose mechanism for intercepting requests.
     * A more conservative interception mechanism
     * is the client configurator and/or instrumenting the HTTP client.
     *
     * @param request The SDK request
     * @return The SDK request
     */
    public static MetricTimeSeriesRequest interceptRequest(MetricTimeSeriesRequest request) {
        return request;
    }

    /**
     * Creates the {@link WrappedInvocationBuilder wrapped invocation builder} from an HTTP client
     * and on-the-wire SDK request object.
     * @param client The web target for the desired resource
     * @param request The on-the-wire request.
     * @return The wrapped invocation builder
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, MetricTimeSeriesRequest request) {
        // The request and its put payload must both be non-null, or this throws before any
        // endpoint work.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getPutMetricTimeSeriesRequest(), "putMetricTimeSeriesRequest is required");

        //we assume the base target has no extra paths that should be interpolated
        Map<String, Object> requiredParametersMap = new HashMap<String, Object>();


        // There are no required path or template values, so an empty map is passed.
        WrappedWebTarget newBaseTarget =
                com.oracle.bmc.internal.EndpointBuilder.populateServiceParametersInEndpoint(
                        client, requiredParametersMap);

        // The target is base + "/v1/series", with no query parameters.
        WrappedWebTarget target = newBaseTarget
                .path("/v1")
                .path("series");


        WrappedInvocationBuilder ib = target.request();
        // JSON is the default Accept value; a configurator may replace it.
        ib.accept(new String[] {"application/json"});

        // The configurator runs last and sees the finished builder.
        if (client.getClientConfigurator() != null) {
            // client configurator can/will override the Accept header
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Same as {@link #fromResponse(Optional)} without service details.
     */
    public static Function<Response, MetricTimeSeriesResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    /**
     * Creates a {@link com.oracle.pic.telemetry.dianoga.responses.MetricTimeSeriesResponse.Builder function}
     * that will transform a raw {@link javax.ws.rs.core.Response response}
     * into its deserialized form.
     * @return The transformer function
     * @param serviceDetails The service details
     */
    public static Function<Response, MetricTimeSeriesResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        // The transformer can be reused; each apply builds its own conversion function.
        Function<Response, MetricTimeSeriesResponse> transformer = new Function<Response, MetricTimeSeriesResponse>() {
            @Override
            public MetricTimeSeriesResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.MetricTimeSeriesResponse");
                Function<Response, WithHeaders<com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse>> responseFn;
                // Service details, when supplied, are given to the conversion; otherwise the plain
                // overload is used.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                        com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse.class,
                        serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                        com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse.class);
                }
                // The body is read as PutMetricTimeSeriesResponse, and the headers come from the
                // converted result.
                WithHeaders<com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                MetricTimeSeriesResponse.Builder builder = MetricTimeSeriesResponse.builder()
                                                    .__httpStatusCode__(rawResponse.getStatus())
                                                    .headers(headers);

                // The deserialized body is stored as is, with no null substitution.
                builder.putMetricTimeSeriesResponse(response.getItem());

                MetricTimeSeriesResponse responseWrapper = builder.build();
                // The close comes after the wrapper is built, so the body and headers were read
                // before it.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }

}
