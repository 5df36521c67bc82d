/*
 * Builds the HTTP call that asks for an NFS dataset's seal status, and turns the raw reply back
 * into a typed response. A caller first passes the request through interceptRequest, which returns
 * it unchanged. It then uses fromRequest to get a builder with the path, Accept type and optional
 * headers set. Finally it applies the function from fromResponse to the returned Response. The
 * static conversion factory is the only shared state, and each run of that function uses it to
 * read the body into a DatasetSealStatus.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.xacp.model.DatasetSealStatus;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetSealStatusRequest;
import com.oracle.pic.rhino.client.xacp.responses.GetNfsDatasetSealStatusResponse;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class GetNfsDatasetSealStatusConverter {

    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger(GetNfsDatasetSealStatusConverter.class);


    /**
     * Shared by every transformer this class returns; each apply asks it for a converter for the
     * body type instead of holding one.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
      new ResponseConversionFunctionFactory();


    public static GetNfsDatasetSealStatusRequest interceptRequest(GetNfsDatasetSealStatusRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, GetNfsDatasetSealStatusRequest request) {
        Validate.notNull(request, "request instance is required");
        // Validate.notBlank throws before any URL is built, so a null, empty or whitespace-only
        // name never yields an empty segment between nfs and sealStatus.
        Validate.notBlank(request.getDatasetName(), "datasetName must not be blank");


        // For a dataset named ds1 the target becomes base/20180301/dataset/nfs/ds1/sealStatus; the
        // name is encoded so it stays one path segment.
        WrappedWebTarget target = client.getBaseTarget()
          .path("/20180301")
          .path("dataset")
          .path("nfs")
          .path(HttpUtils.encodePathSegment(request.getDatasetName()))
          .path("sealStatus");

        final WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Each header is added only when its value is non-null, so an unset serial id or auth
        // value leaves the header off instead of sending an empty one.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }


    public static Function<javax.ws.rs.core.Response, GetNfsDatasetSealStatusResponse> fromResponse() {
        Function<Response, GetNfsDatasetSealStatusResponse> transformer =
          new Function<Response, GetNfsDatasetSealStatusResponse>() {
              public GetNfsDatasetSealStatusResponse apply(Response rawResponse) {
                  LOG.trace("Transform function invoked for GetNfsDatasetSealStatusResponse");

                  Function<Response, WithHeaders<DatasetSealStatus>> responseFn =
                    RESPONSE_CONVERSION_FACTORY.create(DatasetSealStatus.class);

                  // The JSON body is read into a DatasetSealStatus, which matches the Accept type
                  // set in fromRequest, and is then placed on the response through the builder.
                  WithHeaders<DatasetSealStatus> response = responseFn.apply(rawResponse);

                  response.getHeaders();

                  GetNfsDatasetSealStatusResponse.Builder builder = GetNfsDatasetSealStatusResponse.builder();
                  builder.datasetSealStatus(response.getItem());

                  GetNfsDatasetSealStatusResponse responseWrapper = builder.build();
                  return responseWrapper;
              }

          };
        return transformer;
    }

}
