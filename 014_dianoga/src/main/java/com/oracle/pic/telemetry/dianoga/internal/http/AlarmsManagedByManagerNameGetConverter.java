/*
 * Builds an invocation for /v1/alarms/managedBy/{managerName} from an
 * AlarmsManagedByManagerNameGetRequest and converts the JAX-RS Response into an
 * AlarmsManagedByManagerNameGetResponse holding a list of Alarm. interceptRequest, fromRequest and
 * the function from fromResponse are meant to be used in that order on one call. managerName is
 * the one required value and becomes a path segment, while managedComponent, limit and page are
 * optional query parameters. Paging tokens return in the opc-next-page and opc-previous-page
 * headers. The static factory and logger are shared across calls, and the class holds nothing
 * else.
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
import com.oracle.pic.telemetry.dianoga.requests.AlarmsManagedByManagerNameGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsManagedByManagerNameGetResponse;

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

public class AlarmsManagedByManagerNameGetConverter {
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsManagedByManagerNameGetConverter.class);

    /**
     * Identity hook: the request passes through untouched before fromRequest.
     */
    public static AlarmsManagedByManagerNameGetRequest interceptRequest(AlarmsManagedByManagerNameGetRequest request) {


        return request;
    }

    /**
     * A null request fails first, then a blank managerName, so no target is ever built for an
     * incomplete request. For managerName "ops", managedComponent "db" and limit 5, the target is
     * /v1/alarms/managedBy/ops?managedComponent=db&limit=5.
     */
    public static WrappedInvocationBuilder fromRequest(
            RestClient client, AlarmsManagedByManagerNameGetRequest request) {
        Validate.notNull(request, "request instance is required");

        Validate.notBlank(request.getManagerName(), "managerName must not be blank");

        Map<String, Object> requiredParametersMap = new HashMap<>();

        // managerName is also passed in the map, so EndpointBuilder has it when it derives the
        // base target from the client.
        requiredParametersMap.put("managerName", request.getManagerName());

        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);

        WrappedWebTarget target =
            newBaseTarget
                .path("/v1")
                .path("alarms")
                .path("managedBy")
                .path(HttpUtils.encodePathSegment(request.getManagerName()));
        // The query parameters are added in the order managedComponent, limit, page, and each one
        // only when non-null. Reassignment keeps the target that queryParam returns.
        if (request.getManagedComponent() != null) {
            target = target.queryParam("managedComponent", HttpUtils.attemptEncodeQueryParam(request.getManagedComponent()));
        }
        if (request.getLimit() != null) {
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }
        if (request.getPage() != null) {
            target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(request.getPage()));
        }

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // The client's configurator, when one is set, gets the finished builder and may alter it
        // before it is returned.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }
        return ib;
    }

    public static Function<javax.ws.rs.core.Response, AlarmsManagedByManagerNameGetResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    /**
     * Produces the converter rather than converting at once. A present serviceDetails is forwarded
     * to the factory, while the no-argument overload passes an empty Optional and so uses the
     * plain create call.
     */
    public static Function<javax.ws.rs.core.Response, AlarmsManagedByManagerNameGetResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        Function<javax.ws.rs.core.Response, AlarmsManagedByManagerNameGetResponse> transformer = new Function<javax.ws.rs.core.Response, AlarmsManagedByManagerNameGetResponse>() {
            @Override
            public AlarmsManagedByManagerNameGetResponse apply(javax.ws.rs.core.Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.AlarmsManagedByManagerNameGetResponse");

                // The element type List<Alarm> is captured by an anonymous GenericType, since
                // generics are erased from class literals.
                Function<Response, WithHeaders<java.util.List<Alarm>>> responseFn;
                if (serviceDetails.isPresent()) {
                    responseFn =
                            RESPONSE_CONVERSION_FACTORY.create(new GenericType<java.util.List<Alarm>>() {}, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(new GenericType<java.util.List<Alarm>>() {});
                }
                WithHeaders<java.util.List<Alarm>> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();

                AlarmsManagedByManagerNameGetResponse.Builder builder =
                        AlarmsManagedByManagerNameGetResponse.builder()
                            .__httpStatusCode__(rawResponse.getStatus())
                            .headers(headers);

                // The body list becomes items, and the two paging tokens come from the first value
                // of their headers. A missing header leaves that token unset.
                builder.items(response.getItem());
                Optional<List<String>> opcNextPageHeader = HeaderUtils.getHeadersWithName(headers, "opc-next-page");
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(HeaderUtils.toValue("opc-next-page", opcNextPageHeader.get().get(0), String.class));
                }

                Optional<List<String>> opcPreviousPageHeader = HeaderUtils.getHeadersWithName(headers, "opc-previous-page");
                if (opcPreviousPageHeader.isPresent()) {
                    builder.opcPreviousPage(HeaderUtils.toValue("opc-previous-page", opcPreviousPageHeader.get().get(0), String.class));
                }

                AlarmsManagedByManagerNameGetResponse responseWrapper = builder.build();
                // Closing happens only after the wrapper has taken the items, headers and status,
                // so later reads of the raw response are not needed.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }

}
