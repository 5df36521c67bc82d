/*
 * Connects a create-transfer-appliance-purchase call to the REST layer and decodes what comes
 * back. fromRequest requires the purchase details and targets
 * /20171001/transferAppliance/purchases, with no caller-supplied segment. fromResponse returns a
 * function that decodes the body as a TransferAppliancePurchase and copies two headers,
 * opc-request-id and eTag, each independently and only when present. The logger and conversion
 * factory are static and shared by all calls.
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
import com.oracle.pic.rhino.client.acp.model.TransferAppliancePurchase;
import com.oracle.pic.rhino.client.acp.requests.CreateTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.responses.CreateTransferAppliancePurchaseResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateTransferAppliancePurchaseConverter {
    private static final Logger LOG = LoggerFactory.getLogger(CreateTransferAppliancePurchaseConverter.class);

    /**
     * Shared across transformer calls; each apply draws a TransferAppliancePurchase converter from
     * it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Returns its argument untouched.
     */
    public static CreateTransferAppliancePurchaseRequest interceptRequest(CreateTransferAppliancePurchaseRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, CreateTransferAppliancePurchaseRequest request) {

        // A null request or null details throws NullPointerException before any target is built.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getCreateTransferAppliancePurchaseDetails(), "createTransferAppliancePurchaseDetails is required");

        WrappedWebTarget target = client.getBaseTarget();
        target = target.path("/20171001");
        // Three fixed segments and no encoded id, so every purchase creation posts to the same
        // collection path.
        target = target.path("transferAppliance");

        target = target.path("purchases");

        // Only the Accept header is set; invocation happens elsewhere.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, CreateTransferAppliancePurchaseResponse>
    fromResponse() {
        Function<Response, CreateTransferAppliancePurchaseResponse>
                transformer = new Function<Response, CreateTransferAppliancePurchaseResponse>() {
            @Override
            public CreateTransferAppliancePurchaseResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for CreateTransferAppliancePurchaseResponse");
                Function<Response, WithHeaders<TransferAppliancePurchase>>
                        responseFn = RESPONSE_CONVERSION_FACTORY.create(TransferAppliancePurchase.class);
                WithHeaders<TransferAppliancePurchase> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();
                CreateTransferAppliancePurchaseResponse.Builder builder = CreateTransferAppliancePurchaseResponse.builder();
                builder.transferAppliancePurchase(response.getItem());


                {
                    // First opc-request-id value only; absence leaves the field unset.
                    Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                    if (opcRequestIdHeader.isPresent()) {
                        builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                    }
                }


                {
                    // Handled exactly like the request id but in its own block, so a reply
                    // carrying only one of the two headers still fills that one field; e.g. eTag
                    // values ["x","y"] set eTag to "x".
                    Optional<List<String>> eTagHeader = HeaderUtils.get(headers, "eTag");
                    if (eTagHeader.isPresent()) {
                        builder.eTag(HeaderUtils.toValue("eTag", eTagHeader.get().get(0), String.class));
                    }
                }

                // Fields whose header was absent stay at the builder's defaults in the built
                // response.
                CreateTransferAppliancePurchaseResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
