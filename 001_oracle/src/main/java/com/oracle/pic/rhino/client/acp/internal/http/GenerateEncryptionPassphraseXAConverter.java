/*
 * Builds the outgoing call and decodes the reply for generating a transfer appliance encryption
 * passphrase on the 20171001 API. A caller passes the request through interceptRequest, which
 * returns it unchanged, and then through fromRequest. fromRequest checks the required fields and
 * returns an invocation builder that is addressed to the appliance's encryptionPassphrase resource
 * and accepts JSON. The HTTP verb and the sending are left to the caller. The function from
 * fromResponse turns the raw reply into a response object holding the passphrase model plus the
 * opc-request-id and eTag header values. The static logger and conversion factory are the only
 * shared state.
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
import com.oracle.pic.rhino.client.acp.requests.GenerateEncryptionPassphraseXARequest;
import com.oracle.pic.rhino.client.acp.responses.GenerateEncryptionPassphraseXAResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateEncryptionPassphraseXAConverter {

    private static final Logger LOG = LoggerFactory.getLogger(GenerateEncryptionPassphraseXAConverter.class);

    /**
     * Hook for adjusting a request before fromRequest reads it. Here it returns the same instance
     * untouched.
     */
    public static GenerateEncryptionPassphraseXARequest interceptRequest(
            GenerateEncryptionPassphraseXARequest request) {
        return request;
    }

    /**
     * One factory serves the whole class, and each transformed response asks it for a converter to
     * the passphrase model.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    public static WrappedInvocationBuilder fromRequest(RestClient client,
            GenerateEncryptionPassphraseXARequest request) {
        // These checks run before any URL is built. A null request or field raises
        // NullPointerException, and a label that is empty or only whitespace raises
        // IllegalArgumentException. dummyRequestBody only has to be non-null; nothing below reads
        // it.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getTransferJobLabel(), "transferJobLabel must not be blank");
        Validate.notBlank(request.getTransferApplianceLabel(), "transferApplianceLabel must not be blank");
        Validate.notNull(request.getDummyRequestBody(), "dummyRequestBody is required");

        // Each path call appends one segment, so the order below fixes the URL. Job label job1 and
        // appliance label app1 give
        // <base>/20171001/transferJob/job1/transferAppliance/app1/encryptionPassphrase, which is
        // the same path GetEncryptionPassphraseConverter builds.
        WrappedWebTarget target = client.getBaseTarget().path("/20171001");

        target = target.path("transferJob");
        // The user-supplied labels go through HttpUtils.encodePathSegment, while the fixed segment
        // names are appended as they are.
        target = target.path(HttpUtils.encodePathSegment(request.getTransferJobLabel()));
        target = target.path("transferAppliance");
        target = target.path(HttpUtils.encodePathSegment(request.getTransferApplianceLabel()));
        target = target.path("encryptionPassphrase");

        // Only the Accept header is set and no body is attached, so the caller picks the method
        // when invoking.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        return ib;
    }


    /**
     * Each call returns a new transformer whose apply body runs once per raw response.
     */
    public static Function<Response, GenerateEncryptionPassphraseXAResponse> fromResponse() {
        final Function<Response, GenerateEncryptionPassphraseXAResponse> transformer =
                new Function<Response, GenerateEncryptionPassphraseXAResponse>() {
                    @Override
                    public GenerateEncryptionPassphraseXAResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "GenerateEncryptionPassphraseXAResponse");
                        // A converter is created per response. It deserializes the body into
                        // TransferApplianceEncryptionPassphrase and keeps the headers alongside
                        // it.
                        final Function<Response, WithHeaders<TransferApplianceEncryptionPassphrase>>
                                responseFn = RESPONSE_CONVERSION_FACTORY
                                .create(TransferApplianceEncryptionPassphrase.class);
                        WithHeaders<TransferApplianceEncryptionPassphrase> response =
                                responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();
                        GenerateEncryptionPassphraseXAResponse.Builder builder
                                = GenerateEncryptionPassphraseXAResponse.builder();
                        builder.transferApplianceEncryptionPassphrase(response.getItem());

                        // If a header is absent, the builder field stays unset. If it repeats,
                        // only its first value is kept, so opc-request-id [a, b] gives
                        // opcRequestId a.
                        Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                        if(opcRequestIdHeader.isPresent()) {
                            builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                    opcRequestIdHeader.get().get(0), String.class));
                        }

                        // eTag is looked up under this exact spelling and handled the same way as
                        // opc-request-id.
                        Optional<List<String>> eTagHeader = HeaderUtils.get(headers, "eTag");
                        if(eTagHeader.isPresent()) {
                            builder.eTag(HeaderUtils.toValue("eTag",
                                    eTagHeader.get().get(0), String.class));
                        }


                        GenerateEncryptionPassphraseXAResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };

        return transformer;

    }

}
