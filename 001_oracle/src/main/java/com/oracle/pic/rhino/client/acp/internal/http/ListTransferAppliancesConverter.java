/*
 * Turns a ListTransferAppliancesRequest into a ready-to-send invocation aimed at the
 * transferAppliance collection, and supplies a function that turns the raw HTTP response into a
 * ListTransferAppliancesResponse. fromRequest checks the request, builds the URL, query string and
 * Accept header, but sends nothing. The function from fromResponse reads the body into
 * MultipleTransferApplianceObjects and copies the opc-request-id header into the result. The two
 * static fields are the only shared state, and the response function reads both of them on every
 * call.
 */
package com.oracle.pic.rhino.client.acp.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.acp.model.MultipleTransferApplianceObjects;
import com.oracle.pic.rhino.client.acp.requests.ListTransferAppliancesRequest;
import com.oracle.pic.rhino.client.acp.responses.ListTransferAppliancesResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request/Response converter for the ListTransferAppliances operation and returns a list of transfer appliances.
 */
public class ListTransferAppliancesConverter {
    /**
     * Used only for the trace message written each time the response function runs.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ListTransferAppliancesConverter.class);

    /**
     * One factory is shared by every call and by every function that fromResponse returns; the
     * response function asks it for a new typed conversion function on each apply.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the request unchanged.
     * @param request the request
     * @return the same request
     */
    public static ListTransferAppliancesRequest interceptRequest(ListTransferAppliancesRequest request) {
        // No field is altered, so fromRequest later reads exactly what the caller set.
        return request;
    }

    /**
     * Creates the invocation builder from a request instance.
     * @param client the REST client
     * @param request the request
     * @return the invocation builder
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, ListTransferAppliancesRequest request) {

        // Both query values are read unconditionally below, so neither may be null;
        // Validate.notNull throws a NullPointerException with the given message before any URL
        // work starts.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getLifecycleState(), "lifecycleState is required");
        Validate.notNull(request.getQueryByEmptyWorkflowId(), "queryByEmptyWorkflowId is required");

        // Segments are appended in order onto the client's base target, giving
        // base/20171001/transferAppliance. The target is reassigned because each path and
        // queryParam call returns the extended target.
        WrappedWebTarget target = client.getBaseTarget()
                        .path("/20171001")
            .path("transferAppliance");

                // The lifecycle state is sent as its getValue() string, not as the object itself.
                // Both parameters always appear in the query string, because nothing here skips
                // either one.
                target = target.queryParam(
                "lifecycleState",
                HttpUtils.attemptEncodeQueryParam(request.getLifecycleState().getValue()));
            target = target.queryParam(
                "queryByEmptyWorkflowId",
                HttpUtils.attemptEncodeQueryParam(request.getQueryByEmptyWorkflowId()));

        // Only the invocation builder is created here; performing the call is left to whoever
        // receives it.
        WrappedInvocationBuilder ib = target.request();

                // Requests a JSON body, which is the form the conversion function in fromResponse
                // deserializes.
                ib.accept("application/json");
        return ib;
    }

    /**
     * Creates a function that transforms the HTTP response to the response object.
     * @return the function
     */
    public static Function<Response, ListTransferAppliancesResponse> fromResponse() {
                final Function<Response, ListTransferAppliancesResponse> transformer =
                        new Function<Response, ListTransferAppliancesResponse>() {
                            @Override
                            public ListTransferAppliancesResponse apply(Response rawResponse) {
                                LOG.trace("Transform function invoked for ListTransferAppliancesResponse");
                                // Typed to MultipleTransferApplianceObjects so the body is read
                                // into that model while the response headers stay available beside
                                // it.
                                Function<Response, WithHeaders<MultipleTransferApplianceObjects>>
                                        responseFn =
                                        ListTransferAppliancesConverter.RESPONSE_CONVERSION_FACTORY.create(
                                                MultipleTransferApplianceObjects.class);
                                WithHeaders<MultipleTransferApplianceObjects> response =
                                        responseFn.apply(rawResponse);

                                MultivaluedMap<String, String> headers = response.getHeaders();

                                final ListTransferAppliancesResponse.Builder builder =
                                        ListTransferAppliancesResponse.builder();
                                // The deserialized list object is passed through unchanged as the
                                // body of the result.
                                builder.multipleTransferApplianceObjects(response.getItem());
                                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers,
                                        "opc-request-id");
                                // The header is optional: when it is absent, opcRequestId stays
                                // unset on the builder. When the header repeats, only the first
                                // value, index 0, is kept.
                                if (opcRequestIdHeader.isPresent()) {
                                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                            opcRequestIdHeader.get().get(0), String.class));
                                }
                                // The built response holds at most two values, the list body and
                                // the request id.
                                ListTransferAppliancesResponse responseWrapper = builder.build();
                                return responseWrapper;
                            }
                        };
                return transformer;
    }
}
