/*
 * Turns an alarm search request into a GET against /v1/alarms/search and turns the service's JSON
 * reply back into a typed response. fromRequest validates the request and fills the endpoint's
 * service parameters with the project. It then appends each filter that is set as a query
 * parameter and returns an invocation builder that accepts JSON. fromResponse hands back a
 * function that reads the body as a list of Alarm, copies status, headers and paging tokens into
 * AlarmsSearchGetResponse, and then closes the raw response. The two sides share nothing but the
 * static conversion factory and logger.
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
import com.oracle.pic.telemetry.dianoga.requests.AlarmsSearchGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsSearchGetResponse;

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

public class AlarmsSearchGetConverter {

    /**
     * One factory is shared by every transformer this class creates. Each call to apply asks it
     * for a fresh conversion function rather than caching one.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsSearchGetConverter.class);

    /**
     * Returns the very instance passed in with no field changed, so calling it before fromRequest
     * does not alter the built request.
     */
    public static AlarmsSearchGetRequest interceptRequest(AlarmsSearchGetRequest request) {
        // no-op
        return request;
    }

    /**
     * Creates a new WrappedInvocationBuilder from the given parameters.
     *
     * This method provides a way to get a WrappedInvocationBuilder instance from the
     * request model and the generated raw JAX-RS client.
     *
     * @param client - Generated RestInterface to make the HTTP call
     * @param request - The request to be made to the service
     * @return a new WrappedInvocationBuilder
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, AlarmsSearchGetRequest request) {
        // Both checks run before any URL work, so a null request or a null project fails here
        // instead of producing a target without the mandatory project value.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getProject(), "project is required");

        Map<String, Object> requiredParametersMap = new HashMap<>();

        // The project goes into the map used to fill service parameters in the endpoint. It is
        // also sent again below as a query parameter, and the two uses are independent.
        requiredParametersMap.put("project", request.getProject());

        WrappedWebTarget newBaseTarget =
                EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
        // Each path call adds one segment, giving .../v1/alarms/search under the endpoint built
        // above.
        WrappedWebTarget target = newBaseTarget.path("/v1").path("alarms").path("search");

        // Every optional filter follows the same rule: a null getter means the parameter is left
        // out entirely. The order of these calls is the order in the query string, e.g. metricName
        // cpu and project p1 with all else null yield ?metricName=cpu&project=p1.
        if (request.getMetricName() != null) {
            target = target.queryParam("metricName", HttpUtils.attemptEncodeQueryParam(request.getMetricName()));
        }
        if (request.getAlarmName() != null) {
            target = target.queryParam("alarmName", HttpUtils.attemptEncodeQueryParam(request.getAlarmName()));
        }
        if (request.getAlarmDescription() != null) {
            target = target.queryParam("alarmDescription", HttpUtils.attemptEncodeQueryParam(
                request.getAlarmDescription()));
        }
        if (request.getHostname() != null) {
            target = target.queryParam("hostname", HttpUtils.attemptEncodeQueryParam(request.getHostname()));
        }
        // Unlike the filters around it, project is added unconditionally, because the null check
        // at the top guarantees it has a value here.
        target = target.queryParam("project", HttpUtils.attemptEncodeQueryParam(request.getProject()));
        if (request.getFleet() != null) {
            target = target.queryParam("fleet", HttpUtils.attemptEncodeQueryParam(request.getFleet()));
        }
        if (request.getAvailabilityDomain() != null) {
            target = target.queryParam("availabilityDomain", HttpUtils.attemptEncodeQueryParam(
                request.getAvailabilityDomain()));
        }
        if (request.getGranularity() != null) {
            target = target.queryParam("granularity", HttpUtils.attemptEncodeQueryParam(request.getGranularity()));
        }
        if (request.getFaultDomain() != null) {
            target = target.queryParam("faultDomain", HttpUtils.attemptEncodeQueryParam(request.getFaultDomain()));
        }
        // limit and page go through the same encoding helper as the string filters and are
        // likewise omitted when null.
        if (request.getLimit() != null) {
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }
        if (request.getPage() != null) {
            target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(request.getPage()));
        }

        // From here on the URL is fixed by the target, and only invocation settings such as
        // headers change.
        WrappedInvocationBuilder ib = target.request();

        // fromResponse reads the reply as JSON, so the request asks for that media type.
        ib.accept("application/json");

        // The client configurator is optional. When present it receives both the request model and
        // the builder, and it runs last, after Accept has been set.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Convenience overload that delegates with an empty ServiceDetails, so the factory is used
     * without service context.
     */
    public static Function<Response, AlarmsSearchGetResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    /**
     * Nothing is converted until the returned function is applied to a Response. The function
     * captures only serviceDetails, so it can be applied to many responses.
     */
    public static Function<Response, AlarmsSearchGetResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        final Function<Response, AlarmsSearchGetResponse> transformer =
                new Function<Response, AlarmsSearchGetResponse>() {
            @Override
            public AlarmsSearchGetResponse apply(Response rawResponse) {
                LOG.trace(
                        "Transform function invoked for com.oracle.pic.telemetry.dianoga.responses"
                                + ".AlarmsSearchGetResponse");
                Function<Response, WithHeaders<List<Alarm>>> responseFn;
                // The anonymous GenericType subclass keeps the List<Alarm> element type available
                // at runtime, which a plain List.class could not carry. ServiceDetails is passed
                // along only when the caller supplied it.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(new GenericType<List<Alarm>>() {},
                            serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(new GenericType<List<Alarm>>() {});
                }

                WithHeaders<List<Alarm>> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                // The status is read from the raw response, while the headers come from the
                // conversion result.
                AlarmsSearchGetResponse.Builder builder = AlarmsSearchGetResponse.builder()
                    .__httpStatusCode__(rawResponse.getStatus()).headers(headers);
                builder.items(response.getItem());
                // Only the first value of the opc-next-page header is used. When the header is
                // absent, opcNextPage is simply never set on the builder.
                Optional<List<String>> opcNextPageHeader = HeaderUtils.getHeadersWithName(headers, "opc-next-page");
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(HeaderUtils.toValue("opc-next-page", opcNextPageHeader.get().get(0),
                        String.class));
                }

                // opc-previous-page is handled the same way, independently of whether a next-page
                // token was found, so either, both or neither may be set.
                Optional<List<String>> opcPreviousPageHeader =
                        HeaderUtils.getHeadersWithName(headers, "opc-previous-page");
                if (opcPreviousPageHeader.isPresent()) {
                    builder.opcPreviousPage(HeaderUtils.toValue("opc-previous-page", opcPreviousPageHeader.get().get(0),
                        String.class));
                }

                AlarmsSearchGetResponse responseWrapper = builder.build();
                // The raw response is closed only after responseFn has consumed the body and the
                // headers have been copied out.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
