/*
 * Builds and decodes the HTTP call that lists secrets. fromRequest targets /20171001/secrets and
 * adds a query parameter for each of lifecycle state, compartment id and prefix that is non-null,
 * then asks for JSON. The function from fromResponse decodes the body as Secrets and copies the
 * opc-request-id header into a ListSecretsResponse. interceptRequest returns its input unchanged,
 * and the static logger and conversion factory are shared by all calls.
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
import com.oracle.pic.rhino.client.acp.model.Secrets;
import com.oracle.pic.rhino.client.acp.requests.ListSecretsRequest;
import com.oracle.pic.rhino.client.acp.responses.ListSecretsResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor, converter implementation details for the ListSecrets operation.
 */
public class ListSecretsConverter {

    /**
     * Used only for the trace line written each time the response transformer runs.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ListSecretsConverter.class);

    /**
     * Factory for response conversion functions.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Request interception hook; returns the request unchanged.
     */
    public static ListSecretsRequest interceptRequest(ListSecretsRequest request) {
    
        // The same instance is returned unchanged before fromRequest reads its filters.
        return request;
    }

    /** Converter for request conversion. */
    public static WrappedInvocationBuilder fromRequest(RestClient client, ListSecretsRequest request) {
        // Only the request object is required; all three filters are optional.
        Validate.notNull(request, "request instance is required");
    
        // Gives the base path /20171001/secrets. Selection happens only through the optional query
        // parameters added below.
        WrappedWebTarget target = client
            .getBaseTarget()
                .path("/20171001")
                    .path("secrets");
    

        // The state is sent as the string from getValue(), and a null state adds no parameter. For
        // example, setting only compartmentId and prefix yields exactly those two parameters.
        if (request.getLifecycleState() != null) {
            target = target.queryParam(
                    "lifecycleState", HttpUtils.attemptEncodeQueryParam(request.getLifecycleState().getValue()));
        }
        
        if (request.getCompartmentId() != null) {
            // Each queryParam result is stored back into target, so every later parameter builds
            // on the earlier ones.
            target = target.queryParam(
                    "compartmentId", HttpUtils.attemptEncodeQueryParam(request.getCompartmentId()));
        }
        
        if (request.getPrefix() != null) {
            target = target.queryParam(
                    "prefix", HttpUtils.attemptEncodeQueryParam(request.getPrefix()));
        }
        

        
        // Query parameters must all be in target before this call, because what follows works on
        // the builder.
        WrappedInvocationBuilder ib = target.request();
    
        // Asks for JSON, the format that fromResponse decodes into Secrets.
        ib.accept("application/json");

        

        return ib;
    
    }


    /**
     * Converter for response conversion.
     */
    public static Function<Response, ListSecretsResponse> fromResponse() {
        Function<Response, ListSecretsResponse> transformer = new Function<Response, ListSecretsResponse>() {
            @Override
            public ListSecretsResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ListSecretsResponse");
            
                // A fresh conversion function is made on every apply. A class literal suffices
                // because Secrets is not generic.
                Function<Response, WithHeaders<Secrets>> responseFn =
                    RESPONSE_CONVERSION_FACTORY.<Secrets>create(Secrets.class);
    
                WithHeaders<Secrets> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
    
                ListSecretsResponse.Builder builder = ListSecretsResponse.builder();
                // The decoded body becomes the secrets payload of the wrapper.
                builder.secrets(response.getItem());

                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    // Copied only when present, and only its first value is used.
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }

    
                ListSecretsResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
