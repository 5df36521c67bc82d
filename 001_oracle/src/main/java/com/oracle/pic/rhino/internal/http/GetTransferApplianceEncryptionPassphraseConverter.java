/*
 * Requests the encryption passphrase of one transfer appliance and converts the reply into a
 * GetTransferApplianceEncryptionPassphraseResponse. fromRequest validates the job id and appliance
 * label, encodes both into the path, appends the fixed encryptionPassphrase segment, and asks for
 * JSON. fromResponse returns a function that reads the body as a
 * TransferApplianceEncryptionPassphrase and copies only the opc-request-id header. The static
 * conversion factory is the only shared state.
 */
package com.oracle.pic.rhino.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.model.TransferApplianceEncryptionPassphrase;
import com.oracle.pic.rhino.requests.GetTransferApplianceEncryptionPassphraseRequest;
import com.oracle.pic.rhino.responses.GetTransferApplianceEncryptionPassphraseResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for GetTransferApplianceEncryptionPassphraseRequest: 
 * The HTTP path is /20171001/transferJobs/{id}/transferAppliances/{transferApplianceLabel}/encryptionPassphrase.
 */
public class GetTransferApplianceEncryptionPassphraseConverter {
    /**
     * One factory per class, reused by all converter functions.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the same request object.
     */
    public static GetTransferApplianceEncryptionPassphraseRequest interceptRequest(GetTransferApplianceEncryptionPassphraseRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, GetTransferApplianceEncryptionPassphraseRequest request) {
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getId(), "id must not be blank");
        // Both identifiers must be non-null and non-blank; the first failing check throws.
        Validate.notBlank(request.getTransferApplianceLabel(), "transferApplianceLabel must not be blank");

        // For id "j" and label "a1", the path is
        // /20171001/transferJobs/j/transferAppliances/a1/encryptionPassphrase; the final segment
        // is a literal and is not encoded.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJobs")
                .path(HttpUtils.encodePathSegment(request.getId()))
                .path("transferAppliances")
                .path(HttpUtils.encodePathSegment(request.getTransferApplianceLabel()))
                .path("encryptionPassphrase");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // No conditional headers are added before the builder is returned.
        return ib;
    }

    public static Function<Response, GetTransferApplianceEncryptionPassphraseResponse> fromResponse() {
        return new Function<Response, GetTransferApplianceEncryptionPassphraseResponse>() {
            @Override
            public GetTransferApplianceEncryptionPassphraseResponse apply(Response rawResponse) {
                // The converter is typed to TransferApplianceEncryptionPassphrase, so the body is
                // read into that model.
                Function<Response, WithHeaders<TransferApplianceEncryptionPassphrase>> responseFn = RESPONSE_CONVERSION_FACTORY.create(TransferApplianceEncryptionPassphrase.class);
                WithHeaders<TransferApplianceEncryptionPassphrase> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                GetTransferApplianceEncryptionPassphraseResponse.Builder builder = GetTransferApplianceEncryptionPassphraseResponse.builder();
                // The parsed passphrase object is stored as the response payload.
                builder.transferApplianceEncryptionPassphrase(response.getItem());
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    // The first opc-request-id value is used; if the header is absent, the field
                    // stays unset.
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
