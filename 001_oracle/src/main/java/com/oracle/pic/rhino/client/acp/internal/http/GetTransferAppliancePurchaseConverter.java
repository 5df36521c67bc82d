/*
 * Prepares the call and decodes the reply for looking up a transfer appliance purchase by its
 * order id. interceptRequest returns the request unchanged. fromRequest validates the order id and
 * returns a JSON-accepting invocation builder for that purchase, leaving the verb and sending to
 * the caller. The function from fromResponse turns the raw reply into a response holding the
 * TransferAppliancePurchase model and the opc-request-id and eTag values. The logger and
 * conversion factory are the only static state.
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
import com.oracle.pic.rhino.client.acp.requests.GetTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.responses.GetTransferAppliancePurchaseResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetTransferAppliancePurchaseConverter {

    private static final Logger LOG = LoggerFactory.getLogger(GetTransferAppliancePurchaseConverter.class);

    /**
     * Returns the same request instance, so nothing is altered before fromRequest reads it.
     */
    public static GetTransferAppliancePurchaseRequest interceptRequest(
            GetTransferAppliancePurchaseRequest request) {
        return request;
    }

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    public static WrappedInvocationBuilder fromRequest(RestClient client,
            GetTransferAppliancePurchaseRequest request) {
        // A null request or order id raises NullPointerException, and an empty or whitespace-only
        // id raises IllegalArgumentException, before the target is touched.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getOrderId(), "orderId must not be blank");

        // The id comes last, after the fixed segments. Order id ord1 yields
        // <base>/20171001/transferAppliance/purchases/ord1, and only the id is passed through
        // HttpUtils.encodePathSegment.
        WrappedWebTarget target = client.getBaseTarget().path("/20171001");

        target = target.path("transferAppliance");
        target = target.path("purchases");
        target = target.path(HttpUtils.encodePathSegment(request.getOrderId()));

        // Only the Accept header is set, and no body is attached.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        return ib;
    }


    /**
     * Each call returns a new transformer, and its apply body runs for every raw response.
     */
    public static Function<Response, GetTransferAppliancePurchaseResponse> fromResponse() {
        final Function<Response, GetTransferAppliancePurchaseResponse> transformer =
                new Function<Response, GetTransferAppliancePurchaseResponse>() {
                    @Override
                    public GetTransferAppliancePurchaseResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "GetTransferAppliancePurchaseResponse");
                        // The factory yields a per-response converter that reads the body as
                        // TransferAppliancePurchase and keeps the headers.
                        final Function<Response, WithHeaders<TransferAppliancePurchase>>
                                responseFn = RESPONSE_CONVERSION_FACTORY
                                .create(TransferAppliancePurchase.class);
                        WithHeaders<TransferAppliancePurchase> response =
                                responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();
                        GetTransferAppliancePurchaseResponse.Builder builder
                                = GetTransferAppliancePurchaseResponse.builder();
                        builder.transferAppliancePurchase(response.getItem());

                        // A missing header leaves opcRequestId unset. When several values are
                        // present, only the first is stored.
                        Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                        if(opcRequestIdHeader.isPresent()) {
                            builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                    opcRequestIdHeader.get().get(0), String.class));
                        }

                        // eTag follows the same rule, and the value is looked up under this exact
                        // header spelling.
                        Optional<List<String>> eTagHeader = HeaderUtils.get(headers, "eTag");
                        if(eTagHeader.isPresent()) {
                            builder.eTag(HeaderUtils.toValue("eTag",
                                    eTagHeader.get().get(0), String.class));
                        }


                        GetTransferAppliancePurchaseResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };

        return transformer;

    }

}
