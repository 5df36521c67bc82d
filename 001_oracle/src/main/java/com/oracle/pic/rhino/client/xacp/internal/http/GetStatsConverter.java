/*
 * Builds the HTTP call for diagnostic statistics and hands the reply body back unparsed.
 * interceptRequest returns the request as given. fromRequest adds up to six optional query
 * parameters to a fixed path and asks for UTF-8 plain text. The function from fromResponse uses
 * the shared static conversion factory to expose the body as an InputStream on the response.
 * Unlike the JSON calls in this package, no serial id or auth headers are set here.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.xacp.requests.GetStatsRequest;
import com.oracle.pic.rhino.client.xacp.responses.GetStatsResponse;

import java.io.InputStream;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class GetStatsConverter {

    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger(GetStatsConverter.class);


    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
      new ResponseConversionFunctionFactory();


    public static GetStatsRequest interceptRequest(GetStatsRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, GetStatsRequest request) {
        // The request must be present, but every query value may be null, so a request with
        // nothing set targets bare base/20180301/diagnose/stats.
        Validate.notNull(request, "request instance is required");


        WrappedWebTarget target = client.getBaseTarget()
          .path("/20180301")
          .path("diagnose")
          .path("stats");

        // Each filter is appended only when non-null, and the returned target is kept each time so
        // the parameters build up in this order. With only delay 5 and count 3 set, the URL ends
        // in stats?delay=5&count=3.
        if (request.getDelay() != null) {
            target = target.queryParam("delay", HttpUtils.attemptEncodeQueryParam(request.getDelay()));
        }

        if (request.getCount() != null) {
            target = target.queryParam("count", HttpUtils.attemptEncodeQueryParam(request.getCount()));
        }

        if (request.getMem() != null) {
            target = target.queryParam("mem", HttpUtils.attemptEncodeQueryParam(request.getMem()));
        }

        if (request.getCpu() != null) {
            target = target.queryParam("cpu", HttpUtils.attemptEncodeQueryParam(request.getCpu()));
        }

        if (request.getNetwork() != null) {
            target = target.queryParam("network", HttpUtils.attemptEncodeQueryParam(request.getNetwork()));
        }

        if (request.getDisk() != null) {
            target = target.queryParam("disk", HttpUtils.attemptEncodeQueryParam(request.getDisk()));
        }

        final WrappedInvocationBuilder ib = target.request();
        // Plain text is requested here instead of JSON, which is why fromResponse reads the body
        // as a stream rather than into a model class.
        ib.accept("text/plain; charset=utf-8");

        return ib;
    }


    public static Function<javax.ws.rs.core.Response, GetStatsResponse> fromResponse() {
        Function<Response, GetStatsResponse> transformer =
          new Function<Response, GetStatsResponse>() {
              public GetStatsResponse apply(Response rawResponse) {
                  LOG.trace("Transform function invoked for GetStatsResponse");

                  Function<Response, WithHeaders<InputStream>> responseFn =
                    RESPONSE_CONVERSION_FACTORY.create(InputStream.class);

                  // The item is the body as an InputStream, not yet read; it is passed straight to
                  // the response builder.
                  WithHeaders<InputStream> response = responseFn.apply(rawResponse);

                  response.getHeaders();

                  GetStatsResponse.Builder builder = GetStatsResponse.builder();
                  builder.inputStream(response.getItem());

                  GetStatsResponse responseWrapper = builder.build();
                  return responseWrapper;
              }

          };
        return transformer;
    }

}
