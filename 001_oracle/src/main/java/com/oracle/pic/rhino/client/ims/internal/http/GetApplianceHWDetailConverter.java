/*
 * Builds the request for an appliance's hardware detail, addressed by serial under
 * /v1/applianceHWDetail, and turns the reply into a response holding the parsed ApplianceHWDetail
 * plus the opc-request-id header when the reply carries one. interceptRequest passes the request
 * through unchanged, fromRequest validates it and builds the JSON target, and the function from
 * fromResponse does the parsing. These calls share only the static logger and the static
 * conversion factory.
 */
package com.oracle.pic.rhino.client.ims.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.ims.model.ApplianceHWDetail;
import com.oracle.pic.rhino.client.ims.requests.GetApplianceHWDetailRequest;
import com.oracle.pic.rhino.client.ims.responses.GetApplianceHWDetailResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetApplianceHWDetailConverter {

    private static final Logger LOG = LoggerFactory.getLogger(GetApplianceHWDetailConverter.class);

    /**
     * A single factory serves every transform made here; each apply call creates a converter bound
     * to ApplianceHWDetail from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Identity hook: the request is returned as given, with nothing copied or defaulted.
     */
    public static GetApplianceHWDetailRequest interceptRequest(GetApplianceHWDetailRequest request) {

        return request;

    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, GetApplianceHWDetailRequest request) {
        // A null request or serial raises NullPointerException, and an empty or whitespace-only
        // serial raises IllegalArgumentException, before the path is built.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getSerial(), "serial must not be blank");
        // For serial "S1" the target is the base target plus /v1/applianceHWDetail/S1;
        // encodePathSegment is applied so the serial is added as one segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/v1")
                .path("applianceHWDetail")
                                                                .path(com.oracle.bmc.util.internal.HttpUtils
                                                                                .encodePathSegment(request.getSerial()));
        WrappedInvocationBuilder ib = target.request();
        // Asks for JSON only; the HTTP method and any body are left to whoever sends the returned
        // builder.
        ib.accept("application/json");
        return ib;
    }

    /**
     * Each call yields a new function; applying it parses the body, then copies the request id
     * header into the response.
     */
    public static Function<Response, GetApplianceHWDetailResponse> fromResponse() {
        Function<Response, GetApplianceHWDetailResponse> transformer =
                new Function<Response, GetApplianceHWDetailResponse>() {
                    @Override
                    public GetApplianceHWDetailResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "GetApplianceHWDetailResponse");
                        Function<Response, WithHeaders<ApplianceHWDetail>> responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create(ApplianceHWDetail.class);

                        WithHeaders<ApplianceHWDetail> response = responseFn
                                .apply(rawResponse);
                        // The headers are kept here because the request id below is read from
                        // them.
                        MultivaluedMap<String, String> headers = response
                                .getHeaders();
                        GetApplianceHWDetailResponse.Builder builder =
                                GetApplianceHWDetailResponse
                                        .builder();
                        builder.applianceHWDetail(response.getItem());
                        // HeaderUtils.get gives a Guava Optional that is absent when the header is
                        // missing; in that case opcRequestId is simply left unset on the builder.
                        com.google.common.base.Optional<List<String>> opcRequestIdHeader =
                                HeaderUtils
                                        .get(headers, "opc-request-id");
                        if (opcRequestIdHeader.isPresent()) {
                            // Only the first value is used: if the header came as ["a", "b"],
                            // opcRequestId becomes "a"; toValue converts it to a String.
                            builder.opcRequestId(
                                    HeaderUtils.toValue(
                                            "opc-request-id",
                                            opcRequestIdHeader.get().get(0),
                                            String.class));
                        }
                        GetApplianceHWDetailResponse responseWrapper =
                                builder.build();
                        return responseWrapper;
                    }
                };
        return transformer;

    }

}
