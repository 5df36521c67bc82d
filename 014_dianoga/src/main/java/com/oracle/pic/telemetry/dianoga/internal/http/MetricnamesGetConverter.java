/*
 * Builds the HTTP invocation that lists metric names under /v1/metricnames, filtered and paged by
 * optional query parameters, and converts the reply into a MetricnamesGetResponse. fromRequest
 * fills in the client's endpoint values, then appends each non-null filter from the request in a
 * fixed order. The client's configurator, if there is one, adjusts the builder last. fromResponse
 * returns a function that deserializes a JSON list of MetricName, copies status and headers, and
 * lifts the opc-next-page and opc-previous-page headers into the response for paging.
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
import com.oracle.pic.telemetry.dianoga.model.MetricName;
import com.oracle.pic.telemetry.dianoga.requests.MetricnamesGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.MetricnamesGetResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetricnamesGetConverter {

    /**
     * Shared by every transform function this class creates; each apply asks it for a new typed
     * converter.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(MetricnamesGetConverter.class);

    /**
     * Identity hook that returns the same request untouched.
     */
    public static MetricnamesGetRequest interceptRequest(MetricnamesGetRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, MetricnamesGetRequest request) {
        // Only the outer request is required; every filter below may be null.
        Validate.notNull(request, "request instance is required");

        /* Required parameter paths */
        Map<String, Object> requiredParametersMap = new HashMap<>();
        // There are no path template values here, so the empty map leaves only the client-level
        // endpoint parameters to populate.
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);

        /* Mandatory paths */
        WrappedWebTarget target = newBaseTarget
                .path("/v1")
                .path("metricnames");

        /* Optional query parameters */
        if (request.getLimit() != null) {
            // Each filter is appended only when non-null, in the order written, and the target is
            // reassigned so the next filter builds on it. A request with limit 10 and name cpu and
            // nothing else set yields /v1/metricnames?limit=10&name=cpu, with each value first
            // passed through attemptEncodeQueryParam.
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(
                    request.getLimit()));
        }

        if (request.getPage() != null) {
            target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(
                    request.getPage()));
        }

        if (request.getName() != null) {
            target = target.queryParam("name", HttpUtils.attemptEncodeQueryParam(
                    request.getName()));
        }

        if (request.getHostname() != null) {
            target = target.queryParam("hostname", HttpUtils.attemptEncodeQueryParam(
                    request.getHostname()));
        }

        if (request.getService() != null) {
            target = target.queryParam("service", HttpUtils.attemptEncodeQueryParam(
                    request.getService()));
        }

        if (request.getProject() != null) {
            target = target.queryParam("project", HttpUtils.attemptEncodeQueryParam(
                    request.getProject()));
        }

        if (request.getFleet() != null) {
            target = target.queryParam("fleet", HttpUtils.attemptEncodeQueryParam(
                    request.getFleet()));
        }

        if (request.getAvailabilityDomain() != null) {
            target = target.queryParam("availabilityDomain", HttpUtils.attemptEncodeQueryParam(
                    request.getAvailabilityDomain()));
        }

        if (request.getRegion() != null) {
            target = target.queryParam("region", HttpUtils.attemptEncodeQueryParam(
                    request.getRegion()));
        }

        if (request.getFaultDomain() != null) {
            target = target.queryParam("faultDomain", HttpUtils.attemptEncodeQueryParam(
                    request.getFaultDomain()));
        }

        if (request.getGranularity() != null) {
            target = target.queryParam("granularity", HttpUtils.attemptEncodeQueryParam(
                    request.getGranularity()));
        }

        // metricId is the last filter checked, so when it is set it ends the query string.
        if (request.getMetricId() != null) {
            target = target.queryParam("metricId", HttpUtils.attemptEncodeQueryParam(
                    request.getMetricId()));
        }

        WrappedInvocationBuilder ib = target.request();

        // Accept is fixed to JSON to match the List<MetricName> deserialization in fromResponse.
        ib.accept(MediaType.APPLICATION_JSON);

        // Runs after every query parameter and the Accept header are in place, so the configurator
        // works on the final builder; it is skipped when the client has none.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }


    public static Function<Response, MetricnamesGetResponse> fromResponse() {
        // Delegates with empty service details.
        return fromResponse(Optional.empty());
    }

    public static Function<Response, MetricnamesGetResponse> fromResponse(
                                                                final Optional<ServiceDetails> serviceDetails
    ) {
        Function<Response, MetricnamesGetResponse> transformer =
                new Function<Response, MetricnamesGetResponse>() {
                    @Override
                    public MetricnamesGetResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for "
                                + "com.oracle.pic.telemetry.dianoga.responses.MetricnamesGetResponse");
                        Function<Response, WithHeaders<List<MetricName>>> responseFn;
                        // The anonymous GenericType subclass keeps the List<MetricName> element
                        // type at runtime so the body can be read as a typed list; service details
                        // are passed only when present.
                        if (serviceDetails.isPresent()) {
                            responseFn = RESPONSE_CONVERSION_FACTORY.create(
                                    new GenericType<List<MetricName>>() {},
                                    serviceDetails.get());
                        } else {
                            responseFn = RESPONSE_CONVERSION_FACTORY.create(
                                    new GenericType<List<MetricName>>() {});
                        }
                        WithHeaders<List<MetricName>> response = responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();
                        MetricnamesGetResponse.Builder builder = MetricnamesGetResponse.builder()
                                .__httpStatusCode__(rawResponse.getStatus())
                                .headers(headers);
                        // items holds the deserialized list, and the paging headers below are
                        // optional additions.
                        builder.items(response.getItem());
                        Optional<List<String>> opcNextPageHeader = HeaderUtils.getHeadersWithName(
                                headers, "opc-next-page");
                        // Only the first value of a repeated header is used, converted to String
                        // by toValue; a missing header leaves opcNextPage unset rather than empty.
                        if (opcNextPageHeader.isPresent()) {
                            builder.opcNextPage(HeaderUtils.toValue(
                                    "opc-next-page", opcNextPageHeader.get().get(0), String.class));
                        }
                        Optional<List<String>> opcPreviousPageHeader = HeaderUtils.getHeadersWithName(
                                headers, "opc-previous-page");
                        // Same rule as the next-page header, applied to opc-previous-page.
                        if (opcPreviousPageHeader.isPresent()) {
                            builder.opcPreviousPage(HeaderUtils.toValue(
                                    "opc-previous-page", opcPreviousPageHeader.get().get(0), String.class));
                        }
                        MetricnamesGetResponse responseWrapper = builder.build();
                        // The response is closed only after the body and headers have been copied
                        // into the wrapper.
                        ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                        return responseWrapper;
                    }
                };
        return transformer;
    }

}
