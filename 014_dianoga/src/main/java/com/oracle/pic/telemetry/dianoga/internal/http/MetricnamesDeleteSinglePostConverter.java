/*
 * Turns a delete-single-metric-name call into an HTTP invocation and turns the reply back into a
 * typed response. interceptRequest hands the request through unchanged. fromRequest builds an
 * invocation builder that accepts JSON, on the /v1/metricnames/deleteSingle path under the
 * client's endpoint. fromResponse returns a function that deserializes the body into
 * DeleteSingleMetricNameResponse and wraps it with the HTTP status code and headers. Every call of
 * the class shares the two static fields.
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
import com.oracle.pic.telemetry.dianoga.model.DeleteSingleMetricNameResponse;
import com.oracle.pic.telemetry.dianoga.requests.MetricnamesDeleteSinglePostRequest;
import com.oracle.pic.telemetry.dianoga.responses.MetricnamesDeleteSinglePostResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetricnamesDeleteSinglePostConverter {

    /**
     * One factory instance serves every transform function this class hands out, and each apply
     * call asks it for a new converter.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(MetricnamesDeleteSinglePostConverter.class);

    /**
     * Hook point left as identity: the same request object comes back, with no check or copy.
     */
    public static MetricnamesDeleteSinglePostRequest interceptRequest(MetricnamesDeleteSinglePostRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, MetricnamesDeleteSinglePostRequest request) {
        // Both checks run before any URL is built, so a null request or a null inner
        // deleteSingleMetricNameRequest is rejected before the client is touched.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getDeleteSingleMetricNameRequest(), "deleteSingleMetricNameRequest is required");

        /* Required parameter paths */
        Map<String, Object> requiredParametersMap = new HashMap<>();
        // The map is empty because this path has no templated parameters, so only the client's
        // service-level endpoint values are filled in.
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);

        /* Mandatory paths */
        WrappedWebTarget target = newBaseTarget
                .path("/v1")
                .path("metricnames")
                .path("deleteSingle");

        WrappedInvocationBuilder ib = target.request();

        ib.accept(MediaType.APPLICATION_JSON);

        // The configurator runs last, after the Accept header is set, so it sees and can adjust
        // the finished builder; with no configurator the builder is returned as it is.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }


    public static Function<Response, MetricnamesDeleteSinglePostResponse> fromResponse() {
        // Same as the overload below with no service details, so the factory's plain create method
        // is used.
        return fromResponse(Optional.empty());
    }

    public static Function<Response, MetricnamesDeleteSinglePostResponse> fromResponse(
            final Optional<ServiceDetails> serviceDetails) {
        Function<Response, MetricnamesDeleteSinglePostResponse> transformer =
                new Function<Response, MetricnamesDeleteSinglePostResponse>() {
            @Override
            public MetricnamesDeleteSinglePostResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for "
                        + "com.oracle.pic.telemetry.dianoga.responses.MetricnamesDeleteSinglePostResponse");
                Function<Response, WithHeaders<DeleteSingleMetricNameResponse>> responseFn;
                // With service details present the converter is built with them, otherwise
                // without; either way a new converter is made for each response.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(DeleteSingleMetricNameResponse.class,
                            serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(DeleteSingleMetricNameResponse.class);
                }
                WithHeaders<DeleteSingleMetricNameResponse> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                MetricnamesDeleteSinglePostResponse.Builder builder = MetricnamesDeleteSinglePostResponse.builder()
                        .__httpStatusCode__(rawResponse.getStatus())
                        .headers(headers);
                // The item comes from the deserialized body; status and headers were already set
                // on the builder above.
                builder.deleteSingleMetricNameResponse(response.getItem());
                MetricnamesDeleteSinglePostResponse responseWrapper = builder.build();
                // Closing comes after getItem, once the body has been read into the item; this
                // helper leaves a buffered response open.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }

}
