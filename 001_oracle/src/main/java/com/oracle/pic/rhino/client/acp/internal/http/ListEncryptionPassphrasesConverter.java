/*
 * Builds and decodes the HTTP call that lists the encryption passphrases of one transfer package.
 * fromRequest requires a non-blank transfer package label and places it, encoded, in the path
 * /20171001/transferPackage/{label}/encryptionPassphrases. It also asks for JSON. The function
 * from fromResponse decodes the body as MultipleTransferDeviceEncryptionPassphraseObjects and
 * copies the opc-request-id header into a ListEncryptionPassphrasesResponse. interceptRequest
 * returns its input unchanged, and the static logger and conversion factory are shared across
 * calls.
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
import com.oracle.pic.rhino.client.acp.model.MultipleTransferDeviceEncryptionPassphraseObjects;
import com.oracle.pic.rhino.client.acp.requests.ListEncryptionPassphrasesRequest;
import com.oracle.pic.rhino.client.acp.responses.ListEncryptionPassphrasesResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor, converter implementation details for the ListEncryptionPassphrases operation.
 */
public class ListEncryptionPassphrasesConverter {

    /**
     * Used only for the trace line written each time the response transformer runs.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ListEncryptionPassphrasesConverter.class);

    /**
     * Factory for response conversion functions.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Request interception hook; returns the request unchanged.
     */
    public static ListEncryptionPassphrasesRequest interceptRequest(ListEncryptionPassphrasesRequest request) {
    
        // The same instance is returned unchanged, so the label reaches fromRequest exactly as the
        // caller set it.
        return request;
    }

    /** Converter for request conversion. */
    public static WrappedInvocationBuilder fromRequest(RestClient client, ListEncryptionPassphrasesRequest request) {
        // All checks happen before any URL is built. A null request fails with
        // NullPointerException, and a null label fails the same way. An empty or whitespace-only
        // label fails with IllegalArgumentException.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getTransferPackageLabel(), "transferPackageLabel must not be blank");
    
        // Each path call appends one segment. The label is encoded as a single path segment, so a
        // '/' inside it cannot split the path into extra levels.
        WrappedWebTarget target = client
            .getBaseTarget()
                .path("/20171001")
                    .path("transferPackage")
                    .path(HttpUtils.encodePathSegment(request.getTransferPackageLabel()))
                    .path("encryptionPassphrases");
    

        
        WrappedInvocationBuilder ib = target.request();
    
        // Asks for JSON, which fromResponse decodes into the passphrase objects type.
        ib.accept("application/json");

        

        // No request headers, query parameters or body are attached; the label in the path is the
        // only input sent.
        return ib;
    
    }


    /**
     * Converter for response conversion.
     */
    public static Function<Response, ListEncryptionPassphrasesResponse> fromResponse() {
        Function<Response, ListEncryptionPassphrasesResponse> transformer = new Function<Response, ListEncryptionPassphrasesResponse>() {
            @Override
            public ListEncryptionPassphrasesResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ListEncryptionPassphrasesResponse");
            
                // A fresh conversion function is taken from the shared factory on every apply. It
                // returns the decoded body together with the headers.
                Function<Response, WithHeaders<MultipleTransferDeviceEncryptionPassphraseObjects>> responseFn =
                    RESPONSE_CONVERSION_FACTORY.<MultipleTransferDeviceEncryptionPassphraseObjects>create(MultipleTransferDeviceEncryptionPassphraseObjects.class);
    
                WithHeaders<MultipleTransferDeviceEncryptionPassphraseObjects> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
    
                ListEncryptionPassphrasesResponse.Builder builder = ListEncryptionPassphrasesResponse.builder();
                // The decoded body becomes the passphrase payload of the wrapper as is.
                builder.multipleTransferDeviceEncryptionPassphraseObjects(response.getItem());

                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                // Copied only when the header is present, and only its first value is used.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }

    
                ListEncryptionPassphrasesResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
