/*
 * Builds the HTTP call that lists the transfer appliances of one transfer job, and turns the reply
 * into a typed response. A caller passes the request through interceptRequest, then fromRequest.
 * fromRequest checks the id, appends it to the versioned path as an encoded segment, adds the
 * lifecycleState query parameter only when it is set, and asks for JSON. fromResponse returns a
 * function that parses the body into MultipleTransferAppliances and copies the opc-request-id
 * header onto the result. No per-request state is kept; the logger and conversion factory are
 * shared static fields.
 */
package com.oracle.pic.rhino.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.model.MultipleTransferAppliances;
import com.oracle.pic.rhino.requests.ListTransferAppliancesRequest;
import com.oracle.pic.rhino.responses.ListTransferAppliancesResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A converter class for ListTransferAppliancesRequest.
 * <p>
 * 1. Intercepts the request. 2. Creates a WrappedInvocationBuilder for the request. 3. Creates a
 * Function responsible for converting the Response to a ListTransferAppliancesResponse.
 */
public class ListTransferAppliancesConverter {
    private static final Logger LOG = LoggerFactory.getLogger(ListTransferAppliancesConverter.class);
    /**
     * One factory is shared by every call to fromResponse; each apply asks it for a new converter.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
        new ResponseConversionFunctionFactory();

    /**
     * Intercepts the request. Returns the request unchanged.
     */
    public static ListTransferAppliancesRequest interceptRequest(ListTransferAppliancesRequest request) {
        // Returns the same instance it was given, so this step changes nothing about the request.
        return request;
    }

    /**
     * Creates a WrappedInvocationBuilder for the ListTransferAppliancesRequest.
     *
     * @param client      the RestClient
     * @param request     the incoming Request instance.
     */
    public static WrappedInvocationBuilder fromRequest(
        RestClient client, ListTransferAppliancesRequest request) {
        Validate.notNull(request, "request instance is required");

        // A null, empty or whitespace-only id fails here, before any path is built. For example,
        // id "abc" yields base/20171001/transferJobs/abc/transferAppliances, with the id encoded
        // as a single path segment.
        Validate.notBlank(request.getId(), "id must not be blank");
        WrappedWebTarget target =
            client
                .getBaseTarget()
                .path("/20171001")
                .path("transferJobs")
                .path(HttpUtils.encodePathSegment(request.getId()))
                .path("transferAppliances");

        // A null lifecycle state means no filter, so the parameter is left out entirely instead of
        // being sent empty.
        if (request.getLifecycleState() != null) {
            target =
                target.queryParam("lifecycleState", HttpUtils.attemptEncodeQueryParam(request.getLifecycleState().getValue()));
        }

        WrappedInvocationBuilder ib = target.request();

        // Sets the Accept header only; the builder is returned without being invoked, so the
        // caller is responsible for sending it.
        ib.accept("application/json");

        return ib;

    }

    /**
     * Converts the response to a ListTransferAppliancesResponse.
     */
    public static Function<Response, ListTransferAppliancesResponse> fromResponse() {
        Function<Response, ListTransferAppliancesResponse> transformer =
            new Function<Response, ListTransferAppliancesResponse>() {
                @Override
                public ListTransferAppliancesResponse apply(Response rawResponse) {
                    LOG.trace("Transform function invoked for ListTransferAppliancesResponse");

                    // Built on each apply from the shared factory; it reads the body into
                    // MultipleTransferAppliances and keeps the response headers alongside the
                    // item.
                    Function<Response, WithHeaders<MultipleTransferAppliances>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(
                            MultipleTransferAppliances.class);
                    WithHeaders<MultipleTransferAppliances> response =
                        responseFn.apply(rawResponse);
                    MultivaluedMap<String, String> headers = response.getHeaders();

                    ListTransferAppliancesResponse.Builder builder = ListTransferAppliancesResponse.builder();
                    builder.multipleTransferAppliances(response.getItem());
                    // The header is optional. When it is absent, opcRequestId stays unset on the
                    // builder; when it carries several values, only the first is converted.
                    Optional<List<String>> opcRequestIdHeader =
                        HeaderUtils.get(headers, "opc-request-id");
                    if (opcRequestIdHeader.isPresent())
                        builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));

                    ListTransferAppliancesResponse responseWrapper = builder.build();

                    return responseWrapper;
                }
            };
        return transformer;
    }
}
