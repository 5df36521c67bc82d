/*
 * Builds a GET to /v1/fleetsFiltered with optional limit, page and name filters, and converts the
 * JSON reply into FleetsFilteredGetResponse. fromRequest needs only a non-null request, since no
 * path or query value is mandatory. It appends each filter that is set and returns a builder that
 * accepts JSON. fromResponse yields a function that reads a list of Fleet, copies status, headers
 * and the opc-next-page and opc-previous-page tokens into the response, and closes the raw
 * response last.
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
import com.oracle.pic.telemetry.dianoga.model.Fleet;
import com.oracle.pic.telemetry.dianoga.requests.FleetsFilteredGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.FleetsFilteredGetResponse;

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

public class FleetsFilteredGetConverter {

    /**
     * Static and shared: every transformer produced by fromResponse draws a fresh list conversion
     * function from this one factory on each apply.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(FleetsFilteredGetConverter.class);

    /**
     * Returns its argument untouched, so fromRequest sees the same values either way.
     */
    public static FleetsFilteredGetRequest interceptRequest(FleetsFilteredGetRequest request) {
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
    public static WrappedInvocationBuilder fromRequest(RestClient client, FleetsFilteredGetRequest request) {
        // This is the only precondition. With every filter null, the request still becomes a bare
        // /v1/fleetsFiltered call.
        Validate.notNull(request, "request instance is required");

        // Empty because this path has no templated segments.
        Map<String, Object> requiredParametersMap = new HashMap<>();

        WrappedWebTarget newBaseTarget =
                EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
        WrappedWebTarget target = newBaseTarget.path("/v1").path("fleetsFiltered");

        // Filters are appended only when set, and always in this fixed order. For example, limit
        // 10 and name web with page null give ?limit=10&name=web.
        if (request.getLimit() != null) {
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }
        if (request.getPage() != null) {
            target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(request.getPage()));
        }
        if (request.getName() != null) {
            target = target.queryParam("name", HttpUtils.attemptEncodeQueryParam(request.getName()));
        }

        WrappedInvocationBuilder ib = target.request();

        ib.accept("application/json");

        // Runs after Accept is set, so the configurator sees the builder with its default header
        // already in place.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Delegates with an empty ServiceDetails.
     */
    public static Function<Response, FleetsFilteredGetResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, FleetsFilteredGetResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        final Function<Response, FleetsFilteredGetResponse> transformer =
                new Function<Response, FleetsFilteredGetResponse>() {
            @Override
            public FleetsFilteredGetResponse apply(Response rawResponse) {
                LOG.trace(
                        "Transform function invoked for com.oracle.pic.telemetry.dianoga.responses"
                                + ".FleetsFilteredGetResponse");
                Function<Response, WithHeaders<List<Fleet>>> responseFn;
                // The anonymous GenericType keeps the List<Fleet> element type available at
                // runtime for conversion. ServiceDetails is passed only when present.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(new GenericType<List<Fleet>>() {},
                            serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(new GenericType<List<Fleet>>() {});
                }

                WithHeaders<List<Fleet>> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                // The HTTP status comes from the raw response, while the headers come from the
                // converted wrapper.
                FleetsFilteredGetResponse.Builder builder = FleetsFilteredGetResponse.builder()
                    .__httpStatusCode__(rawResponse.getStatus()).headers(headers);
                builder.items(response.getItem());
                // Only the first opc-next-page value is kept. When the header is missing,
                // opcNextPage is never set on the builder.
                Optional<List<String>> opcNextPageHeader = HeaderUtils.getHeadersWithName(headers, "opc-next-page");
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(HeaderUtils.toValue("opc-next-page", opcNextPageHeader.get().get(0),
                        String.class));
                }

                // Checked separately from the next-page header, so either, both or neither token
                // may end up on the result.
                Optional<List<String>> opcPreviousPageHeader =
                        HeaderUtils.getHeadersWithName(headers, "opc-previous-page");
                if (opcPreviousPageHeader.isPresent()) {
                    builder.opcPreviousPage(HeaderUtils.toValue("opc-previous-page", opcPreviousPageHeader.get().get(0),
                        String.class));
                }

                FleetsFilteredGetResponse responseWrapper = builder.build();
                // Closing waits until the body has been converted and every needed header has been
                // copied out.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
