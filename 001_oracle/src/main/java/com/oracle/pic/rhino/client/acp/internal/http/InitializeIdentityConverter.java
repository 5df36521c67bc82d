/*
 * Builds and decodes the HTTP call that initializes identity for one appliance export job. The
 * three static methods form a pipeline: interceptRequest hands the request back, fromRequest turns
 * it into an invocation builder for /20171001/applianceExportJobs/{id}/initIdentity that asks for
 * JSON, and the function from fromResponse turns the raw reply into an InitializeIdentityResponse.
 * That function decodes the body as ExportUserDetails and copies the opc-request-id header. The
 * static logger and conversion factory are the only shared state, and neither is reassigned after
 * class load.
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
import com.oracle.pic.rhino.client.acp.model.ExportUserDetails;
import com.oracle.pic.rhino.client.acp.requests.InitializeIdentityRequest;
import com.oracle.pic.rhino.client.acp.responses.InitializeIdentityResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor, converter implementation details for the InitializeIdentity operation.
 */
public class InitializeIdentityConverter {

    /**
     * Used only to write one trace line each time the response transformer runs.
     */
    private static final Logger LOG = LoggerFactory.getLogger(InitializeIdentityConverter.class);

    /**
     * Factory for response conversion functions.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Request interception hook; returns the request unchanged.
     */
    public static InitializeIdentityRequest interceptRequest(InitializeIdentityRequest request) {
    
        // The same instance comes back untouched, so whatever the caller set reaches fromRequest
        // as is.
        return request;
    }

    /** Converter for request conversion. */
    public static WrappedInvocationBuilder fromRequest(RestClient client, InitializeIdentityRequest request) {
        // All checks run before any URL is built. A null request fails with NullPointerException,
        // and a null job id fails with NullPointerException. An empty or whitespace-only job id
        // fails with IllegalArgumentException, so the URL never gets an empty segment.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getApplianceExportJobId(), "applianceExportJobId must not be blank");
        Validate.notNull(request.getCutomerTenancyId(), "cutomerTenancyId is required");
    
        // Each path call appends one segment, giving
        // /20171001/applianceExportJobs/{id}/initIdentity. The id is encoded as a path segment, so
        // characters such as '/' stay inside that one segment instead of creating new ones.
        WrappedWebTarget target = client
            .getBaseTarget()
                .path("/20171001")
                    .path("applianceExportJobs")
                    .path(HttpUtils.encodePathSegment(request.getApplianceExportJobId()))
                    .path("initIdentity");
    

        
        WrappedInvocationBuilder ib = target.request();
    
        // Asks for JSON, the format that fromResponse decodes into ExportUserDetails.
        ib.accept("application/json");

        

        // Only the URL and the Accept header are set here; no HTTP method or body is attached to
        // the builder.
        return ib;
    
    }


    /**
     * Converter for response conversion.
     */
    public static Function<Response, InitializeIdentityResponse> fromResponse() {
        Function<Response, InitializeIdentityResponse> transformer = new Function<Response, InitializeIdentityResponse>() {
            @Override
            public InitializeIdentityResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for InitializeIdentityResponse");
            
                // A fresh conversion function is taken from the shared factory on every apply. It
                // yields the decoded body together with the reply's headers.
                Function<Response, WithHeaders<ExportUserDetails>> responseFn =
                    RESPONSE_CONVERSION_FACTORY.<ExportUserDetails>create(ExportUserDetails.class);
    
                WithHeaders<ExportUserDetails> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
    
                InitializeIdentityResponse.Builder builder = InitializeIdentityResponse.builder();
                // The decoded body becomes the exportUserDetails payload of the wrapper.
                builder.exportUserDetails(response.getItem());

                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                // When the header is missing the builder field is simply left unset. When the
                // header repeats, only its first value is used.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }

    
                InitializeIdentityResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
