/*
 * Builds the HTTP call that updates a named NFS dataset, and turns the reply into an
 * UpdateNfsDatasetResponse holding the returned dataset info. fromRequest validates the dataset
 * name and body, encodes the name into the path and adds the optional serial-id and auth headers.
 * The function from fromResponse reads the reply body as NfsDatasetInfo and copies it into the
 * response. interceptRequest is the step before fromRequest and leaves the request unchanged.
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
import com.oracle.pic.rhino.client.xacp.requests.UpdateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.responses.UpdateNfsDatasetResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateNfsDatasetConverter {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateNfsDatasetConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static UpdateNfsDatasetRequest interceptRequest(UpdateNfsDatasetRequest request) {

        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                       UpdateNfsDatasetRequest request) {
        Validate.notNull(request, "request instance is required");

        // notBlank throws NullPointerException for a null name and IllegalArgumentException for an
        // empty or whitespace-only one, so "" or "  " never reaches the path; the body must also
        // be non-null.
        Validate.notBlank(request.getDatasetName(), "datasetName must not be blank");
        Validate.notNull(request.getBody(), "body is required");


        // The dataset name is percent-encoded as one path segment, so a name such as "my data"
        // becomes my%20data under base/20180301/dataset/nfs/ instead of breaking the URL.
        WrappedWebTarget target = client.getBaseTarget().path("/20180301").path("dataset").path("nfs").path(HttpUtils.encodePathSegment(request.getDatasetName()));


        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // Headers are attached only for non-null values, so an unset serial id or auth value adds
        // no header.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }


        return ib;
    }


    public static Function<Response, UpdateNfsDatasetResponse> fromResponse() {
        Function<Response, UpdateNfsDatasetResponse> transformer =
                new Function<Response, UpdateNfsDatasetResponse>() {
                    @Override
                    public UpdateNfsDatasetResponse apply(final Response rawResponse) {
                        LOG.trace("Transform function invoked for UpdateNfsDatasetResponse");

                        // A new conversion function is made for each reply, typed to
                        // NfsDatasetInfo so the body is read into that model.
                        Function<Response, WithHeaders<NfsDatasetInfo>> responseFn =
                                UpdateNfsDatasetConverter.RESPONSE_CONVERSION_FACTORY.create(NfsDatasetInfo.class);
                        final WithHeaders<NfsDatasetInfo> response = responseFn.apply(rawResponse);
                        response.getHeaders();


                        final UpdateNfsDatasetResponse.Builder builder = UpdateNfsDatasetResponse.builder();


                        // The parsed item is the field copied into the response; if the reply has
                        // no item, the response holds whatever getItem returns.
                        builder.nfsDatasetInfo(response.getItem());

                        final UpdateNfsDatasetResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
