/*
 * Prepares the call that updates a transfer-appliance purchase by its order id, and converts the
 * reply into a typed response. interceptRequest hands the request back unchanged, and fromRequest
 * checks the order id and the purchase details, then aims a builder at
 * base/20171001/transferAppliance/purchases/{orderId}. The function from fromResponse deserializes
 * a TransferAppliancePurchase and copies the opc-request-id and eTag headers when present. The
 * logger and the conversion factory are static and shared by all calls.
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
import com.oracle.pic.rhino.client.acp.model.TransferAppliancePurchase;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferAppliancePurchaseResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateTransferAppliancePurchaseConverter {

    private static final Logger LOG =
            LoggerFactory.getLogger(UpdateTransferAppliancePurchaseConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Identity hook that gives back exactly the request it was passed.
     */
    public static UpdateTransferAppliancePurchaseRequest interceptRequest(
            UpdateTransferAppliancePurchaseRequest request) {

        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, UpdateTransferAppliancePurchaseRequest request) {

        // The null check comes first so the later getters are never called on a null request.
        Validate.notNull(request, "request instance is required");

        // notBlank raises NullPointerException for a null order id and IllegalArgumentException
        // for "" or whitespace.
        Validate.notBlank(request.getOrderId(), "orderId must not be blank");

        // The purchase details are only checked for null; fromRequest does not place them on the
        // builder.
        Validate.notNull(
                request.getUpdateTransferAppliancePurchaseDetails(),
                "updateTransferAppliancePurchaseDetails is required");

        // The literal "purchases" sits between transferAppliance and the id, so order "o42" gives
        // base/20171001/transferAppliance/purchases/o42, and only the order id is encoded.
        WrappedWebTarget target = client.getBaseTarget().path("/20171001").path("transferAppliance")

                .path("purchases")

                .path(HttpUtils.encodePathSegment(request.getOrderId()));

        WrappedInvocationBuilder ib = target.request();

        // JSON is requested because the converter below deserializes the body as a model class.
        ib.accept("application/json");

        return ib;
    }

    /**
     * Returns a new stateless converter; nothing runs until apply receives a Response.
     */
    public static Function<Response, UpdateTransferAppliancePurchaseResponse> fromResponse() {
        final Function<Response, UpdateTransferAppliancePurchaseResponse> transformer =
                new Function<Response, UpdateTransferAppliancePurchaseResponse>() {

                    @Override
                    public UpdateTransferAppliancePurchaseResponse apply(
                            Response rawResponse) {
                        LOG.trace(
                                "Transform function invoked for"
                                    + " UpdateTransferAppliancePurchaseResponse");
                        // A purchase-typed conversion function comes from the shared factory each
                        // time a response is handled.
                        Function<Response, WithHeaders<TransferAppliancePurchase>> responseFn =
                                RESPONSE_CONVERSION_FACTORY.create(TransferAppliancePurchase.class);
                        WithHeaders<TransferAppliancePurchase> response =
                                responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();

                        UpdateTransferAppliancePurchaseResponse.Builder builder =
                                UpdateTransferAppliancePurchaseResponse.builder();

                        // The body model is stored first; the header values are added to the same
                        // builder after it.
                        builder.transferAppliancePurchase(response.getItem());

                        {
                            Optional<List<String>> opcRequestIdHeader =
                                    HeaderUtils.get(headers, "opc-request-id");

                            // An absent header leaves opcRequestId unset; repeated values collapse
                            // to the first one.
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

                            // The eTag follows the same rule: copied only when present, taking the
                            // first value.
                            if (eTagHeader.isPresent()) {
                                builder.eTag(
                                        HeaderUtils.toValue(
                                                "eTag", eTagHeader.get().get(0), String.class));
                            }
                        }

                        UpdateTransferAppliancePurchaseResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };

        return transformer;
    }
}
