/*
 * Builds the HTTP call that lists alarm transition history and converts the reply into a
 * ListAlarmsTransitionHistoryResponse. fromRequest targets /v2/alarms/transitions under the
 * client's endpoint and adds compartmentId, page and limit as query parameters when set. It
 * requests JSON and then hands the builder to the client's configurator. fromResponse returns a
 * deferred function that reads the body as a list of AlarmsTransitionsSummary. That function
 * copies the status code, headers and the next and previous page tokens into the response, then
 * passes the raw reply to ResponseHelper for closing.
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
import com.oracle.pic.telemetry.dianoga.model.AlarmsTransitionsSummary;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListAlarmsTransitionHistoryRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListAlarmsTransitionHistoryResponse;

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
 * This class contains the logic for transforming a {@link ListAlarmsTransitionHistoryRequest} into an HTTP
 * request for the ListAlarmsTransitionHistory operation, and to transform a {@link Response} into a
 * {@link ListAlarmsTransitionHistoryResponse}.
 */
public class ListAlarmsTransitionHistoryConverter {

    /**
     * One factory instance serves all transformers from this class; every apply call creates a
     * fresh conversion function from it.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(ListAlarmsTransitionHistoryConverter.class);

    /**
     * Returns the given request as is; nothing is altered.
     */
    public static ListAlarmsTransitionHistoryRequest interceptRequest(ListAlarmsTransitionHistoryRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, ListAlarmsTransitionHistoryRequest request) {
        Validate.notNull(request, "request instance is required");

        // Left empty because the transitions path has no placeholders for the endpoint builder to
        // fill.
        final Map<String, Object> requiredParametersMap = new HashMap<>();

        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(
                client, requiredParametersMap);

        WrappedWebTarget target = newBaseTarget.path("/v2").path("alarms").path("transitions");

        // Each of the three filters is appended only when non-null, in this order: with page "p2"
        // set and the others null, the query is just ?page=p2.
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

        // target.request() turns the finished URL into an invocation builder; header settings go
        // on this builder, not on the target.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Called last so the configurator sees the builder with its Accept header already set.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    public static Function<Response, ListAlarmsTransitionHistoryResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    /**
     * The function is created now but parses nothing until applied; serviceDetails, when present,
     * is passed to the factory together with the target type.
     */
    public static Function<Response, ListAlarmsTransitionHistoryResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        Function<Response, ListAlarmsTransitionHistoryResponse> transformer = new Function<Response, ListAlarmsTransitionHistoryResponse>() {
            @Override
            public ListAlarmsTransitionHistoryResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses.ListAlarmsTransitionHistoryResponse");

                Function<Response, WithHeaders<List<AlarmsTransitionsSummary>>> responseFn;
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                            new GenericType<List<AlarmsTransitionsSummary>>() {},
                            serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                            new GenericType<List<AlarmsTransitionsSummary>>() {});
                }

                WithHeaders<List<AlarmsTransitionsSummary>> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();

                ListAlarmsTransitionHistoryResponse.Builder builder =
                        ListAlarmsTransitionHistoryResponse.builder().__httpStatusCode__(rawResponse.getStatus()).headers(headers);
                // The item is cast to the element type the factory was asked to produce.
                List<AlarmsTransitionsSummary> responseBody = (List<AlarmsTransitionsSummary>) response.getItem();

                builder.items(responseBody);

                // Both paging headers are optional. For each one present, only its first value
                // becomes the token; an absent header leaves that field unset.
                Optional<List<String>> opcNextPageHeader = HeaderUtils.getHeadersWithName(headers, "opc-next-page");
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(
                            HeaderUtils.toValue("opc-next-page", opcNextPageHeader.get().get(0), String.class));
                }
                Optional<List<String>> opcPreviousPageHeader = HeaderUtils.getHeadersWithName(headers, "opc-previous-page");
                if (opcPreviousPageHeader.isPresent()) {
                    builder.opcPreviousPage(
                            HeaderUtils.toValue("opc-previous-page", opcPreviousPageHeader.get().get(0), String.class));
                }


                // Building comes before handing the raw reply off for closing, so the items and
                // headers are taken out first.
                ListAlarmsTransitionHistoryResponse responseWrapper = builder.build();
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }

}
