/*
 * Maps a create call for appliance export jobs to HTTP and back. fromRequest needs only a non-null
 * request, since the path is fixed, and adds opc-retry-token and opc-request-id headers when
 * present. It returns a builder that has not been sent. fromResponse gives a function that reads
 * the body as an ApplianceExportJob and also copies the opc-request-id and etag headers. The
 * static conversion factory is the only shared state.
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
import com.oracle.pic.rhino.model.ApplianceExportJob;
import com.oracle.pic.rhino.requests.CreateApplianceExportJobRequest;
import com.oracle.pic.rhino.responses.CreateApplianceExportJobResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for CreateApplianceExportJobRequest: 
 * The HTTP path is /20171001/applianceExportJobs.
 */
public class CreateApplianceExportJobConverter {
    /**
     * Each apply call builds a new typed conversion function from this shared factory.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the request as given before fromRequest runs.
     */
    public static CreateApplianceExportJobRequest interceptRequest(CreateApplianceExportJobRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, CreateApplianceExportJobRequest request) {
        // The only check, since the path holds no ids; a null request throws NullPointerException.
        Validate.notNull(request, "request instance is required");

        // Always /20171001/applianceExportJobs, whatever the request holds.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("applianceExportJobs");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Added only when non-null; a blank token would still be sent because only null is
        // checked.
        if (request.getOpcRetryToken() != null) {
            ib.header("opc-retry-token", request.getOpcRetryToken());
        }
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        return ib;
    }

    public static Function<Response, CreateApplianceExportJobResponse> fromResponse() {
        return new Function<Response, CreateApplianceExportJobResponse>() {
            @Override
            public CreateApplianceExportJobResponse apply(Response rawResponse) {
                // Typed conversion: the reply body is deserialized as an ApplianceExportJob.
                Function<Response, WithHeaders<ApplianceExportJob>> responseFn = RESPONSE_CONVERSION_FACTORY.create(ApplianceExportJob.class);
                WithHeaders<ApplianceExportJob> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                CreateApplianceExportJobResponse.Builder builder = CreateApplianceExportJobResponse.builder();
                // Set on every call, even when no item was parsed, so the job may be null.
                builder.applianceExportJob(response.getItem());
                // Only the first value counts; a missing header leaves opcRequestId unset.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                // The etag header is handled the same way.
                Optional<List<String>> etagHeader = HeaderUtils.get(headers, "etag");
                if (etagHeader.isPresent()) {
                    builder.etag(HeaderUtils.toValue("etag", etagHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
