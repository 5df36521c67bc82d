/*
 * Builds the HTTP invocation that lists overlay whitelists for a tenant at /v2/whitelists/overlay,
 * and converts the reply into a typed response with items and paging tokens. The request goes
 * through interceptRequest and then fromRequest, which requires a tenantId and adds the optional
 * filters as query parameters. After the call, the function returned by fromResponse is applied to
 * the raw reply. All methods are static and share only the static conversion factory and logger.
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
import com.oracle.pic.telemetry.dianoga.v2.model.OverlayWhitelistSummary;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListOverlayWhitelistsRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListOverlayWhitelistsResponse;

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

/**
 * Internal use only, do not use.
 *
 */
public class ListOverlayWhitelistsConverter {

    /**
     * Shared by every transformer this class hands out; each apply asks it for a conversion
     * function typed as a list of overlay summaries.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new
            ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(ListOverlayWhitelistsConverter.class);

    /**
     * Returns the given request unchanged, so it passes straight on to fromRequest.
     */
    public static ListOverlayWhitelistsRequest interceptRequest(ListOverlayWhitelistsRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ListOverlayWhitelistsRequest request) {
        Validate.notNull(request, "request instance is required");
        // tenantId is the one required field, and a request without it fails here before any
        // target is built.
        Validate.notNull(request.getTenantId(), "tenantId is required");

        Map<String, Object> requiredParametersMap = new HashMap<>();
        // tenantId goes into the endpoint parameter map here and is also sent as a query parameter
        // below, so changing one use leaves the other in place.
        requiredParametersMap.put("tenantId", request.getTenantId());

        WrappedWebTarget newBaseTarget = EndpointBuilder
                .populateServiceParametersInEndpoint(client, requiredParametersMap);
        // The middle segment is the plural "whitelists", unlike the path used for OCI whitelists.
        WrappedWebTarget target = newBaseTarget
                .path("/v2")
                .path("whitelists")
                .path("overlay");

        if (request.getCompartmentId() != null) {
            target = target.queryParam("compartmentId",
                    HttpUtils.attemptEncodeQueryParam(request.getCompartmentId()));
        }
        // Added unconditionally because tenantId was checked above, and it lands after
        // compartmentId when that is set; for example, compartmentId "c1", tenantId "t1" and page
        // "p2" give "?compartmentId=c1&tenantId=t1&page=p2".
        target = target.queryParam("tenantId",
                HttpUtils.attemptEncodeQueryParam(request.getTenantId()));
        if (request.getLifecycleState() != null) {
            target = target.queryParam("lifecycleState",
                    HttpUtils.attemptEncodeQueryParam(request.getLifecycleState()));
        }
        // Sort enums are sent as their getValue strings, not as enum objects.
        if (request.getSortBy() != null) {
            target = target.queryParam("sortBy",
                    HttpUtils.attemptEncodeQueryParam(request.getSortBy().getValue()));
        }
        if (request.getSortOrder() != null) {
            target = target.queryParam("sortOrder",
                    HttpUtils.attemptEncodeQueryParam(request.getSortOrder().getValue()));
        }
        if (request.getLimit() != null) {
            target = target.queryParam("limit",
                    HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }
        if (request.getPage() != null) {
            target = target.queryParam("page",
                    HttpUtils.attemptEncodeQueryParam(request.getPage()));
        }
        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Runs after the Accept header and all query parameters are in place, so a configurator
        // works on the finished builder.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Same as passing an empty Optional, which makes the factory convert without service details.
     */
    public static Function<Response, ListOverlayWhitelistsResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, ListOverlayWhitelistsResponse> fromResponse(Optional<ServiceDetails>
                                                                                     serviceDetails) {
        Function<Response, ListOverlayWhitelistsResponse> transformer =
                new Function<Response, ListOverlayWhitelistsResponse>() {
            @Override
            public ListOverlayWhitelistsResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses."
                        + "ListOverlayWhitelistsResponse");
                Function<Response, WithHeaders<List<OverlayWhitelistSummary>>> responseFn;
                // A new conversion function is chosen on every apply, using the service-details
                // form only when details were supplied.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                            new GenericType<List<OverlayWhitelistSummary>>() {
                            }, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                            new GenericType<List<OverlayWhitelistSummary>>() {
                            });
                }
                WithHeaders<List<OverlayWhitelistSummary>> response =
                        responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();

                ListOverlayWhitelistsResponse.Builder builder = ListOverlayWhitelistsResponse.builder()
                        .__httpStatusCode__(rawResponse.getStatus())
                        .headers(headers);

                builder.items(response.getItem());
                // When a paging header repeats, only its first value is kept; for example,
                // opc-previous-page ["p1", "p0"] sets opcPreviousPage to "p1". A missing header
                // leaves the field unset.
                Optional<List<String>> opcNextPageHeader = HeaderUtils
                        .getHeadersWithName(headers, "opc-next-page");
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(HeaderUtils.toValue("opc-next-page",
                            opcNextPageHeader.get().get(0), String.class));
                }
                Optional<List<String>> opcPreviousPageHeader = HeaderUtils
                        .getHeadersWithName(headers, "opc-previous-page");
                if (opcPreviousPageHeader.isPresent()) {
                    builder.opcPreviousPage(HeaderUtils.toValue("opc-previous-page",
                            opcPreviousPageHeader.get().get(0), String.class));
                }

                ListOverlayWhitelistsResponse responseWrapper = builder.build();
                // Closing comes after conversion and build because the body must be read before
                // the response is closed.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
