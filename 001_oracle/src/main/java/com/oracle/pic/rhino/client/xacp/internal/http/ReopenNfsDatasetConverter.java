/*
 * Builds the HTTP call that reopens an NFS dataset and turns the reply into an empty typed
 * response. interceptRequest passes the request through unchanged, and fromRequest checks the
 * dataset name before building the path and optional headers. The function from fromResponse
 * converts the reply as Void through the shared static factory, so no body is read and the built
 * response carries nothing from it.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.xacp.requests.ReopenNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.responses.ReopenNfsDatasetResponse;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class ReopenNfsDatasetConverter {

    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger(ReopenNfsDatasetConverter.class);


    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
      new ResponseConversionFunctionFactory();


    public static ReopenNfsDatasetRequest interceptRequest(ReopenNfsDatasetRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ReopenNfsDatasetRequest request) {
        Validate.notNull(request, "request instance is required");
        // The dataset name is required and must hold a non-whitespace character; otherwise an
        // exception stops the call before any target exists.
        Validate.notBlank(request.getDatasetName(), "datasetName must not be blank");


        // For dataset ds1 this gives base/20180301/dataset/nfs/ds1/reopen; encoding keeps the name
        // inside one segment.
        WrappedWebTarget target = client.getBaseTarget()
          .path("/20180301")
          .path("dataset")
          .path("nfs")
          .path(HttpUtils.encodePathSegment(request.getDatasetName()))
          .path("reopen");

        final WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }


    public static Function<javax.ws.rs.core.Response, ReopenNfsDatasetResponse> fromResponse() {
        Function<Response, ReopenNfsDatasetResponse> transformer =
          new Function<Response, ReopenNfsDatasetResponse>() {
              public ReopenNfsDatasetResponse apply(Response rawResponse) {
                  LOG.trace("Transform function invoked for ReopenNfsDatasetResponse");

                  // Typed to Void, so only the reply status and headers matter to the converter,
                  // and the builder gets no fields from it.
                  Function<Response, WithHeaders<Void>> responseFn =
                    RESPONSE_CONVERSION_FACTORY.create();

                  WithHeaders<Void> response = responseFn.apply(rawResponse);

                  response.getHeaders();

                  ReopenNfsDatasetResponse.Builder builder = ReopenNfsDatasetResponse.builder();

                  ReopenNfsDatasetResponse responseWrapper = builder.build();
                  return responseWrapper;
              }

          };
        return transformer;
    }

}
