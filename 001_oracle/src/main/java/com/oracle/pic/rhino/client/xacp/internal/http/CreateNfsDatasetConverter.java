/*
 * Prepares the HTTP call that creates an NFS dataset and maps the server's JSON reply into a
 * response holding an NfsDatasetInfo. interceptRequest returns the request unchanged; fromRequest
 * validates it and returns an invocation builder for the versioned dataset/nfs path with a JSON
 * accept type and optional headers. fromResponse gives a function that a caller applies to the raw
 * Response once it arrives. The logger and conversion factory are static, so every call of this
 * class shares them.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.xacp.model.NfsDatasetInfo;
import com.oracle.pic.rhino.client.xacp.requests.CreateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.responses.CreateNfsDatasetResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateNfsDatasetConverter {

    private static final Logger LOG = LoggerFactory.getLogger(CreateNfsDatasetConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Pass-through step: the same request object comes back, so calling it or not gives the same
     * request.
     */
    public static CreateNfsDatasetRequest interceptRequest(CreateNfsDatasetRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, CreateNfsDatasetRequest request) {
        // Both checks come first, so a null request or null details throws a NullPointerException
        // before any target is built.
        Validate.notNull(request, "request instance is required");
        // Details are only checked for presence; this method does not put them on the builder, so
        // they must be supplied when the request is actually sent.
        Validate.notNull(request.getDetails(), "details is required");
        WrappedWebTarget target = client.getBaseTarget();
        target = target.path("/20180301");

        // The resulting path is the base, then 20180301, then dataset, then nfs; the order of path
        // calls decides the order of the segments.
        target = target.path("dataset").path("nfs");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Headers appear only for non-null values, so a request without a serial id or auth value
        // sends neither header.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, CreateNfsDatasetResponse> fromResponse() {
        final Function<Response, CreateNfsDatasetResponse> transformer =
                new Function<Response, CreateNfsDatasetResponse>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public CreateNfsDatasetResponse apply(Response rawResponse) {
                        LOG.trace(
                                "Transform function invoked for CreateNfsDatasetResponse");
                        // The factory is asked for a converter typed to NfsDatasetInfo, so the
                        // reply body is read as that model and exposed as the item.
                        Function<Response, WithHeaders<NfsDatasetInfo>>
                                responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create(NfsDatasetInfo
                                                .class);
                        WithHeaders<NfsDatasetInfo> response = responseFn.apply(rawResponse);
                        response.getHeaders();

                        CreateNfsDatasetResponse.Builder builder =
                                CreateNfsDatasetResponse
                                        .builder();
                        // The parsed item is copied into the response; the returned wrapper
                        // carries that model but none of the reply headers.
                        builder.nfsDatasetInfo(
                                response.getItem());

                        CreateNfsDatasetResponse
                                responseWrapper =
                                builder
                                        .build();

                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
