/*
 * Prepares the call that updates a transfer appliance's serial number by appliance label, and
 * converts the reply into a typed response. After interceptRequest returns the request untouched,
 * fromRequest checks the label and the serial-number payload and aims a builder at
 * base/20171001/transferAppliance/{label}. The server's Response is given to the function from
 * fromResponse, which deserializes a TransferAppliance and copies the opc-request-id and eTag
 * headers when present. All members are static, and the logger and conversion factory are shared.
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
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceSerialNoRequest;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceSerialNoResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateTransferApplianceSerialNoConverter {

    private static final Logger LOG =
            LoggerFactory.getLogger(UpdateTransferApplianceSerialNoConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Pass-through hook that returns the same request object unchanged.
     */
    public static UpdateTransferApplianceSerialNoRequest interceptRequest(
            UpdateTransferApplianceSerialNoRequest request) {

        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, UpdateTransferApplianceSerialNoRequest request) {

        // The checks fail fast in order: first a null request, then a blank label, then a missing
        // serial-number object.
        Validate.notNull(request, "request instance is required");

        Validate.notBlank(
                request.getTransferApplianceLabel(), "transferApplianceLabel must not be blank");

        // This is notNull rather than notBlank, so only a null value is rejected here; the
        // serial-number object is not attached to the builder.
        Validate.notNull(
                request.getTransferApplianceSerialNo(), "transferApplianceSerialNo is required");

        // The path has only the label after transferAppliance, so label "a1" gives
        // base/20171001/transferAppliance/a1, with the label encoded as one segment.
        WrappedWebTarget target = client.getBaseTarget().path("/20171001").path("transferAppliance")

                .path(HttpUtils.encodePathSegment(request.getTransferApplianceLabel()));

        // The builder holds just the target and the Accept header; the HTTP method is not set in
        // this class.
        WrappedInvocationBuilder ib = target.request();

        ib.accept("application/json");

        return ib;
    }

    /**
     * Each call makes a fresh converter with no state of its own, so it can be kept and reused.
     */
    public static Function<Response, UpdateTransferApplianceSerialNoResponse> fromResponse() {
        final Function<Response, UpdateTransferApplianceSerialNoResponse> transformer =
                new Function<Response, UpdateTransferApplianceSerialNoResponse>() {

                    @Override
                    public UpdateTransferApplianceSerialNoResponse apply(
                            Response rawResponse) {
                        LOG.trace(
                                "Transform function invoked for"
                                    + " UpdateTransferApplianceSerialNoResponse");
                        // The shared factory yields a TransferAppliance-typed converter per
                        // response handled.
                        Function<Response, WithHeaders<TransferAppliance>> responseFn =
                                RESPONSE_CONVERSION_FACTORY.create(TransferAppliance.class);
                        WithHeaders<TransferAppliance> response = responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();

                        UpdateTransferApplianceSerialNoResponse.Builder builder =
                                UpdateTransferApplianceSerialNoResponse.builder();

                        // The appliance model from the body becomes the response payload.
                        builder.transferAppliance(response.getItem());

                        {
                            Optional<List<String>> opcRequestIdHeader =
                                    HeaderUtils.get(headers, "opc-request-id");

                            // Missing header means opcRequestId is never set; if several values
                            // arrive, the first is used.
                            if (opcRequestIdHeader.isPresent()) {
                                builder.opcRequestId(
                                        HeaderUtils.toValue(
                                                "opc-request-id",
                                                opcRequestIdHeader.get().get(0),
                                                String.class));
                            }
                        }

                        {
                            Optional<List<String>> eTagHeader = HeaderUtils.get(headers, "eTag");

                            // eTag gets the same treatment: copied only if present, and from its
                            // first value only.
                            if (eTagHeader.isPresent()) {
                                builder.eTag(
                                        HeaderUtils.toValue(
                                                "eTag", eTagHeader.get().get(0), String.class));
                            }
                        }

                        UpdateTransferApplianceSerialNoResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };

        return transformer;
    }
}
