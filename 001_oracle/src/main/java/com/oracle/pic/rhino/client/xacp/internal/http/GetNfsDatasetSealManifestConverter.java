/*
 * Builds the HTTP call that fetches the seal manifest of one named NFS dataset as plain text and
 * wraps the reply body as a stream. fromRequest validates the request and name, then builds the
 * path base, 20180301, dataset/nfs, the encoded name and sealManifest. It asks for UTF-8 text and
 * adds any non-null xa-serial-id or xa-auth header. The function from fromResponse reads the body
 * as an InputStream through the shared static factory and puts that stream into the response.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetSealManifestRequest;
import com.oracle.pic.rhino.client.xacp.responses.GetNfsDatasetSealManifestResponse;

import java.io.InputStream;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetNfsDatasetSealManifestConverter {

  private static final Logger LOG =
      LoggerFactory.getLogger(GetNfsDatasetSealManifestConverter.class);

  private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
      new ResponseConversionFunctionFactory();

  /**
   * Returns the request unchanged.
   */
  public static GetNfsDatasetSealManifestRequest interceptRequest(
      GetNfsDatasetSealManifestRequest request) {
    return request;
  }

  public static WrappedInvocationBuilder fromRequest(
      RestClient client, GetNfsDatasetSealManifestRequest request) {
    Validate.notNull(request, "request instance is required");
    // Null names throw NullPointerException and blank names throw IllegalArgumentException before
    // any target exists.
    Validate.notBlank(request.getDatasetName(), "datasetName must not be blank");
    WrappedWebTarget target = client.getBaseTarget();
    target = target.path("/20180301");

    target = target.path("dataset").path("nfs");

    // For a name db1 the path ends in 20180301/dataset/nfs/db1/sealManifest; the name is encoded
    // as a single segment.
    target =
        target.path(HttpUtils.encodePathSegment(request.getDatasetName())).path("sealManifest");

    WrappedInvocationBuilder ib = target.request();
    // Unlike the other dataset calls, this one asks for UTF-8 plain text rather than JSON,
    // matching the stream read in fromResponse.
    ib.accept("text/plain; charset=utf-8");
    if (request.getXaSerialId() != null) {
      ib.header("xa-serial-id", request.getXaSerialId());
    }

    if (request.getXaAuth() != null) {
      ib.header("xa-auth", request.getXaAuth());
    }

    return ib;
  }

  public static Function<Response, GetNfsDatasetSealManifestResponse> fromResponse() {
    final Function<Response, GetNfsDatasetSealManifestResponse> transformer =
        new Function<Response, GetNfsDatasetSealManifestResponse>() {
          @Override
          @SuppressWarnings("unchecked")
          public GetNfsDatasetSealManifestResponse apply(Response rawResponse) {
            LOG.trace(
                "Transform function invoked for GetNfsDatasetSealManifestResponse");
            // Typed to InputStream, so the body is exposed as a stream, not parsed into a model.
            Function<Response, WithHeaders<InputStream>> responseFn =
                RESPONSE_CONVERSION_FACTORY.create(InputStream.class);
            WithHeaders<InputStream> response = responseFn.apply(rawResponse);
            response.getHeaders();

            GetNfsDatasetSealManifestResponse.Builder builder =
                GetNfsDatasetSealManifestResponse.builder();
            // The stream goes into the response without being read or closed here, so whoever
            // receives the response must consume and close it.
            builder.inputStream(response.getItem());

            GetNfsDatasetSealManifestResponse responseWrapper = builder.build();

            return responseWrapper;
          }
        };
    return transformer;
  }
}
