/*
 * Turns an update-appliance call into an HTTP invocation, and its reply back into a typed
 * response. interceptRequest runs first and hands the request back as is. fromRequest then checks
 * both labels and builds the target path and Accept header. The function from fromResponse later
 * reads the JSON body as a TransferAppliance and copies two headers onto the response. The only
 * shared state is the static conversion factory, which every returned function uses.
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
import com.oracle.pic.rhino.client.acp.model.TransferAppliance;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for UpdateTransferApplianceRequest: 
 * The HTTP path is /20171001/transferJob/{transferJobLabel}/transferAppliance/{transferApplianceLabel}.
 */
public class UpdateTransferApplianceConverter {
    /**
     * One factory per class, shared by every function that fromResponse returns; each apply call
     * asks it for a body converter.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Hook between the caller and fromRequest that returns the very same instance, with no copy
     * and no defaults filled in.
     */
    public static UpdateTransferApplianceRequest interceptRequest(UpdateTransferApplianceRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, UpdateTransferApplianceRequest request) {
        // Commons Lang Validate throws NullPointerException for a null request or label, and
        // IllegalArgumentException for an empty or whitespace-only label, so no path is ever built
        // from a missing label.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getTransferJobLabel(), "transferJobLabel must not be blank");
        Validate.notBlank(request.getTransferApplianceLabel(), "transferApplianceLabel must not be blank");

        // Each label is encoded and appended as its own segment between fixed ones; with job label
        // job1 and appliance label app1, the path ends in transferJob/job1/transferAppliance/app1.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJob")
                .path(HttpUtils.encodePathSegment(request.getTransferJobLabel()))
                .path("transferAppliance")
                .path(HttpUtils.encodePathSegment(request.getTransferApplianceLabel()));

        // Only the target and the Accept header are set here; the returned builder carries no
        // method and no body.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, UpdateTransferApplianceResponse> fromResponse() {
        return new Function<Response, UpdateTransferApplianceResponse>() {
            @Override
            public UpdateTransferApplianceResponse apply(Response rawResponse) {
                Function<Response, WithHeaders<TransferAppliance>> responseFn = RESPONSE_CONVERSION_FACTORY.create(TransferAppliance.class);
                // The body is converted first, because the headers read below come from the same
                // WithHeaders wrapper.
                WithHeaders<TransferAppliance> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                UpdateTransferApplianceResponse.Builder builder = UpdateTransferApplianceResponse.builder();
                builder.transferAppliance(response.getItem());
                // Only the first value of each header is used, and a header that is missing leaves
                // its field unset instead of failing the conversion.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                Optional<List<String>> etagHeader = HeaderUtils.get(headers, "etag");
                if (etagHeader.isPresent()) {
                    builder.eTag(HeaderUtils.toValue("etag", etagHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
