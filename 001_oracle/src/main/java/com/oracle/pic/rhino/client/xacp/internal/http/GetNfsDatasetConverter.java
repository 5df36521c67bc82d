/*
 * Builds the HTTP call that fetches one named NFS dataset and maps the JSON reply into a response
 * holding NfsDatasetInfo. fromRequest requires a request and a non-blank dataset name. It then
 * forms the base, version, dataset/nfs and encoded-name path, asks for JSON and adds any non-null
 * xa-serial-id or xa-auth header. fromResponse returns a function which, on each run, gets a
 * converter typed to NfsDatasetInfo from the shared static factory. It places the parsed item in
 * the response.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.xacp.model.NfsDatasetInfo;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.responses.GetNfsDatasetResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetNfsDatasetConverter {

    private static final Logger LOG = LoggerFactory.getLogger(GetNfsDatasetConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the given request without any change.
     */
    public static GetNfsDatasetRequest interceptRequest(GetNfsDatasetRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, GetNfsDatasetRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null name raises NullPointerException and an empty or whitespace name raises
        // IllegalArgumentException, so the path always ends in a real segment.
        Validate.notBlank(request.getDatasetName(), "datasetName must not be blank");
        WrappedWebTarget target = client.getBaseTarget();
        target = target.path("/20180301");

        target = target.path("dataset").path("nfs");

        // The encoded name is the last segment, so a name db1 gives a path ending in
        // 20180301/dataset/nfs/db1. The target is the same as for delete, so the sender's verb
        // decides which call it is.
        target = target.path(HttpUtils.encodePathSegment(request.getDatasetName()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Each optional header is attached only when its value is non-null.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, GetNfsDatasetResponse> fromResponse() {
        final Function<Response, GetNfsDatasetResponse> transformer =
                new Function<Response, GetNfsDatasetResponse>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public GetNfsDatasetResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for GetNfsDatasetResponse");
                        // The converter is typed to NfsDatasetInfo, so the JSON body becomes that
                        // model, available as the item.
                        Function<Response, WithHeaders<NfsDatasetInfo>>
                                responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create(NfsDatasetInfo
                                                .class);
                        WithHeaders<NfsDatasetInfo> response = responseFn.apply(rawResponse);
                        response.getHeaders();

                        GetNfsDatasetResponse.Builder builder =
                                GetNfsDatasetResponse.builder();
                        // Only the parsed model is carried into the response; the reply headers
                        // are read but not stored.
                        builder.nfsDatasetInfo(
                                response.getItem());

                        GetNfsDatasetResponse responseWrapper =
                                builder.build();

                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
