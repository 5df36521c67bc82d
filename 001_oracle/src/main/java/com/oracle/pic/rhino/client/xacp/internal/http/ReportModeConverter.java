/*
 * Builds the HTTP call that asks for the appliance mode and turns the JSON reply into a typed
 * response. interceptRequest returns the request as given, and fromRequest targets a fixed path
 * with a JSON Accept type and optional serial id and auth headers. The function from fromResponse
 * reads the body into ApplianceModeDetails through the shared static conversion factory and sets
 * it on the response builder.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.xacp.model.ApplianceModeDetails;
import com.oracle.pic.rhino.client.xacp.requests.ReportModeRequest;
import com.oracle.pic.rhino.client.xacp.responses.ReportModeResponse;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class ReportModeConverter {

    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger(ReportModeConverter.class);


    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
      new ResponseConversionFunctionFactory();


    public static ReportModeRequest interceptRequest(ReportModeRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ReportModeRequest request) {
        // Only the request is validated, since the path base/20180301/appliance/mode has no
        // request-derived part.
        Validate.notNull(request, "request instance is required");


        WrappedWebTarget target = client.getBaseTarget()
          .path("/20180301")
          .path("appliance")
          .path("mode");

        final WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Each header is sent only when its getter returns non-null.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }


    public static Function<javax.ws.rs.core.Response, ReportModeResponse> fromResponse() {
        Function<Response, ReportModeResponse> transformer =
          new Function<Response, ReportModeResponse>() {
              public ReportModeResponse apply(Response rawResponse) {
                  LOG.trace("Transform function invoked for ReportModeResponse");

                  Function<Response, WithHeaders<ApplianceModeDetails>> responseFn =
                    RESPONSE_CONVERSION_FACTORY.create(ApplianceModeDetails.class);

                  // The JSON body becomes an ApplianceModeDetails, matching the Accept type set in
                  // fromRequest, and it is the only value copied into the response.
                  WithHeaders<ApplianceModeDetails> response = responseFn.apply(rawResponse);

                  response.getHeaders();

                  ReportModeResponse.Builder builder = ReportModeResponse.builder();
                  builder.applianceModeDetails(response.getItem());

                  ReportModeResponse responseWrapper = builder.build();
                  return responseWrapper;
              }

          };
        return transformer;
    }

}
