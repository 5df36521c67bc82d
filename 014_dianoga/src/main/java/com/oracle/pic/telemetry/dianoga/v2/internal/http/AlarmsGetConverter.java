/*
 * Builds the HTTP call that lists alarms and turns the reply into one page of alarm summaries.
 * fromRequest targets /v2/alarms with no path parameters and adds each filter, sort or paging
 * value as a query parameter only when the request carries it. fromResponse returns a function
 * that parses the body as a list of AlarmV2Summary, copies status and headers, and lifts the
 * opc-next-page and opc-previous-page header values into the result. A caller pages by passing the
 * returned next-page value back in as the request's page.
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
import com.oracle.pic.telemetry.dianoga.model.AlarmV2Summary;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsGetRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsGetResponse;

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

public class AlarmsGetConverter {
    /**
     * Shared by every transformer from this class; each apply call asks it for a new list
     * conversion function.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

    /**
     * Returns the request unchanged; nothing is altered before fromRequest.
     */
    public static AlarmsGetRequest interceptRequest(AlarmsGetRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, AlarmsGetRequest request) {
        // Only the request itself is required; every filter may be null.
        Validate.notNull(request, "request instance is required");

        // The map stays empty because this call has no required path values, but the endpoint is
        // still resolved through the same helper.
        Map<String, Object> requiredParametersMap = new HashMap<>();
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client,
                requiredParametersMap);

        WrappedWebTarget target = newBaseTarget
                .path("/v2").path("alarms");

        // Each block below adds its parameter only when the getter is non-null, so an unset filter
        // leaves no key in the URL. Example: compartmentId "c1" and limit 10 with all else null
        // give /v2/alarms?compartmentId=c1&limit=10.
        if (request.getCompartmentId() != null) {
            target = target.queryParam("compartmentId", HttpUtils.attemptEncodeQueryParam(request.getCompartmentId()));
        }
        if (request.getProject() != null) {
            target = target.queryParam("project", HttpUtils.attemptEncodeQueryParam(request.getProject()));
        }
        if (request.getFleet() != null) {
            target = target.queryParam("fleet", HttpUtils.attemptEncodeQueryParam(request.getFleet()));
        }
        if (request.getAlarmName() != null) {
            target = target.queryParam("alarmName", HttpUtils.attemptEncodeQueryParam(request.getAlarmName()));
        }
        if (request.getManagerName() != null) {
            target = target.queryParam("managerName", HttpUtils.attemptEncodeQueryParam(request.getManagerName()));
        }
        if (request.getManagedComponent() != null) {
            target = target.queryParam("managedComponent",
                    HttpUtils.attemptEncodeQueryParam(request.getManagedComponent()));
        }
        if (request.getLifecycleState() != null) {
            target = target.queryParam("lifecycleState",
                    HttpUtils.attemptEncodeQueryParam(request.getLifecycleState()));
        }
        // For sortBy and sortOrder, the wire string comes from the enum's getValue, not from its
        // Java name.
        if (request.getSortBy() != null) {
            target = target.queryParam("sortBy",
                    HttpUtils.attemptEncodeQueryParam(request.getSortBy().getValue()));
        }
        if (request.getSortOrder() != null) {
            target = target.queryParam("sortOrder",
                    HttpUtils.attemptEncodeQueryParam(request.getSortOrder().getValue()));
        }
        if (request.getLabel() != null) {
            target = target.queryParam("label", HttpUtils.attemptEncodeQueryParam(request.getLabel()));
        }
        if (request.getLabelPrefix() != null) {
            target = target.queryParam("labelPrefix", HttpUtils.attemptEncodeQueryParam(request.getLabelPrefix()));
        }
        // limit and page are the paging inputs; page is normally the opc-next-page value taken
        // from an earlier reply.
        if (request.getLimit() != null) {
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }
        if (request.getPage() != null) {
            target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(request.getPage()));
        }

        // Query parameters must all be attached before request() creates the invocation builder
        // from the target.
        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // The optional configurator runs last and sees the final URL and Accept header.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    public static Function<Response, AlarmsGetResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, AlarmsGetResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {

        Function<Response, AlarmsGetResponse> transformer =
                new Function<Response, AlarmsGetResponse>() {
                    @Override
                    public AlarmsGetResponse apply(@SuppressWarnings("ParameterHidesMemberVariable")
                                                                  Response rawResponse) {
                        LOG.trace("Transform function invoked for "
                            + "com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsGetResponse");
                        // The anonymous GenericType subclass keeps the List<AlarmV2Summary>
                        // element type at runtime, which a plain class literal would lose to
                        // erasure.
                        Function<Response, WithHeaders<List<AlarmV2Summary>>> responseFn;
                        if (serviceDetails.isPresent()) {
                            responseFn = RESPONSE_CONVERSION_FACTORY.create(
                                    new GenericType<List<AlarmV2Summary>>() {}, serviceDetails.get());
                        } else {
                            responseFn = RESPONSE_CONVERSION_FACTORY.create(
                                    new GenericType<List<AlarmV2Summary>>() {});
                        }
                        WithHeaders<List<AlarmV2Summary>> response = responseFn.apply(rawResponse);

                        MultivaluedMap<String, String> headers = response.getHeaders();

                        AlarmsGetResponse.Builder builder =  AlarmsGetResponse.builder()
                                .__httpStatusCode__(rawResponse.getStatus())
                                .headers(headers);

                        // items is set to whatever list the conversion produced, before the paging
                        // headers are read.
                        builder.items(response.getItem());

                        // If the header appears more than once, only its first value is used; when
                        // it is absent, opcNextPage stays unset, which tells the caller there is
                        // no further page.
                        Optional<List<String>> opcNextPageHeader = HeaderUtils.getHeadersWithName(headers,
                            "opc-next-page");
                        if (opcNextPageHeader.isPresent()) {
                            builder.opcNextPage((String) HeaderUtils
                                            .toValue("opc-next-page",
                                                    opcNextPageHeader.get().get(0), String.class));
                        }
                        // Handled the same way as the next-page header: first value only, and left
                        // unset when missing.
                        Optional<List<String>> opcPreviousPageHeader = HeaderUtils.getHeadersWithName(headers,
                            "opc-previous-page");
                        if (opcPreviousPageHeader.isPresent()) {
                            builder.opcPreviousPage((String) HeaderUtils
                                            .toValue("opc-previous-page",
                                                    opcPreviousPageHeader.get().get(0), String.class));
                        }

                        AlarmsGetResponse responseWrapper = builder.build();
                        // The reply is closed only after the items and headers have been copied
                        // into the builder.
                        ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                        return responseWrapper;
                    }
                };

        return transformer;
    }

    /**
     * A static field, so it is ready at class load even though it is declared below its uses.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsGetConverter.class);

}
