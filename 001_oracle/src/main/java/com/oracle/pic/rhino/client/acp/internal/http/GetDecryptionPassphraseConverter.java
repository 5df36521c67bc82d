/*
 * Prepares the call and decodes the reply for reading an appliance export job's decryption
 * passphrase. interceptRequest hands the request back unchanged. fromRequest validates the job id
 * and returns a JSON-accepting invocation builder for that job's decryptionPassphrase resource,
 * leaving the verb and sending to the caller. The function from fromResponse maps the raw reply to
 * a response holding the passphrase model and the opc-request-id value. Unlike the transfer
 * appliance converters beside it, this class reads no eTag header.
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
import com.oracle.pic.rhino.client.acp.model.ApplianceExportJobDecryptionPassphrase;
import com.oracle.pic.rhino.client.acp.requests.GetDecryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.responses.GetDecryptionPassphraseResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDecryptionPassphraseConverter {

    private static final Logger LOG = LoggerFactory.getLogger(GetDecryptionPassphraseConverter.class);

    /**
     * Returns its argument unchanged, so the request reaching fromRequest is the caller's own
     * instance.
     */
    public static GetDecryptionPassphraseRequest interceptRequest(GetDecryptionPassphraseRequest request) {
        return request;
    }

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    public static WrappedInvocationBuilder fromRequest(RestClient client,
            GetDecryptionPassphraseRequest request) {
        // A null request or id raises NullPointerException, and an empty or whitespace-only id
        // raises IllegalArgumentException, before any URL work.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getApplianceExportJobId(), "applianceExportJobId must not be blank");

        // Segments are appended in the order written, so id exp1 yields
        // <base>/20171001/applianceExportJobs/exp1/decryptionPassphrase. Only the id passes
        // through HttpUtils.encodePathSegment.
        WrappedWebTarget target = client.getBaseTarget().path("/20171001");

        target = target.path("applianceExportJobs");
        target = target.path(HttpUtils.encodePathSegment(request.getApplianceExportJobId()));
        target = target.path("decryptionPassphrase");

        // The returned builder carries just the Accept header, and the caller chooses the method
        // and sends it.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        return ib;
    }


    /**
     * Each call returns a fresh transformer whose apply body runs for every raw response it is
     * given.
     */
    public static Function<Response, GetDecryptionPassphraseResponse> fromResponse() {
        final Function<Response, GetDecryptionPassphraseResponse> transformer =
                new Function<Response, GetDecryptionPassphraseResponse>() {
                    @Override
                    public GetDecryptionPassphraseResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "GetDecryptionPassphraseResponse");
                        // Deserializes the body into ApplianceExportJobDecryptionPassphrase and
                        // keeps the response headers for the lookup below.
                        final Function<Response, WithHeaders<ApplianceExportJobDecryptionPassphrase>>
                                responseFn = RESPONSE_CONVERSION_FACTORY
                                .create(ApplianceExportJobDecryptionPassphrase.class);
                        WithHeaders<ApplianceExportJobDecryptionPassphrase> response =
                                responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();
                        GetDecryptionPassphraseResponse.Builder builder
                                = GetDecryptionPassphraseResponse.builder();
                        builder.applianceExportJobDecryptionPassphrase(response.getItem());

                        // If opc-request-id is missing, the field is left unset. If it carries
                        // several values, only the first is used.
                        Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                        if(opcRequestIdHeader.isPresent()) {
                            builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                    opcRequestIdHeader.get().get(0), String.class));
                        }


                        GetDecryptionPassphraseResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };

        return transformer;

    }

}
