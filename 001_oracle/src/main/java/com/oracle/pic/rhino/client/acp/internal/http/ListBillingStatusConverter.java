/*
 * Builds and decodes the HTTP call that reads billing status for transfer appliance entitlements.
 * fromRequest reads no fields from the request beyond a non-null check. It targets the fixed path
 * /20171001/transferAppliance/entitlements/billingStatus with a JSON Accept header. The function
 * from fromResponse decodes the body as MultipleBillingStatus and copies the opc-request-id and
 * eTag headers into a ListBillingStatusResponse. interceptRequest returns its input unchanged, and
 * the static logger and conversion factory are shared by all calls.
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
import com.oracle.pic.rhino.client.acp.model.MultipleBillingStatus;
import com.oracle.pic.rhino.client.acp.requests.ListBillingStatusRequest;
import com.oracle.pic.rhino.client.acp.responses.ListBillingStatusResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor, converter implementation details for the ListBillingStatus operation.
 */
public class ListBillingStatusConverter {

    /**
     * Used only for the trace line written each time the response transformer runs.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ListBillingStatusConverter.class);

    /**
     * Factory for response conversion functions.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Request interception hook; returns the request unchanged.
     */
    public static ListBillingStatusRequest interceptRequest(ListBillingStatusRequest request) {
    
        // The same instance is returned unchanged before fromRequest sees it.
        return request;
    }

    /** Converter for request conversion. */
    public static WrappedInvocationBuilder fromRequest(RestClient client, ListBillingStatusRequest request) {
        // The request must still be non-null even though none of its fields are read below; null
        // fails with NullPointerException.
        Validate.notNull(request, "request instance is required");
    
        // Four appended segments give the fixed path
        // /20171001/transferAppliance/entitlements/billingStatus. The deeper indentation of
        // entitlements does not nest anything; each call just appends one segment.
        WrappedWebTarget target = client
            .getBaseTarget()
                .path("/20171001")
                    .path("transferAppliance")
                        .path("entitlements")
                    .path("billingStatus");
    


        
        WrappedInvocationBuilder ib = target.request();
    
        // Asks for JSON, the format that fromResponse decodes into MultipleBillingStatus.
        ib.accept("application/json");

        

        // Only the URL and the Accept header are set; no headers from the request and no body are
        // added.
        return ib;
    
    }


    /**
     * Converter for response conversion.
     */
    public static Function<Response, ListBillingStatusResponse> fromResponse() {
        Function<Response, ListBillingStatusResponse> transformer = new Function<Response, ListBillingStatusResponse>() {
            @Override
            public ListBillingStatusResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ListBillingStatusResponse");
            
                // A fresh conversion function is made on every apply. A plain class literal is
                // enough here because MultipleBillingStatus is not a generic type.
                Function<Response, WithHeaders<MultipleBillingStatus>> responseFn =
                    RESPONSE_CONVERSION_FACTORY.<MultipleBillingStatus>create(MultipleBillingStatus.class);
    
                WithHeaders<MultipleBillingStatus> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
    
                ListBillingStatusResponse.Builder builder = ListBillingStatusResponse.builder();
                // The decoded body becomes the multipleBillingStatus payload of the wrapper.
                builder.multipleBillingStatus(response.getItem());

                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                // Copied only when present, and only its first value is used.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }

                // The eTag header is read the same way: first value only, and left unset when
                // missing.
                Optional<List<String>> eTagHeader = HeaderUtils.get(headers, "eTag");
                if (eTagHeader.isPresent()) {
                    builder.eTag(HeaderUtils.toValue("eTag", eTagHeader.get().get(0), String.class));
                }

    
                ListBillingStatusResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
