/*
 * Builds the request for /v2/metrics/actions/summarizeMetricsData, adding optional compartment
 * query parameters and an opc-request-id header, and converts the reply into a
 * SummarizeMetricsDataResponse. The reply body is read as a list of T2MetricData, stored as items,
 * and the first opc-request-id header value, if any, is copied out. fromRequest requires the
 * request and its details object; every other field is optional and skipped when null. The methods
 * share only the static conversion factory and logger.
 */
package com.oracle.pic.telemetry.dianoga.v2.internal.http;

import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2;
import com.oracle.bmc.http.internal.ResponseHelper;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.internal.EndpointBuilder;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.v2.model.T2MetricData;
import com.oracle.pic.telemetry.dianoga.v2.requests.SummarizeMetricsDataRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.SummarizeMetricsDataResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SummarizeMetricsDataConverter {
    /**
     * One factory per class, reused by every transformer built below.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(SummarizeMetricsDataConverter.class);

    /**
     * Returns the given request, unchanged.
     */
    public static SummarizeMetricsDataRequest interceptRequest(SummarizeMetricsDataRequest request) {
        // default do nothing.
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, SummarizeMetricsDataRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null details object fails here; compartment fields and request id may be null.
        Validate.notNull(request.getSummarizeMetricsDataDetails(), "summarizeMetricsDataDetails is required");

        // Empty because the path has no per-request segment.
        Map<String, Object> requiredParametersMap = new HashMap<>();
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client,
                requiredParametersMap);
        WrappedWebTarget target = newBaseTarget
                .path("/v2")
                .path("metrics")
                .path("actions")
                .path("summarizeMetricsData");
        // Each query parameter is added only when non-null, so a null compartmentId leaves it out
        // of the URL instead of sending an empty value.
        if (request.getCompartmentId() != null) {
            // queryParam returns a new target, so the result must be reassigned or the parameter
            // is lost.
            target = target.queryParam("compartmentId", HttpUtils.attemptEncodeQueryParam(request.getCompartmentId()));
        }

        if (request.getCompartmentIdInSubtree() != null) {
            // Example: compartmentId "c1" with compartmentIdInSubtree null gives only
            // ?compartmentId=c1.
            target = target.queryParam("compartmentIdInSubtree", HttpUtils.attemptEncodeQueryParam(request.getCompartmentIdInSubtree()));
        }

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Header is set only when a request id is given.
        if (request.getOpcRequestId() != null) ib.header("opc-request-id", request.getOpcRequestId());
        // Runs after headers and query parameters so the configurator sees and can change them;
        // skipped when the client has none.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    public static java.util.function.Function<Response, SummarizeMetricsDataResponse> fromResponse() {
        // Same as fromResponse(Optional.empty()), using the factory without ServiceDetails.
        return fromResponse(Optional.empty());
    }

    public static java.util.function.Function<Response, SummarizeMetricsDataResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        java.util.function.Function<Response, SummarizeMetricsDataResponse> transformer = new java.util.function.Function<Response, SummarizeMetricsDataResponse>() {
            @Override
            public SummarizeMetricsDataResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses.SummarizeMetricsDataResponse");
                java.util.function.Function<Response, WithHeaders<List<T2MetricData>>> responseFn;
                if (serviceDetails.isPresent()) {
                    // The anonymous GenericType subclass keeps the List<T2MetricData> element type
                    // at runtime, which a plain List.class would lose to erasure.
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(new GenericType<List<T2MetricData>>(){}, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(new GenericType<List<T2MetricData>>(){});
                }
                WithHeaders<List<T2MetricData>> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();


                SummarizeMetricsDataResponse.Builder builder = SummarizeMetricsDataResponse.builder().__httpStatusCode__(rawResponse.getStatus()).headers(headers);

                // The deserialized list becomes the response's items.
                builder.items(response.getItem());

                Optional<List<String>> opcRequestIdHeader = HeaderUtils.getHeadersWithName(headers, "opc-request-id");
                // An absent header leaves opcRequestId unset; with several values, only the first
                // is used, for example ["r1","r2"] gives "r1".
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }


                SummarizeMetricsDataResponse responseWrapper = builder.build();
                // Closed only after items, headers and request id are copied into the wrapper.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
