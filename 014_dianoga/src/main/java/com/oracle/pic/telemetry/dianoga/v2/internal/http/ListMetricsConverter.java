/*
 * Builds the HTTP call for the listMetrics action and converts the reply into a
 * ListMetricsResponse. fromRequest checks that the request and its listMetricsDetails are present
 * and targets /v2/metrics/actions/listMetrics under the client's endpoint. It adds optional query
 * parameters, asks for JSON, forwards opc-request-id when given and lets the client's configurator
 * adjust the builder last. fromResponse returns a deferred function that reads the body as a list
 * of T2Metric. That function copies the status code, headers, next page token and opc-request-id
 * into the response, then passes the raw reply to ResponseHelper for closing.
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
import com.oracle.pic.telemetry.dianoga.model.T2Metric;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListMetricsRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListMetricsResponse;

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

/**
 * This class contains the logic for transforming a {@link ListMetricsRequest} into an HTTP
 * request for the ListMetrics operation, and to transform a {@link Response} into a
 * {@link ListMetricsResponse}.
 */
public class ListMetricsConverter {

    /**
     * Shared across all transformers; each apply call gets a fresh conversion function from it.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(ListMetricsConverter.class);

    /**
     * Identity pass-through: the same request object comes back.
     */
    public static ListMetricsRequest interceptRequest(ListMetricsRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ListMetricsRequest request) {
        Validate.notNull(request, "request instance is required");
        // Unlike the query fields, listMetricsDetails is mandatory, so a request without it stops
        // here before any URL is built.
        Validate.notNull(request.getListMetricsDetails(), "listMetricsDetails is required");

        final Map<String, Object> requiredParametersMap = new HashMap<>();

        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(
                client, requiredParametersMap);

        // Four segments give .../v2/metrics/actions/listMetrics; none holds a placeholder, which
        // is why the parameter map stays empty.
        WrappedWebTarget target = newBaseTarget.path("/v2").path("metrics").path("actions").path("listMetrics");

        // All four query parameters are optional and are added in this order when non-null:
        // compartmentId "c1" with compartmentIdInSubtree true gives
        // ?compartmentId=c1&compartmentIdInSubtree=true after encoding.
        if (request.getCompartmentId() != null) {
            target = target.queryParam("compartmentId", HttpUtils.attemptEncodeQueryParam(
                    request.getCompartmentId()));
        }

        if (request.getPage() != null) {
            target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(
                    request.getPage()));
        }

        if (request.getLimit() != null) {
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(
                    request.getLimit()));
        }

        if (request.getCompartmentIdInSubtree() != null) {
            target = target.queryParam("compartmentIdInSubtree", HttpUtils.attemptEncodeQueryParam(
                    request.getCompartmentIdInSubtree()));
        }

        WrappedInvocationBuilder ib = target.request();

        ib.accept("application/json");

        // opc-request-id travels as a header, not a query parameter, and is sent only when the
        // caller set it; the response side reads the same header name back.
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        // Runs after Accept and opc-request-id are set, so the configurator's changes apply on top
        // of them.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }
        return ib;
    }

    public static Function<Response, ListMetricsResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, ListMetricsResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        Function<Response, ListMetricsResponse> transformer = new Function<Response, ListMetricsResponse>() {
            @Override
            public ListMetricsResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses.ListMetricsResponse");

                // The factory is given serviceDetails together with the list type when present, or
                // just the type otherwise.
                Function<Response, WithHeaders<List<T2Metric>>> responseFn;
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                            new GenericType<List<T2Metric>>() {},
                            serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                            new GenericType<List<T2Metric>>() {});
                }

                WithHeaders<List<T2Metric>> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();

                ListMetricsResponse.Builder builder =
                        ListMetricsResponse.builder().__httpStatusCode__(rawResponse.getStatus()).headers(headers);
                List<T2Metric> responseBody = (List<T2Metric>) response.getItem();

                builder.items(responseBody);

                // Only the first value of each header is read, and a missing opc-next-page or
                // opc-request-id leaves that field unset. Unlike the alarm listings, no
                // previous-page token is read here.
                Optional<List<String>> opcNextPageHeader = HeaderUtils.getHeadersWithName(headers, "opc-next-page");
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(
                            HeaderUtils.toValue("opc-next-page", opcNextPageHeader.get().get(0), String.class));
                }
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.getHeadersWithName(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(
                            HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }


                // Building happens before the raw reply is handed off for closing, so the items
                // and headers have been pulled out by then.
                ListMetricsResponse responseWrapper = builder.build();
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }

}
