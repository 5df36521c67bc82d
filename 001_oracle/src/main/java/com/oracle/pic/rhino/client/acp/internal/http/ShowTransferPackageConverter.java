/*
 * Prepares the HTTP call that fetches one transfer package under a transfer job, and turns the
 * server's raw JAX-RS reply into a typed response. A caller passes the request through
 * interceptRequest, then uses fromRequest to get an invocation builder aimed at the package's URL.
 * The server's Response then goes into the function returned by fromResponse. That function reads
 * the body as a TransferPackage and copies the opc-request-id header when the reply carries one.
 * Every member is static, and the logger and conversion factory are the only shared state.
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
import com.oracle.pic.rhino.client.acp.model.TransferPackage;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferPackageRequest;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferPackageResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowTransferPackageConverter {

    private static final Logger LOG = LoggerFactory.getLogger(ShowTransferPackageConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Identity hook that returns the same request object untouched, so routing every request
     * through it changes nothing.
     */
    public static ShowTransferPackageRequest interceptRequest(
            ShowTransferPackageRequest request) {

        return request;
    }

    /**
     * All checks run before the client is touched, so an invalid request fails fast and no target
     * is built.
     */
    public static WrappedInvocationBuilder fromRequest(
            RestClient client, ShowTransferPackageRequest request) {

        Validate.notNull(request, "request instance is required");

        // Validate.notBlank throws NullPointerException for null and IllegalArgumentException for
        // "" or whitespace-only text.
        Validate.notBlank(request.getTransferJobLabel(), "transferJobLabel must not be blank");

        Validate.notBlank(
                request.getTransferPackageLabel(), "transferPackageLabel must not be blank");

        // For labels "job1" and "pkg1" this gives
        // base/20171001/transferJob/job1/transferPackage/pkg1. Each label goes through
        // encodePathSegment before it is appended as a single segment.
        WrappedWebTarget target = client.getBaseTarget().path("/20171001").path("transferJob")

                .path(HttpUtils.encodePathSegment(request.getTransferJobLabel()))

                .path("transferPackage")

                .path(HttpUtils.encodePathSegment(request.getTransferPackageLabel()));

        WrappedInvocationBuilder ib = target.request();

        // Only the target and the Accept header are set here; the HTTP method is not chosen in
        // this class.
        ib.accept("application/json");

        return ib;
    }

    /**
     * Each call yields a new function that keeps no per-call state, so one instance can convert
     * many responses.
     */
    public static Function<Response, ShowTransferPackageResponse> fromResponse() {
        final Function<Response, ShowTransferPackageResponse> transformer =
                new Function<Response, ShowTransferPackageResponse>() {

                    @Override
                    public ShowTransferPackageResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for ShowTransferPackageResponse");
                        // A conversion function typed to TransferPackage is created from the
                        // shared factory on each response.
                        Function<Response, WithHeaders<TransferPackage>> responseFn =
                                RESPONSE_CONVERSION_FACTORY.create(TransferPackage.class);
                        WithHeaders<TransferPackage> response = responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();

                        ShowTransferPackageResponse.Builder builder =
                                ShowTransferPackageResponse.builder();

                        builder.transferPackage(response.getItem());

                        {
                            Optional<List<String>> opcRequestIdHeader =
                                    HeaderUtils.get(headers, "opc-request-id");

                            // If the header is absent, opcRequestId stays unset on the builder; if
                            // it repeats, only its first value is used.
                            if (opcRequestIdHeader.isPresent()) {
                                builder.opcRequestId(
                                        HeaderUtils.toValue(
                                                "opc-request-id",
                                                opcRequestIdHeader.get().get(0),
                                                String.class));
                            }
                        }

                        ShowTransferPackageResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };

        return transformer;
    }
}
