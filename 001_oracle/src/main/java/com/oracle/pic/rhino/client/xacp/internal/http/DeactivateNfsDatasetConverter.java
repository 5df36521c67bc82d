/*
 * Sets up the HTTP call that deactivates one named NFS dataset and converts the reply into an
 * empty response object. fromRequest checks the request and dataset name, then builds the path
 * from the client's base target, the version segment, dataset/nfs, the encoded name and
 * deactivate. It adds a JSON accept type and any non-null xa-serial-id or xa-auth header.
 * fromResponse supplies the function to apply later to the raw Response. interceptRequest leaves
 * the request untouched. The static logger and factory are shared by all calls.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.xacp.requests.DeactivateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.responses.DeactivateNfsDatasetResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeactivateNfsDatasetConverter {

    private static final Logger LOG = LoggerFactory.getLogger(DeactivateNfsDatasetConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Hands back the very request it was given, with no change to any field.
     */
    public static DeactivateNfsDatasetRequest interceptRequest(DeactivateNfsDatasetRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, DeactivateNfsDatasetRequest request) {
        Validate.notNull(request, "request instance is required");
        // Validate.notBlank throws NullPointerException for a null name and
        // IllegalArgumentException for an empty or whitespace name such as "  ", so no request is
        // built toward dataset/nfs with a missing segment.
        Validate.notBlank(request.getDatasetName(), "datasetName must not be blank");
        WrappedWebTarget target = client.getBaseTarget();
        target = target.path("/20180301");

        target = target.path("dataset").path("nfs");

        // The name is encoded as one path segment before deactivate follows it. For a name db1,
        // the path ends in 20180301/dataset/nfs/db1/deactivate.
        target =
                target.path(HttpUtils.encodePathSegment(request.getDatasetName()))
                        .path("deactivate");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Optional headers: each is attached only when the request holds a non-null value.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, DeactivateNfsDatasetResponse> fromResponse() {
        final Function<Response, DeactivateNfsDatasetResponse> transformer =
                new Function<Response, DeactivateNfsDatasetResponse>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public DeactivateNfsDatasetResponse apply(Response rawResponse) {
                        LOG.trace(
                                "Transform function invoked for DeactivateNfsDatasetResponse");
                        // The conversion is made without an item type and nothing is placed on the
                        // builder, so the response built here has only default fields.
                        Function<Response, WithHeaders<Void>>
                                responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create();
                        WithHeaders<Void> response = responseFn.apply(rawResponse);
                        response.getHeaders();

                        DeactivateNfsDatasetResponse.Builder builder =
                                DeactivateNfsDatasetResponse
                                        .builder();

                        DeactivateNfsDatasetResponse
                                responseWrapper =
                                builder
                                        .build();

                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
