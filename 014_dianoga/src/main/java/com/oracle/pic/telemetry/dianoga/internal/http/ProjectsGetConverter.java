/*
 * Builds the request for the /v1/projects listing and maps the reply to a ProjectsGetResponse
 * holding a list of Project. fromRequest adds only limit and page as optional query parameters,
 * sets Accept to JSON and applies the client's configurator last. fromResponse yields a function
 * that deserializes the body, copies status and headers, and reads the opc-next-page and
 * opc-previous-page headers into paging fields. It differs from the filtered projects converter
 * only in its path and in having no name filter.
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
import com.oracle.pic.telemetry.dianoga.model.Project;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsGetResponse;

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

public class ProjectsGetConverter {

    /**
     * Shared across all apply calls, with a converter created from it for each response.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(ProjectsGetConverter.class);

    /**
     * Returns its argument as it is.
     */
    public static ProjectsGetRequest interceptRequest(ProjectsGetRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ProjectsGetRequest request) {
        // Only the outer request is checked; limit and page may both be null, which gives a bare
        // /v1/projects URL.
        Validate.notNull(request, "request instance is required");

        /* Required parameter paths */
        Map<String, Object> requiredParametersMap = new HashMap<>();
        // No path parameters, so the map stays empty.
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);

        /* Mandatory paths */
        WrappedWebTarget target = newBaseTarget
                .path("/v1")
                .path("projects");

        /* Optional query parameters */
        if (request.getLimit() != null) {
         // With limit 50 and page unset the target becomes /v1/projects?limit=50; page, when set,
         // follows limit.
         target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(
                request.getLimit()));
        }

        if (request.getPage() != null) {
         target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(
                request.getPage()));
        }

        WrappedInvocationBuilder ib = target.request();

        ib.accept(MediaType.APPLICATION_JSON);


        // Applied after Accept is set so the configurator sees the final builder; skipped when the
        // client has none.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }


    public static Function<Response, ProjectsGetResponse> fromResponse() {
        // Delegates without service details.
        return fromResponse(Optional.empty());
    }

    public static Function<Response, ProjectsGetResponse> fromResponse(
                                                                final Optional<ServiceDetails> serviceDetails
    ) {
        Function<Response, ProjectsGetResponse> transformer =
                                                            new Function<Response, ProjectsGetResponse>() {
            @Override
            public ProjectsGetResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for "
                                + "com.oracle.pic.telemetry.dianoga.responses.ProjectsGetResponse");
                Function<Response, WithHeaders<List<Project>>> responseFn;
                // Service details are used when present; the GenericType subclass keeps the
                // List<Project> element type for deserialization.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                                        new GenericType<List<Project>>() {},
                                        serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                                        new GenericType<List<Project>>() {});
                }
                WithHeaders<List<Project>> response  = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                ProjectsGetResponse.Builder builder = ProjectsGetResponse.builder()
                                                            .__httpStatusCode__(rawResponse.getStatus())
                                                            .headers(headers);
                // Status and headers are already on the builder, and items carries the parsed
                // list.
                builder.items(response.getItem());
                Optional<List<String>> opcNextPageHeader = HeaderUtils.getHeadersWithName(
                                                                        headers, "opc-next-page");
                // Uses the first header value only, converted to String; a missing header leaves
                // the field unset.
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(HeaderUtils.toValue(
                                        "opc-next-page", opcNextPageHeader.get().get(0), String.class));
                }
                Optional<List<String>> opcPreviousPageHeader = HeaderUtils.getHeadersWithName(
                                                                        headers, "opc-previous-page");
                // Same handling for the previous-page header.
                if (opcPreviousPageHeader.isPresent()) {
                    builder.opcPreviousPage(HeaderUtils.toValue(
                                        "opc-previous-page", opcPreviousPageHeader.get().get(0), String.class));
                }
                ProjectsGetResponse responseWrapper = builder.build();
                // Closing follows the build, so the body has already been read into items.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }

}
