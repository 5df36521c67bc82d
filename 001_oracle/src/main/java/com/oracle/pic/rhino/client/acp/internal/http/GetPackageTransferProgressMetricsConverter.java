/*
 * Builds the HTTP call that fetches transfer progress metrics for a transfer package label, and
 * turns the reply into a typed response. interceptRequest leaves the request as is. fromRequest
 * validates the label, builds /20171001/transferPackage/{label}/metrics and optionally adds the
 * opc-request-id header. The function from fromResponse reads TransferProgressMetrics from the
 * body and copies the opc-request-id header when it is present. Only the static conversion factory
 * is shared between calls.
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
import com.oracle.pic.rhino.client.acp.model.TransferProgressMetrics;
import com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.responses.GetPackageTransferProgressMetricsResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for GetPackageTransferProgressMetricsRequest: 
 * The HTTP path is /20171001/transferPackage/{transferPackageLabel}/metrics.
 */
public class GetPackageTransferProgressMetricsConverter {
    /**
     * One factory serves all functions returned by fromResponse; a new TransferProgressMetrics
     * conversion function is created from it on every apply.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * No-op hook: the input request is returned untouched.
     */
    public static GetPackageTransferProgressMetricsRequest interceptRequest(GetPackageTransferProgressMetricsRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, GetPackageTransferProgressMetricsRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null label raises NullPointerException, and an empty or whitespace-only label raises
        // IllegalArgumentException, so the metrics path never has an empty segment.
        Validate.notBlank(request.getTransferPackageLabel(), "transferPackageLabel must not be blank");

        // With label "P9" the target is base plus /20171001/transferPackage/P9/metrics. The label
        // is encoded so it occupies exactly one segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferPackage")
                .path(HttpUtils.encodePathSegment(request.getTransferPackageLabel()))
                .path("metrics");

        // Asks for a JSON reply, matching what fromResponse deserializes.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Sends the request id header only if the caller supplied one.
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        return ib;
    }

    /**
     * Returns a new stateless function per call that relies solely on the raw response.
     */
    public static Function<Response, GetPackageTransferProgressMetricsResponse> fromResponse() {
        return new Function<Response, GetPackageTransferProgressMetricsResponse>() {
            @Override
            public GetPackageTransferProgressMetricsResponse apply(Response rawResponse) {
                // Deserializes the body and keeps the headers beside it in WithHeaders.
                Function<Response, WithHeaders<TransferProgressMetrics>> responseFn = RESPONSE_CONVERSION_FACTORY.create(TransferProgressMetrics.class);
                WithHeaders<TransferProgressMetrics> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                GetPackageTransferProgressMetricsResponse.Builder builder = GetPackageTransferProgressMetricsResponse.builder();
                builder.transferProgressMetrics(response.getItem());
                // An absent header leaves opcRequestId unset; with repeated values, the first one
                // wins.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
