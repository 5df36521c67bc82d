/*
 * Maps an attach-devices call to HTTP and back. fromRequest checks the job id and package label,
 * places both in the path, and adds an optional if-match header. It returns a builder that has not
 * been sent. fromResponse gives a function that turns the reply into a response holding only the
 * opc-request-id and etag headers, since no body is mapped. The only shared state is the static
 * conversion factory.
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
import com.oracle.pic.rhino.requests.AttachDevicesToTransferPackageRequest;
import com.oracle.pic.rhino.responses.AttachDevicesToTransferPackageResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for AttachDevicesToTransferPackageRequest: 
 * The HTTP path is /20171001/transferJobs/{id}/transferPackages/{transferPackageLabel}/actions/attachDevices.
 */
public class AttachDevicesToTransferPackageConverter {
    /**
     * One factory serves every reply; each apply asks it for a new conversion function.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * The hook run before fromRequest; here it returns the same object untouched.
     */
    public static AttachDevicesToTransferPackageRequest interceptRequest(AttachDevicesToTransferPackageRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, AttachDevicesToTransferPackageRequest request) {
        // A null request throws NullPointerException. A null id or label also throws
        // NullPointerException, and an empty or whitespace-only one throws
        // IllegalArgumentException.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getId(), "id must not be blank");
        Validate.notBlank(request.getTransferPackageLabel(), "transferPackageLabel must not be blank");

        // Both ids are encoded as single path segments. Id job1 with label pkg1 gives
        // /20171001/transferJobs/job1/transferPackages/pkg1/actions/attachDevices.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJobs")
                .path(HttpUtils.encodePathSegment(request.getId()))
                .path("transferPackages")
                .path(HttpUtils.encodePathSegment(request.getTransferPackageLabel()))
                .path("actions")
                .path("attachDevices");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Sent only when non-null; under HTTP if-match rules the call then depends on the
        // resource's current etag.
        if (request.getIfMatch() != null) {
            ib.header("if-match", request.getIfMatch());
        }
        return ib;
    }

    public static Function<Response, AttachDevicesToTransferPackageResponse> fromResponse() {
        return new Function<Response, AttachDevicesToTransferPackageResponse>() {
            @Override
            public AttachDevicesToTransferPackageResponse apply(Response rawResponse) {
                // Void: any reply body is not read into the response.
                Function<Response, WithHeaders<Void>> responseFn = RESPONSE_CONVERSION_FACTORY.create();
                WithHeaders<Void> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                AttachDevicesToTransferPackageResponse.Builder builder = AttachDevicesToTransferPackageResponse.builder();
                // Only the first value of a header is kept; a missing header leaves that field
                // unset.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                Optional<List<String>> etagHeader = HeaderUtils.get(headers, "etag");
                if (etagHeader.isPresent()) {
                    builder.etag(HeaderUtils.toValue("etag", etagHeader.get().get(0), String.class));
                }
                // Fields whose headers were absent stay at the builder's defaults.
                return builder.build();
            }
        };
    }
}
