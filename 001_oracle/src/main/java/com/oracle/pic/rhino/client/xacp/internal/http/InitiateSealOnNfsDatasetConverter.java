/*
 * Builds the HTTP call that starts sealing an NFS dataset and turns the reply into an empty typed
 * response. interceptRequest returns the request unchanged, and fromRequest validates the dataset
 * name and builds the path and optional headers. The function from fromResponse reads no body: it
 * converts the reply as Void through the shared static factory and builds a response with no item
 * set.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.xacp.requests.InitiateSealOnNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.responses.InitiateSealOnNfsDatasetResponse;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class InitiateSealOnNfsDatasetConverter {

    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger(InitiateSealOnNfsDatasetConverter.class);


    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
      new ResponseConversionFunctionFactory();


    public static InitiateSealOnNfsDatasetRequest interceptRequest(InitiateSealOnNfsDatasetRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, InitiateSealOnNfsDatasetRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null or blank dataset name throws here, before the target is built, since the name
        // becomes a path segment.
        Validate.notBlank(request.getDatasetName(), "datasetName must not be blank");


        // For dataset ds1 the target is base/20180301/dataset/nfs/ds1/initiateSeal, with the name
        // encoded as a single segment.
        WrappedWebTarget target = client.getBaseTarget()
          .path("/20180301")
          .path("dataset")
          .path("nfs")
          .path(HttpUtils.encodePathSegment(request.getDatasetName()))
          .path("initiateSeal");

        final WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Headers are added only for non-null values; a request without them still produces a
        // valid builder.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }


    public static Function<javax.ws.rs.core.Response, InitiateSealOnNfsDatasetResponse> fromResponse() {
        Function<Response, InitiateSealOnNfsDatasetResponse> transformer =
          new Function<Response, InitiateSealOnNfsDatasetResponse>() {
              public InitiateSealOnNfsDatasetResponse apply(Response rawResponse) {
                  LOG.trace("Transform function invoked for InitiateSealOnNfsDatasetResponse");

                  // The no-argument create yields a converter typed to Void, so no body is
                  // deserialized, and nothing from the reply is copied into the builder below.
                  Function<Response, WithHeaders<Void>> responseFn =
                    RESPONSE_CONVERSION_FACTORY.create();

                  WithHeaders<Void> response = responseFn.apply(rawResponse);

                  response.getHeaders();

                  InitiateSealOnNfsDatasetResponse.Builder builder = InitiateSealOnNfsDatasetResponse.builder();

                  InitiateSealOnNfsDatasetResponse responseWrapper = builder.build();
                  return responseWrapper;
              }

          };
        return transformer;
    }

}
