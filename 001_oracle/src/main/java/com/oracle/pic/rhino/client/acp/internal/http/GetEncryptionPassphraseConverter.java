/*
 * Prepares the call and decodes the reply for fetching a transfer appliance's encryption
 * passphrase. The request passes unchanged through interceptRequest. fromRequest then checks both
 * labels and returns a JSON-accepting invocation builder for the appliance's encryptionPassphrase
 * resource. The function from fromResponse maps the reply to a response carrying the passphrase
 * model and the opc-request-id value. It addresses the same path as
 * GenerateEncryptionPassphraseXAConverter, but it requires no request body and reads no eTag.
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
import com.oracle.pic.rhino.client.acp.model.TransferApplianceEncryptionPassphrase;
import com.oracle.pic.rhino.client.acp.requests.GetEncryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.responses.GetEncryptionPassphraseResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetEncryptionPassphraseConverter {

    private static final Logger LOG = LoggerFactory.getLogger(GetEncryptionPassphraseConverter.class);

    /**
     * Returns the same instance without changes, so fromRequest sees exactly what the caller
     * built.
     */
    public static GetEncryptionPassphraseRequest interceptRequest(GetEncryptionPassphraseRequest request) {
        return request;
    }

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    public static WrappedInvocationBuilder fromRequest(RestClient client,
            GetEncryptionPassphraseRequest request) {
        // A null request or label raises NullPointerException, and a label that is empty or only
        // whitespace raises IllegalArgumentException. Both checks happen before any segment is
        // appended.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getTransferJobLabel(), "transferJobLabel must not be blank");
        Validate.notBlank(request.getTransferApplianceLabel(), "transferApplianceLabel must not be blank");

        // Segments are appended in order, so job label job1 and appliance label app1 give
        // <base>/20171001/transferJob/job1/transferAppliance/app1/encryptionPassphrase. Only the
        // two labels go through HttpUtils.encodePathSegment.
        WrappedWebTarget target = client.getBaseTarget().path("/20171001");

        target = target.path("transferJob");
        target = target.path(HttpUtils.encodePathSegment(request.getTransferJobLabel()));
        target = target.path("transferAppliance");
        target = target.path(HttpUtils.encodePathSegment(request.getTransferApplianceLabel()));
        target = target.path("encryptionPassphrase");

        // Only the Accept header is set here, and the caller supplies the verb when it invokes the
        // builder.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        return ib;
    }


    /**
     * Each call builds a new transformer, and its apply body runs once for each raw response.
     */
    public static Function<Response, GetEncryptionPassphraseResponse> fromResponse() {
        final Function<Response, GetEncryptionPassphraseResponse> transformer =
                new Function<Response, GetEncryptionPassphraseResponse>() {
                    @Override
                    public GetEncryptionPassphraseResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "GetEncryptionPassphraseResponse");
                        // Per response, the factory yields a converter that reads the body as
                        // TransferApplianceEncryptionPassphrase and keeps the headers with it.
                        final Function<Response, WithHeaders<TransferApplianceEncryptionPassphrase>>
                                responseFn = RESPONSE_CONVERSION_FACTORY
                                .create(TransferApplianceEncryptionPassphrase.class);
                        WithHeaders<TransferApplianceEncryptionPassphrase> response =
                                responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();
                        GetEncryptionPassphraseResponse.Builder builder
                                = GetEncryptionPassphraseResponse.builder();
                        builder.transferApplianceEncryptionPassphrase(response.getItem());

                        // An absent opc-request-id leaves the field unset. When there are several
                        // values, only the first, at index 0, is converted to a String and stored.
                        Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                        if(opcRequestIdHeader.isPresent()) {
                            builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                    opcRequestIdHeader.get().get(0), String.class));
                        }


                        GetEncryptionPassphraseResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };

        return transformer;

    }

}
