/*
 * Prepares the HTTP call that unlocks the appliance and maps the reply to an
 * UnlockApplianceResponse. interceptRequest and then fromRequest yield an invocation builder for
 * the unlock path, carrying optional serial-id and auth headers. The function from fromResponse
 * then turns the raw reply into a response that carries no body. Only a logger and one conversion
 * factory are shared across calls.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.xacp.requests.UnlockApplianceRequest;
import com.oracle.pic.rhino.client.xacp.responses.UnlockApplianceResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnlockApplianceConverter {

    private static final Logger LOG = LoggerFactory.getLogger(UnlockApplianceConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Returns the request as given, so the request can pass through a single interception point
     * before fromRequest.
     */
    public static UnlockApplianceRequest interceptRequest(UnlockApplianceRequest request) {

        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                       UnlockApplianceRequest request) {
        // Only the request object itself is checked; each header field may be null.
        Validate.notNull(request, "request instance is required");



        // Resolves to base/20180301/appliance/unlock; no request value enters the path.
        WrappedWebTarget target = client.getBaseTarget().path("/20180301").path("appliance").path("unlock");


        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // Headers are set only for non-null values, so an absent value is left out rather than
        // sent empty.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }


        return ib;
    }


    /**
     * The reply is converted into a header wrapper with a Void item, and the returned response is
     * built with no fields set; a new function is made on every call.
     */
    public static Function<Response, UnlockApplianceResponse> fromResponse() {
        Function<Response, UnlockApplianceResponse> transformer =
                new Function<Response, UnlockApplianceResponse>() {
                    @Override
                    public UnlockApplianceResponse apply(final Response rawResponse) {
                        LOG.trace("Transform function invoked for UnlockApplianceResponse");

                        Function<Response, WithHeaders<Void>> responseFn =
                                UnlockApplianceConverter.RESPONSE_CONVERSION_FACTORY.create();
                        final WithHeaders<Void> response = responseFn.apply(rawResponse);
                        response.getHeaders();


                        final UnlockApplianceResponse.Builder builder = UnlockApplianceResponse.builder();


                        final UnlockApplianceResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
