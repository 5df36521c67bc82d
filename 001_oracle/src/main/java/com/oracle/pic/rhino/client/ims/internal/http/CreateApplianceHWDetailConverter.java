/*
 * Turns a create-hardware-detail request into an HTTP invocation, and its reply back into a
 * response object. A caller first passes the request through interceptRequest. fromRequest then
 * checks it and targets /v1/applianceHWDetail with a JSON Accept header. Finally, the function
 * from fromResponse is applied to the raw reply. That function reads the body as an
 * ApplianceHWDetail and copies the opc-request-id header when present; no eTag is read.
 */
package com.oracle.pic.rhino.client.ims.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.ims.model.ApplianceHWDetail;
import com.oracle.pic.rhino.client.ims.requests.CreateApplianceHWDetailRequest;
import com.oracle.pic.rhino.client.ims.responses.CreateApplianceHWDetailResponse;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateApplianceHWDetailConverter {

    private static final Logger LOG = LoggerFactory.getLogger(CreateApplianceHWDetailConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns its argument as is; a caller runs it ahead of fromRequest.
     */
    public static CreateApplianceHWDetailRequest interceptRequest(CreateApplianceHWDetailRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(final RestClient client,
                                                       CreateApplianceHWDetailRequest request) {
        // commons-lang3 Validate.notNull throws NullPointerException with the message, so a
        // request without its hardware detail fails here, before any invocation exists.
        Validate.notNull(request, "request instance is required");

        Validate.notNull(request.getApplianceHWDetail(), "applianceHWDetail is required");
        WrappedWebTarget target = client.getBaseTarget()
                .path("/v1")
                .path("applianceHWDetail");

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

      return ib;
    }

    public static Function<Response, CreateApplianceHWDetailResponse> fromResponse() {

        // The returned function keeps no state between calls. Each apply builds its own conversion
        // function and builder, so one instance can serve repeated replies.
        Function<Response, CreateApplianceHWDetailResponse> transformer =
                new Function<Response, CreateApplianceHWDetailResponse>() {

            @Override
            public CreateApplianceHWDetailResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for CreateApplianceHWDetailResponse");
                Function<Response, WithHeaders<ApplianceHWDetail>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(ApplianceHWDetail.class);
                WithHeaders<ApplianceHWDetail> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                CreateApplianceHWDetailResponse.Builder builder = CreateApplianceHWDetailResponse.builder();

                builder.applianceHWDetail(response.getItem());

                // An absent header leaves opcRequestId unset. With several values only the first
                // is taken, so [x, y] gives x.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0),
                    String.class));
                }

                CreateApplianceHWDetailResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
