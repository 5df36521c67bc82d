/*
 * Addresses one transfer appliance nested under one transfer job by their two labels, and supplies
 * a function that turns the raw HTTP response into a ShowTransferApplianceResponse holding a
 * TransferAppliance. fromRequest checks both labels, nests them into the path and sets the Accept
 * header without sending anything. The function from fromResponse deserializes the body and copies
 * two optional headers, opc-request-id and eTag, into the result. The static logger and conversion
 * factory are the only shared state.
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
import com.oracle.pic.rhino.client.acp.model.TransferAppliance;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferApplianceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request/Response converter for the ShowTransferAppliance operation and returns a transfer appliance.
 */
public class ShowTransferApplianceConverter {
    /**
     * Written to only at trace level, once for each converted response.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ShowTransferApplianceConverter.class);

    /**
     * Shared by all returned functions; each apply requests a new TransferAppliance-typed
     * conversion function from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the request unchanged.
     * @param request the request
     * @return the same request
     */
    public static ShowTransferApplianceRequest interceptRequest(ShowTransferApplianceRequest request) {
        // The request passes through unchanged.
        return request;
    }

    /**
     * Creates the invocation builder from a request instance.
     * @param client the REST client
     * @param request the request
     * @return the invocation builder
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, ShowTransferApplianceRequest request) {

        // Both labels become path segments, so each must be non-blank; Validate.notBlank raises a
        // NullPointerException for null and an IllegalArgumentException for empty or
        // whitespace-only text, naming the offending field.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getTransferJobLabel(), "transferJobLabel must not be blank");
        Validate.notBlank(request.getTransferApplianceLabel(), "transferApplianceLabel must not be blank");

        // Segment order fixes the nesting: job label jA and appliance label apB give
        // base/20171001/transferJob/jA/transferAppliance/apB. Only the labels are path-encoded,
        // since the literal segments are fixed.
        WrappedWebTarget target = client.getBaseTarget()
                        .path("/20171001")
            .path("transferJob")
                                .path(HttpUtils.encodePathSegment(request.getTransferJobLabel()))
                        .path("transferAppliance")
                                .path(HttpUtils.encodePathSegment(request.getTransferApplianceLabel()));

        // No query parameters are added, so the path alone identifies the appliance.
        WrappedInvocationBuilder ib = target.request();

                // JSON is what the TransferAppliance conversion reads.
                ib.accept("application/json");
        return ib;
    }

    /**
     * Creates a function that transforms the HTTP response to the response object.
     * @return the function
     */
    public static Function<Response, ShowTransferApplianceResponse> fromResponse() {
                final Function<Response, ShowTransferApplianceResponse> transformer =
                        new Function<Response, ShowTransferApplianceResponse>() {
                            @Override
                            public ShowTransferApplianceResponse apply(Response rawResponse) {
                                LOG.trace("Transform function invoked for ShowTransferApplianceResponse");
                                // Pairs the deserialized TransferAppliance with the response
                                // headers so both can be used below.
                                Function<Response, WithHeaders<TransferAppliance>> responseFn =
                                        ShowTransferApplianceConverter.RESPONSE_CONVERSION_FACTORY.create(
                                                TransferAppliance.class);
                                WithHeaders<TransferAppliance> response = responseFn.apply(rawResponse);

                                MultivaluedMap<String, String> headers = response.getHeaders();

                                final ShowTransferApplianceResponse.Builder builder =
                                        ShowTransferApplianceResponse.builder();
                                // The appliance model is stored on the builder unchanged.
                                builder.transferAppliance(response.getItem());
                                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers,
                                        "opc-request-id");
                                // If the header is absent, opcRequestId stays unset; if it
                                // repeats, only the first value is used.
                                if (opcRequestIdHeader.isPresent()) {
                                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                            opcRequestIdHeader.get().get(0), String.class));
                                }
                                                // eTag is read the same way and is independent of
                                                // the request id, so either, both or neither may end
                                                // up set.
                                                Optional<List<String>> eTagHeader = HeaderUtils.get(headers, "eTag");
                                if (eTagHeader.isPresent()) {
                                    builder.eTag(HeaderUtils.toValue("eTag", eTagHeader.get().get(0), String.class));
                                }
                                // The result bundles the appliance with up to two header values.
                                ShowTransferApplianceResponse responseWrapper = builder.build();
                                return responseWrapper;
                            }
                        };
                return transformer;
    }
}
