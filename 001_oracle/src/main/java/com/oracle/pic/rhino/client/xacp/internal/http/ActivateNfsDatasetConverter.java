/*
 * Builds the HTTP call that activates a named NFS dataset and turns the reply into an
 * ActivateNfsDatasetResponse. fromRequest checks the request, puts the dataset name into the path
 * and adds the two optional caller headers, then returns a builder for the caller to invoke.
 * fromResponse returns a function that reads a reply with no body and yields a response with no
 * fields copied from it. interceptRequest hands the request back unchanged. The only state is the
 * static logger and conversion factory, which every call shares.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.xacp.requests.ActivateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.responses.ActivateNfsDatasetResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal implementation class for converting between model types and requests/responses for
 * service API ActivateNfsDataset.
 */
public class ActivateNfsDatasetConverter {

    private static final Logger LOG = LoggerFactory.getLogger(ActivateNfsDatasetConverter.class);

    /**
     * One static factory serves every call; each run of the function from fromResponse asks it for
     * a new conversion function rather than keeping one.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static ActivateNfsDatasetRequest interceptRequest(ActivateNfsDatasetRequest request) {
        // Do nothing
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ActivateNfsDatasetRequest request) {
        // Checks run before any target is built, so a bad request throws before any request
        // builder exists. notNull throws NullPointerException on a null request, and notBlank
        // rejects a null, empty or whitespace-only name, so the path never gets an empty dataset
        // segment.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getDatasetName(), "datasetName must not be blank");

        // For datasetName "ds1" the target becomes base/20180301/dataset/nfs/ds1/activate. The
        // name is passed through HttpUtils.encodePathSegment before it is appended as its own
        // segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20180301")
                .path("dataset")
                .path("nfs")
                .path(HttpUtils.encodePathSegment(request.getDatasetName()))
                .path("activate");
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // Each header is added only when its value is non-null, so an absent value sends no header
        // at all, while an empty string is still sent as an empty header.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }
        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, ActivateNfsDatasetResponse> fromResponse() {
        Function<Response, ActivateNfsDatasetResponse> transformer = new Function<Response, ActivateNfsDatasetResponse>() {
            @Override
            public ActivateNfsDatasetResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ActivateNfsDatasetResponse");
                // create() with no type argument gives a function whose item type is Void, so no
                // body is read and only the headers are kept.
                Function<Response, WithHeaders<Void>> responseFn = RESPONSE_CONVERSION_FACTORY.create();
                WithHeaders<Void> response = responseFn.apply(rawResponse);
                response.getHeaders();
                // No value from the reply is set on the builder, so the built response carries
                // none of the reply's headers or content.
                ActivateNfsDatasetResponse.Builder builder = ActivateNfsDatasetResponse.builder();
                ActivateNfsDatasetResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
