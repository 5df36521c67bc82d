/*
 * Turns a request to list whitelists into an HTTP invocation against /v2/whitelist/oci, and turns
 * the reply back into a typed response. A caller passes the request through interceptRequest and
 * then fromRequest, which returns an invocation builder with query parameters and a JSON Accept
 * header. After the call, the function from fromResponse is applied to the raw reply to get the
 * items and paging tokens. Every method is static, and the only shared state is the static final
 * conversion factory and logger.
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
import com.oracle.pic.telemetry.dianoga.v2.model.OciWhitelistSummary;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListOciWhitelistsRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListOciWhitelistsResponse;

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
public class ListOciWhitelistsConverter {

    /**
     * One factory serves every transformer this class returns, and each apply asks it for a new
     * conversion function for a list of summaries.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new
            ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(ListOciWhitelistsConverter.class);

    /**
     * Hook point in the call path that returns the same request object unchanged, so fromRequest
     * sees exactly what was passed in.
     */
    public static ListOciWhitelistsRequest interceptRequest(ListOciWhitelistsRequest request) {
        return request;
    }

    /**
     * A null request is rejected before anything is built; no field is required, so an empty
     * request yields the bare /v2/whitelist/oci target.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, ListOciWhitelistsRequest request) {
        Validate.notNull(request, "request instance is required");

        // Stays empty because this operation supplies no values for the endpoint template.
        Map<String, Object> requiredParametersMap = new HashMap<>();

        WrappedWebTarget newBaseTarget = EndpointBuilder
                .populateServiceParametersInEndpoint(client, requiredParametersMap);
        WrappedWebTarget target = newBaseTarget
                .path("/v2")
                .path("whitelist")
                .path("oci");

        // Each optional field is added only when non-null, in a fixed order; for example,
        // compartmentId "c1" and limit 10 with the rest null give "?compartmentId=c1&limit=10".
        // Each result is kept in target so the next parameter builds on it.
        if (request.getCompartmentId() != null) {
            target = target.queryParam("compartmentId",
                    HttpUtils.attemptEncodeQueryParam(request.getCompartmentId()));
        }
        if (request.getLifecycleState() != null) {
            target = target.queryParam("lifecycleState",
                    HttpUtils.attemptEncodeQueryParam(request.getLifecycleState()));
        }
        // For the sort enums, the string from getValue is what gets encoded and sent.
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

        // The configurator runs last, so it sees the fully built builder; with no configurator the
        // builder is returned as built.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Delegates with no service details, so the factory is used without them.
     */
    public static Function<Response, ListOciWhitelistsResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, ListOciWhitelistsResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        Function<Response, ListOciWhitelistsResponse> transformer =
                new Function<Response, ListOciWhitelistsResponse>() {
            @Override
            public ListOciWhitelistsResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses."
                        + "ListOciWhitelistsResponse");
                Function<Response, WithHeaders<List<OciWhitelistSummary>>> responseFn;
                // The conversion function is made inside apply, once per reply, and the
                // service-details variant is chosen only when details were given.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                            new GenericType<List<OciWhitelistSummary>>() {
                            }, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                            new GenericType<List<OciWhitelistSummary>>() {
                            });
                }
                WithHeaders<List<OciWhitelistSummary>> response =
                        responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();

                ListOciWhitelistsResponse.Builder builder = ListOciWhitelistsResponse.builder()
                        .__httpStatusCode__(rawResponse.getStatus())
                        .headers(headers);

                builder.items(response.getItem());
                // Only the first header value is used; for example, opc-next-page values ["p2",
                // "p3"] set opcNextPage to "p2". An absent header leaves the field unset.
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

                ListOciWhitelistsResponse responseWrapper = builder.build();
                // The raw reply is closed only after the body is converted and the wrapper is
                // built, because a JAX-RS entity cannot be read after its response is closed.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
