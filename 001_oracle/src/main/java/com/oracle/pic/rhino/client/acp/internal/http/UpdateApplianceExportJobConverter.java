/*
 * Builds the HTTP call addressed to one appliance export job by id, and maps the reply to an
 * ApplianceExportJob response. interceptRequest returns the request unchanged. fromRequest
 * validates the job id, targets /20171001/applianceExportJobs/{id} and adds the opc-request-id
 * header when set. The function from fromResponse deserializes the ApplianceExportJob and copies
 * both the opc-request-id and etag headers when they are present. The static conversion factory is
 * the only state the class keeps.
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
import com.oracle.pic.rhino.client.acp.model.ApplianceExportJob;
import com.oracle.pic.rhino.client.acp.requests.UpdateApplianceExportJobRequest;
import com.oracle.pic.rhino.client.acp.responses.UpdateApplianceExportJobResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for UpdateApplianceExportJobRequest: 
 * The HTTP path is /20171001/applianceExportJobs/{applianceExportJobId}.
 */
public class UpdateApplianceExportJobConverter {
    /**
     * All functions fromResponse returns share this factory; each apply creates a new
     * ApplianceExportJob conversion function from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Hook that returns the request exactly as received.
     */
    public static UpdateApplianceExportJobRequest interceptRequest(UpdateApplianceExportJobRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, UpdateApplianceExportJobRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null job id throws NullPointerException and an empty or whitespace-only one throws
        // IllegalArgumentException, so no URL with an empty id segment is built.
        Validate.notBlank(request.getApplianceExportJobId(), "applianceExportJobId must not be blank");

        // Job id "j7" yields base plus /20171001/applianceExportJobs/j7. The encoded id is the
        // final segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("applianceExportJobs")
                .path(HttpUtils.encodePathSegment(request.getApplianceExportJobId()));

        // Asks for JSON, which is the form fromResponse deserializes into ApplianceExportJob.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // The request id header is sent only when the caller supplied a non-null id.
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        return ib;
    }

    /**
     * Each call returns a new stateless function that depends only on the raw response.
     */
    public static Function<Response, UpdateApplianceExportJobResponse> fromResponse() {
        return new Function<Response, UpdateApplianceExportJobResponse>() {
            @Override
            public UpdateApplianceExportJobResponse apply(Response rawResponse) {
                // Produces the job body and the response headers together.
                Function<Response, WithHeaders<ApplianceExportJob>> responseFn = RESPONSE_CONVERSION_FACTORY.create(ApplianceExportJob.class);
                WithHeaders<ApplianceExportJob> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                UpdateApplianceExportJobResponse.Builder builder = UpdateApplianceExportJobResponse.builder();
                builder.applianceExportJob(response.getItem());
                // A missing header leaves opcRequestId unset; when the header repeats, the first
                // value is used.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                // The etag header's first value is passed to the builder's etag setter only when
                // the header is present.
                Optional<List<String>> etagHeader = HeaderUtils.get(headers, "etag");
                if (etagHeader.isPresent()) {
                    builder.etag(HeaderUtils.toValue("etag", etagHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
