/*
 * Maps a call that creates a transfer appliance under a job to HTTP and back. fromRequest requires
 * the job id, encodes it into the path, and adds an opc-retry-token header only when one is set.
 * No request-id header is sent. It returns a builder that has not been sent. fromResponse gives a
 * function that reads the body as a TransferAppliance and copies the opc-request-id and etag
 * headers. The static conversion factory is the only shared state.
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
import com.oracle.pic.rhino.model.TransferAppliance;
import com.oracle.pic.rhino.requests.CreateTransferApplianceRequest;
import com.oracle.pic.rhino.responses.CreateTransferApplianceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for CreateTransferApplianceRequest: 
 * The HTTP path is /20171001/transferJobs/{id}/transferAppliances.
 */
public class CreateTransferApplianceConverter {
    /**
     * Shared by every apply call, each of which creates a new conversion function from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Pass-through hook; the request leaves unchanged.
     */
    public static CreateTransferApplianceRequest interceptRequest(CreateTransferApplianceRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, CreateTransferApplianceRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null id throws NullPointerException, and an empty or whitespace-only one throws
        // IllegalArgumentException.
        Validate.notBlank(request.getId(), "id must not be blank");

        // Job id job1 gives /20171001/transferJobs/job1/transferAppliances, with the id encoded as
        // one segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJobs")
                .path(HttpUtils.encodePathSegment(request.getId()))
                .path("transferAppliances");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Sent only when non-null; this converter has no opc-request-id header to add.
        if (request.getOpcRetryToken() != null) {
            ib.header("opc-retry-token", request.getOpcRetryToken());
        }
        return ib;
    }

    public static Function<Response, CreateTransferApplianceResponse> fromResponse() {
        return new Function<Response, CreateTransferApplianceResponse>() {
            @Override
            public CreateTransferApplianceResponse apply(Response rawResponse) {
                // The reply body is deserialized into a TransferAppliance.
                Function<Response, WithHeaders<TransferAppliance>> responseFn = RESPONSE_CONVERSION_FACTORY.create(TransferAppliance.class);
                WithHeaders<TransferAppliance> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                CreateTransferApplianceResponse.Builder builder = CreateTransferApplianceResponse.builder();
                // Set on every call, so the response may carry a null appliance when there is no
                // body.
                builder.transferAppliance(response.getItem());
                // First header value only; when the header is absent, opcRequestId stays unset.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                // The etag header follows the same first-value rule.
                Optional<List<String>> etagHeader = HeaderUtils.get(headers, "etag");
                if (etagHeader.isPresent()) {
                    builder.etag(HeaderUtils.toValue("etag", etagHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
