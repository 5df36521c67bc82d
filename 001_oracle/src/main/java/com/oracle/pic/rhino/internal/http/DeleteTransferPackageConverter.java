/*
 * Sends the deletion of a transfer package, identified by job id and package label, and converts
 * the reply into a DeleteTransferPackageResponse. fromRequest validates both identifiers, encodes
 * each as its own segment under transferPackages, and requests JSON with no other headers.
 * fromResponse returns a function that reads no body and keeps the opc-request-id header. Every
 * returned function draws on the same static conversion factory.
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
import com.oracle.pic.rhino.requests.DeleteTransferPackageRequest;
import com.oracle.pic.rhino.responses.DeleteTransferPackageResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for DeleteTransferPackageRequest: 
 * The HTTP path is /20171001/transferJobs/{id}/transferPackages/{transferPackageLabel}.
 */
public class DeleteTransferPackageConverter {
    /**
     * A single factory instance, used by all converters this class returns.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the given request without modification.
     */
    public static DeleteTransferPackageRequest interceptRequest(DeleteTransferPackageRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, DeleteTransferPackageRequest request) {
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getId(), "id must not be blank");
        // The label is checked only after the id passes, so the first failing check decides the
        // exception and its message.
        Validate.notBlank(request.getTransferPackageLabel(), "transferPackageLabel must not be blank");

        // For id "j1" and label "p1", the path after the base target is
        // /20171001/transferJobs/j1/transferPackages/p1.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJobs")
                .path(HttpUtils.encodePathSegment(request.getId()))
                .path("transferPackages")
                .path(HttpUtils.encodePathSegment(request.getTransferPackageLabel()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // No conditional headers are added; the builder carries only the JSON Accept header.
        return ib;
    }

    public static Function<Response, DeleteTransferPackageResponse> fromResponse() {
        return new Function<Response, DeleteTransferPackageResponse>() {
            @Override
            public DeleteTransferPackageResponse apply(Response rawResponse) {
                // Uses the Void converter, since no payload is read from this reply.
                Function<Response, WithHeaders<Void>> responseFn = RESPONSE_CONVERSION_FACTORY.create();
                WithHeaders<Void> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                DeleteTransferPackageResponse.Builder builder = DeleteTransferPackageResponse.builder();
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    // Only the first opc-request-id value is copied; the field stays unset if the
                    // header is absent.
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
