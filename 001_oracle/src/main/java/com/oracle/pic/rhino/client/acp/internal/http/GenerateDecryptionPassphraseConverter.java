/*
 * Builds the request that generates a decryption passphrase for one appliance export job and
 * decodes the reply. fromRequest checks the job id and targets
 * /20171001/applianceExportJobs/{id}/decryptionPassphrase. fromResponse returns a function that
 * decodes the body as an ApplianceExportJobDecryptionPassphrase and copies the opc-request-id
 * header if present. The class is stateless apart from its static logger and its static conversion
 * factory, which every returned function shares.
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
import com.oracle.pic.rhino.client.acp.requests.GenerateDecryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.responses.GenerateDecryptionPassphraseResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateDecryptionPassphraseConverter {
    private static final Logger LOG = LoggerFactory.getLogger(GenerateDecryptionPassphraseConverter.class);

    /**
     * One factory shared by all transformers; every apply asks it for a passphrase converter.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Performs no interception; the argument is returned as is.
     */
    public static GenerateDecryptionPassphraseRequest interceptRequest(GenerateDecryptionPassphraseRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, GenerateDecryptionPassphraseRequest request) {

        // The job id is the only required field. Null gives NullPointerException, and empty or
        // whitespace gives IllegalArgumentException, both before the base target is read.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getApplianceExportJobId(), "applianceExportJobId must not be blank");

        WrappedWebTarget target = client.getBaseTarget();
        target = target.path("/20171001");
        target = target.path("applianceExportJobs");
        // Encoding keeps the job id a single segment between applianceExportJobs and
        // decryptionPassphrase.
        target =
                target.path(
                        HttpUtils.encodePathSegment(
                                request.getApplianceExportJobId()
                        )
                );

        target = target.path("decryptionPassphrase");

        // Declares JSON as the accepted type and leaves sending to the caller.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, GenerateDecryptionPassphraseResponse>
    fromResponse() {
        Function<Response, GenerateDecryptionPassphraseResponse>
                transformer = new Function<Response, GenerateDecryptionPassphraseResponse>() {
            @Override
            public GenerateDecryptionPassphraseResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for GenerateDecryptionPassphraseResponse");
                Function<Response, WithHeaders<ApplianceExportJobDecryptionPassphrase>>
                        responseFn = RESPONSE_CONVERSION_FACTORY.create(ApplianceExportJobDecryptionPassphrase.class);
                WithHeaders<ApplianceExportJobDecryptionPassphrase> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();
                GenerateDecryptionPassphraseResponse.Builder builder = GenerateDecryptionPassphraseResponse.builder();
                // The decoded passphrase object is placed on the builder exactly as returned by
                // the converter.
                builder.applianceExportJobDecryptionPassphrase(response.getItem());


                {
                    // Uses only the first opc-request-id value; with the header absent, the field
                    // stays unset and no error is raised.
                    Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                    if (opcRequestIdHeader.isPresent()) {
                        builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                    }
                }

                GenerateDecryptionPassphraseResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
