package com.oracle.pic.telemetry.dianoga.internal.http;

import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2;
import com.oracle.bmc.http.internal.ResponseHelper;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.requests.FleetsGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.FleetsGetResponse;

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
 * Invocation body generator and response transformer for dianoga API operation FleetsGet.
 */
public class FleetsGetConverter {

    /**
     * One factory is shared by every call; each transform asks it for a fresh conversion function
     * for the list-of-Fleet type.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();


    private static final Logger LOG = LoggerFactory.getLogger(FleetsGetConverter.class);

    /**
     * This API is a no-op general purpose mechanism for intercepting requests.
     * A more conservative interception mechanism
     * is the client configurator and/or instrumenting the HTTP client.
     *
     * @param request The SDK request
     * @return The SDK request
     */
    public static FleetsGetRequest interceptRequest(FleetsGetRequest request) {
        return request;
    }

    /**
     * Creates the {@link WrappedInvocationBuilder wrapped invocation builder} from an HTTP client
     * and on-the-wire SDK request object.
     * @param client The web target for the desired resource
     * @param request The on-the-wire request.
     * @return The wrapped invocation builder
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, FleetsGetRequest request) {
        // A null request fails here, before any endpoint or URL work starts.
        Validate.notNull(request, "request instance is required");

        //we assume the base target has no extra paths that should be interpolated
        Map<String, Object> requiredParametersMap = new HashMap<String, Object>();


        // The parameter map is empty because this operation has no required values to fill into
        // the endpoint template.
        WrappedWebTarget newBaseTarget =
                com.oracle.bmc.internal.EndpointBuilder.populateServiceParametersInEndpoint(
                        client, requiredParametersMap);

        // Each path call appends one segment, so the request goes to base + "/v1/fleets".
        WrappedWebTarget target = newBaseTarget
                .path("/v1")
                .path("fleets");

        // Null paging values are left out of the URL entirely rather than sent as empty strings,
        // so the first call can pass neither.
        if (request.getLimit() != null) {
            target =  target.queryParam("limit", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }

        // The page token is sent back as given; it is expected to be the value of an earlier
        // "opc-next-page" header.
        if (request.getPage() != null) {
            target =  target.queryParam("page", com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getPage()));
        }

        WrappedInvocationBuilder ib = target.request();
        // The default is JSON, set before the configurator runs so that a configurator can replace
        // it.
        ib.accept(new String[] {"application/json"});

        // The configurator is optional; without one, the builder goes out exactly as built above.
        if (client.getClientConfigurator() != null) {
            // client configurator can/will override the Accept header
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Same as {@link #fromResponse(Optional)} without service details.
     */
    public static Function<Response, FleetsGetResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    /**
     * Creates a {@link com.oracle.pic.telemetry.dianoga.responses.FleetsGetResponse.Builder function}
     * that will transform a raw {@link javax.ws.rs.core.Response response}
     * into its deserialized form.
     * @return The transformer function
     * @param serviceDetails The service details
     */
    public static Function<Response, FleetsGetResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        // The transformer is built once per fromResponse call and can be applied to many raw
        // responses.
        Function<Response, FleetsGetResponse> transformer = new Function<Response, FleetsGetResponse>() {
            @Override
            public FleetsGetResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.FleetsGetResponse");
                Function<Response, WithHeaders<List<com.oracle.pic.telemetry.dianoga.model.Fleet>>> responseFn;
                // Service details, when present, are handed to the conversion so that it has
                // service context; otherwise plain conversion is used.
                if (serviceDetails.isPresent()) {
                    // GenericType keeps the List<Fleet> element type at runtime, which a plain
                    // List.class would lose.
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                        new GenericType<List<com.oracle.pic.telemetry.dianoga.model.Fleet>>() {},
                        serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                        new GenericType<List<com.oracle.pic.telemetry.dianoga.model.Fleet>>() {});
                }
                WithHeaders<List<com.oracle.pic.telemetry.dianoga.model.Fleet>> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                FleetsGetResponse.Builder builder = FleetsGetResponse.builder()
                                                    .__httpStatusCode__(rawResponse.getStatus())
                                                    .headers(headers);

                // The body is stored as deserialized; this code does not substitute an empty list
                // for a missing body.
                builder.items(response.getItem());
                // Only the first value of a repeated paging header is used; an absent header
                // leaves the field null, which means there are no more pages.
                Optional<List<String>> opcNextPageHeader = com.oracle.bmc.http.internal.HeaderUtils.getHeadersWithName(headers, "opc-next-page");
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(com.oracle.bmc.http.internal.HeaderUtils.toValue("opc-next-page", opcNextPageHeader.get().get(0), String.class));
                }
                Optional<List<String>> opcPreviousPageHeader = com.oracle.bmc.http.internal.HeaderUtils.getHeadersWithName(headers, "opc-previous-page");
                if (opcPreviousPageHeader.isPresent()) {
                    builder.opcPreviousPage(com.oracle.bmc.http.internal.HeaderUtils.toValue("opc-previous-page", opcPreviousPageHeader.get().get(0), String.class));
                }

                FleetsGetResponse responseWrapper = builder.build();
                // The raw response is closed only after the headers and body have been copied into
                // the wrapper, so nothing reads a closed stream.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }

}
