/*
 * Builds the HTTP call addressed to a single named NFS dataset for deletion and converts the reply
 * into a response with no payload. fromRequest validates the request and name, then builds a
 * target of the client's base, the version segment, dataset/nfs and the encoded name. It asks for
 * JSON and adds the optional xa-serial-id and xa-auth headers. It sets no HTTP method, so the
 * sender must pick the delete verb. fromResponse returns the function applied afterwards to the
 * raw Response.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.xacp.requests.DeleteNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.responses.DeleteNfsDatasetResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteNfsDatasetConverter {

    private static final Logger LOG = LoggerFactory.getLogger(DeleteNfsDatasetConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the request unchanged; it exists as a step callers can run before fromRequest.
     */
    public static DeleteNfsDatasetRequest interceptRequest(DeleteNfsDatasetRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, DeleteNfsDatasetRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null name throws NullPointerException and a blank one throws IllegalArgumentException,
        // so the last path segment is never empty.
        Validate.notBlank(request.getDatasetName(), "datasetName must not be blank");
        WrappedWebTarget target = client.getBaseTarget();
        target = target.path("/20180301");

        target = target.path("dataset").path("nfs");

        // The encoded name is the final segment; for a name db1 the path ends in
        // 20180301/dataset/nfs/db1. The same path is used by the get converter, so only the verb
        // chosen by the sender tells the two calls apart.
        target = target.path(HttpUtils.encodePathSegment(request.getDatasetName()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Headers are added only for non-null values; otherwise they are left out.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, DeleteNfsDatasetResponse> fromResponse() {
        final Function<Response, DeleteNfsDatasetResponse> transformer =
                new Function<Response, DeleteNfsDatasetResponse>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public DeleteNfsDatasetResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for DeleteNfsDatasetResponse");
                        // The reply body is not mapped: create() takes no item type, and the
                        // builder receives nothing before build.
                        Function<Response, WithHeaders<Void>>
                                responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create();
                        WithHeaders<Void> response = responseFn.apply(rawResponse);
                        response.getHeaders();

                        DeleteNfsDatasetResponse.Builder builder =
                                DeleteNfsDatasetResponse
                                        .builder();

                        DeleteNfsDatasetResponse
                                responseWrapper =
                                builder
                                        .build();

                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
