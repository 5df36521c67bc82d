/*
 * Maps an AlarmsGetRequest onto an invocation builder for /v1/alarms and maps the JAX-RS Response
 * back into an AlarmsGetResponse that holds a list of Alarm items. Calls go in the order
 * interceptRequest, fromRequest, then the function from fromResponse applied to the returned
 * Response. No path parameter is needed: metricName, limit and page are all optional query
 * parameters, and the reply's opc-next-page and opc-previous-page headers carry the tokens for the
 * neighbouring pages. The static conversion factory and logger are the only state, and every call
 * shares them.
 */
package com.oracle.pic.telemetry.dianoga.internal.http;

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
import com.oracle.pic.telemetry.dianoga.model.Alarm;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsGetResponse;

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

public class AlarmsGetConverter {
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsGetConverter.class);

    /**
     * Returns the given request unchanged; this is the place for adjustments made before sending.
     */
    public static AlarmsGetRequest interceptRequest(AlarmsGetRequest request) {


        return request;
    }

    /**
     * Only the request itself is required. For metricName "cpu" and page "p2", the target becomes
     * /v1/alarms?metricName=cpu&page=p2, with the filters appended in the order metricName, limit,
     * page.
     */
    public static WrappedInvocationBuilder fromRequest(
            RestClient client, AlarmsGetRequest request) {
        Validate.notNull(request, "request instance is required");

        // The map stays empty because this endpoint has no path parameters. The endpoint is still
        // resolved through EndpointBuilder, so the base target comes from the client.
        Map<String, Object> requiredParametersMap = new HashMap<>();

        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);

        WrappedWebTarget target =
            newBaseTarget
                .path("/v1")
                .path("alarms");
        // A null filter is skipped entirely rather than sent empty. Each queryParam result is
        // reassigned to target.
        if (request.getMetricName() != null) {
            target = target.queryParam("metricName", HttpUtils.attemptEncodeQueryParam(request.getMetricName()));
        }
        if (request.getLimit() != null) {
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }
        if (request.getPage() != null) {
            target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(request.getPage()));
        }

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // Runs after the Accept header is set, so a configured customizer can override or add to
        // it.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }
        return ib;
    }

    public static Function<javax.ws.rs.core.Response, AlarmsGetResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    /**
     * Each call of the returned function builds a fresh deserializer, with serviceDetails when
     * they are supplied, and then reads a JSON list of Alarm.
     */
    public static Function<javax.ws.rs.core.Response, AlarmsGetResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        Function<javax.ws.rs.core.Response, AlarmsGetResponse> transformer = new Function<javax.ws.rs.core.Response, AlarmsGetResponse>() {
            @Override
            public AlarmsGetResponse apply(javax.ws.rs.core.Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.AlarmsGetResponse");

                // A GenericType is needed so the converter knows the list's element type, which a
                // class literal cannot carry.
                Function<Response, WithHeaders<java.util.List<Alarm>>> responseFn;
                if (serviceDetails.isPresent()) {
                    responseFn =
                            RESPONSE_CONVERSION_FACTORY.create(new GenericType<java.util.List<Alarm>>() {}, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(new GenericType<java.util.List<Alarm>>() {});
                }
                WithHeaders<java.util.List<Alarm>> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();

                AlarmsGetResponse.Builder builder =
                        AlarmsGetResponse.builder()
                            .__httpStatusCode__(rawResponse.getStatus())
                            .headers(headers);

                builder.items(response.getItem());
                // Paging tokens come from the first value of each header and are copied only when
                // the header exists.
                Optional<List<String>> opcNextPageHeader = HeaderUtils.getHeadersWithName(headers, "opc-next-page");
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(HeaderUtils.toValue("opc-next-page", opcNextPageHeader.get().get(0), String.class));
                }

                Optional<List<String>> opcPreviousPageHeader = HeaderUtils.getHeadersWithName(headers, "opc-previous-page");
                if (opcPreviousPageHeader.isPresent()) {
                    builder.opcPreviousPage(HeaderUtils.toValue("opc-previous-page", opcPreviousPageHeader.get().get(0), String.class));
                }

                AlarmsGetResponse responseWrapper = builder.build();
                // Closing comes last, after the items and headers are already held by the built
                // response.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }

}
