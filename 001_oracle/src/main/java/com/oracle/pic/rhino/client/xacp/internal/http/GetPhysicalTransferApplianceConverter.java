/*
 * Builds the HTTP call that fetches the physical transfer appliance and turns the reply into a
 * typed response. interceptRequest hands the request back unchanged, and fromRequest then targets
 * a fixed path with a JSON Accept type and optional headers. The function from fromResponse reads
 * the body into a PhysicalTransferAppliance through the shared static conversion factory and wraps
 * it in the response builder.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.xacp.model.PhysicalTransferAppliance;
import com.oracle.pic.rhino.client.xacp.requests.GetPhysicalTransferApplianceRequest;
import com.oracle.pic.rhino.client.xacp.responses.GetPhysicalTransferApplianceResponse;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class GetPhysicalTransferApplianceConverter {

    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger(GetPhysicalTransferApplianceConverter.class);


    /**
     * One factory serves every returned transformer; each apply creates its converter from it for
     * PhysicalTransferAppliance.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
      new ResponseConversionFunctionFactory();


    public static GetPhysicalTransferApplianceRequest interceptRequest(GetPhysicalTransferApplianceRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                       GetPhysicalTransferApplianceRequest request) {
        // Only the request itself is checked, because the path has no request-derived segment: it
        // is always base/20180301/appliance.
        Validate.notNull(request, "request instance is required");


        WrappedWebTarget target = client.getBaseTarget()
          .path("/20180301")
          .path("appliance");

        final WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Serial id and auth headers are optional and independent; either one, both or neither may
        // be sent, depending on which values are non-null.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }


    public static Function<javax.ws.rs.core.Response, GetPhysicalTransferApplianceResponse> fromResponse() {
        Function<Response, GetPhysicalTransferApplianceResponse> transformer =
          new Function<Response, GetPhysicalTransferApplianceResponse>() {
              public GetPhysicalTransferApplianceResponse apply(Response rawResponse) {
                  LOG.trace("Transform function invoked for GetPhysicalTransferApplianceResponse");

                  Function<Response, WithHeaders<PhysicalTransferAppliance>> responseFn =
                    RESPONSE_CONVERSION_FACTORY.create(PhysicalTransferAppliance.class);

                  // The JSON body is deserialized into a PhysicalTransferAppliance and placed on
                  // the wrapper, so a caller reads it from the response instead of from the raw
                  // reply.
                  WithHeaders<PhysicalTransferAppliance> response = responseFn.apply(rawResponse);

                  response.getHeaders();

                  GetPhysicalTransferApplianceResponse.Builder builder = GetPhysicalTransferApplianceResponse.builder();
                  builder.physicalTransferAppliance(response.getItem());

                  GetPhysicalTransferApplianceResponse responseWrapper = builder.build();
                  return responseWrapper;
              }

          };
        return transformer;
    }

}
