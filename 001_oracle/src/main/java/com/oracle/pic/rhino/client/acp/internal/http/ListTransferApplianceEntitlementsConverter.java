/*
 * Builds and decodes the HTTP call that lists transfer appliance entitlements. fromRequest targets
 * /20171001/transferAppliance/entitlements, which the billing status call extends with one more
 * segment. It adds a status query parameter only when one is set, and asks for JSON. The function
 * from fromResponse decodes the body as MultipleTransferApplianceEntitlements and copies the
 * opc-request-id and eTag headers into a ListTransferApplianceEntitlementsResponse.
 * interceptRequest returns its input unchanged, and the static logger and conversion factory are
 * shared across calls.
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
import com.oracle.pic.rhino.client.acp.model.MultipleTransferApplianceEntitlements;
import com.oracle.pic.rhino.client.acp.requests.ListTransferApplianceEntitlementsRequest;
import com.oracle.pic.rhino.client.acp.responses.ListTransferApplianceEntitlementsResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor, converter implementation details for the ListTransferApplianceEntitlements operation.
 */
public class ListTransferApplianceEntitlementsConverter {

    /**
     * Used only for the trace line written each time the response transformer runs.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ListTransferApplianceEntitlementsConverter.class);

    /**
     * Factory for response conversion functions.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Request interception hook; returns the request unchanged.
     */
    public static ListTransferApplianceEntitlementsRequest interceptRequest(ListTransferApplianceEntitlementsRequest request) {
    
        // The same instance is returned unchanged, so the status filter reaches fromRequest as the
        // caller set it.
        return request;
    }

    /** Converter for request conversion. */
    public static WrappedInvocationBuilder fromRequest(RestClient client, ListTransferApplianceEntitlementsRequest request) {
        // Only the request object is required; status may be null.
        Validate.notNull(request, "request instance is required");
    
        // Two appended segments after the version give /20171001/transferAppliance/entitlements,
        // with no path parameter.
        WrappedWebTarget target = client
            .getBaseTarget()
                .path("/20171001")
                    .path("transferAppliance")
                        .path("entitlements");
    

        // With status null, no parameter is sent and the URL stays bare. With status set, a single
        // status parameter is added, and the result is stored back into target.
        if (request.getStatus() != null) {
            target = target.queryParam(
                    "status", HttpUtils.attemptEncodeQueryParam(request.getStatus()));
        }
        

        
        // The status parameter has to be in target before this call, because only the builder is
        // used afterwards.
        WrappedInvocationBuilder ib = target.request();
    
        // Asks for JSON, the format that fromResponse decodes into the entitlements type.
        ib.accept("application/json");

        

        // No request headers or body are attached; status is the only request field that reaches
        // the call.
        return ib;
    
    }


    /**
     * Converter for response conversion.
     */
    public static Function<Response, ListTransferApplianceEntitlementsResponse> fromResponse() {
        Function<Response, ListTransferApplianceEntitlementsResponse> transformer = new Function<Response, ListTransferApplianceEntitlementsResponse>() {
            @Override
            public ListTransferApplianceEntitlementsResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ListTransferApplianceEntitlementsResponse");
            
                // A fresh conversion function is made on every apply. A class literal is enough
                // because the entitlements type is not generic.
                Function<Response, WithHeaders<MultipleTransferApplianceEntitlements>> responseFn =
                    RESPONSE_CONVERSION_FACTORY.<MultipleTransferApplianceEntitlements>create(MultipleTransferApplianceEntitlements.class);
    
                WithHeaders<MultipleTransferApplianceEntitlements> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
    
                ListTransferApplianceEntitlementsResponse.Builder builder = ListTransferApplianceEntitlementsResponse.builder();
                // The decoded body becomes the entitlements payload of the wrapper as is.
                builder.multipleTransferApplianceEntitlements(response.getItem());

                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    // Copied only when present, and only its first value is used.
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }

                // The eTag header is read the same way: first value only, and left unset when
                // missing.
                Optional<List<String>> eTagHeader = HeaderUtils.get(headers, "eTag");
                if (eTagHeader.isPresent()) {
                    builder.eTag(HeaderUtils.toValue("eTag", eTagHeader.get().get(0), String.class));
                }

    
                ListTransferApplianceEntitlementsResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
