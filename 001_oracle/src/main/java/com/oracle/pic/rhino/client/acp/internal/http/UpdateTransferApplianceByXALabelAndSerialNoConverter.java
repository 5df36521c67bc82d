/*
 * Prepares the call that updates a transfer appliance addressed by its label together with its
 * serial number, and converts the reply into a typed response. The request flows through
 * interceptRequest, which returns it unchanged, and then through fromRequest. That method checks
 * the label, the serial number and the update details, and returns a builder aimed at a two-key
 * path. The Response from the server goes to the function made by fromResponse, which reads a
 * TransferAppliance body and copies the opc-request-id and eTag headers when present. The static
 * logger and conversion factory are the only shared state.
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
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceByXALabelAndSerialNoRequest;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceByXALabelAndSerialNoResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateTransferApplianceByXALabelAndSerialNoConverter {

    private static final Logger LOG =
            LoggerFactory.getLogger(UpdateTransferApplianceByXALabelAndSerialNoConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Hook that returns its argument as is, so calling it has no effect on the request.
     */
    public static UpdateTransferApplianceByXALabelAndSerialNoRequest interceptRequest(
            UpdateTransferApplianceByXALabelAndSerialNoRequest request) {

        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, UpdateTransferApplianceByXALabelAndSerialNoRequest request) {

        // Each check throws on failure, so fromRequest never returns a builder for an incomplete
        // request.
        Validate.notNull(request, "request instance is required");

        Validate.notBlank(
                request.getTransferApplianceLabel(), "transferApplianceLabel must not be blank");

        // Both keys must contain non-whitespace text, because each becomes its own path segment
        // and an empty one would change the URL's shape.
        Validate.notBlank(request.getSerialNumber(), "serialNumber must not be blank");

        // The update details are required to be non-null, but this method does not attach them to
        // the builder.
        Validate.notNull(
                request.getUpdateTransferApplianceDetails(),
                "updateTransferApplianceDetails is required");

        // For label "a1" and serial "s9" this gives base/20171001/transferAppliance/a1/s9, with
        // the two encoded segments directly adjacent and no literal segment between them.
        WrappedWebTarget target = client.getBaseTarget().path("/20171001").path("transferAppliance")

                .path(HttpUtils.encodePathSegment(request.getTransferApplianceLabel()))

                .path(HttpUtils.encodePathSegment(request.getSerialNumber()));

        // Only the Accept header is set on the builder; the verb and the body are not chosen here.
        WrappedInvocationBuilder ib = target.request();

        ib.accept("application/json");

        return ib;
    }

    /**
     * Every call creates a new converter that keeps no per-call fields, so a single instance can
     * be reused.
     */
    public static Function<Response, UpdateTransferApplianceByXALabelAndSerialNoResponse>
            fromResponse() {
        final Function<Response, UpdateTransferApplianceByXALabelAndSerialNoResponse> transformer =
                new Function<Response, UpdateTransferApplianceByXALabelAndSerialNoResponse>() {

                    @Override
                    public UpdateTransferApplianceByXALabelAndSerialNoResponse apply(
                            Response rawResponse) {
                        LOG.trace(
                                "Transform function invoked for"
                                    + " UpdateTransferApplianceByXALabelAndSerialNoResponse");
                        // The factory supplies a TransferAppliance-typed converter on each apply
                        // call.
                        Function<Response, WithHeaders<TransferAppliance>> responseFn =
                                RESPONSE_CONVERSION_FACTORY.create(TransferAppliance.class);
                        WithHeaders<TransferAppliance> response = responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();

                        UpdateTransferApplianceByXALabelAndSerialNoResponse.Builder builder =
                                UpdateTransferApplianceByXALabelAndSerialNoResponse.builder();

                        // The deserialized appliance becomes the response's payload, and the
                        // header map is read after it.
                        builder.transferAppliance(response.getItem());

                        {
                            Optional<List<String>> opcRequestIdHeader =
                                    HeaderUtils.get(headers, "opc-request-id");

                            // If the header is absent, nothing is set on the builder; if it
                            // appears more than once, get(0) keeps the first value.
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

                            // The eTag is copied under the same rule: only when present, and only
                            // its first value.
                            if (eTagHeader.isPresent()) {
                                builder.eTag(
                                        HeaderUtils.toValue(
                                                "eTag", eTagHeader.get().get(0), String.class));
                            }
                        }

                        UpdateTransferApplianceByXALabelAndSerialNoResponse responseWrapper =
                                builder.build();
                        return responseWrapper;
                    }
                };

        return transformer;
    }
}
