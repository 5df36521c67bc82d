/*
 * Builds the request that lists appliances under /v1/appliance, optionally filtered by a state
 * query parameter, and turns the reply into a response holding the parsed MultipleAppliances plus
 * the opc-request-id header when present. interceptRequest passes the request through unchanged,
 * fromRequest builds the JSON target, and the function from fromResponse does the parsing. Only
 * the static logger and the static conversion factory are shared between calls.
 */
package com.oracle.pic.rhino.client.ims.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.ims.model.MultipleAppliances;
import com.oracle.pic.rhino.client.ims.requests.ListApplianceRequest;
import com.oracle.pic.rhino.client.ims.responses.ListApplianceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListApplianceConverter {

    private static final Logger LOG = LoggerFactory.getLogger(ListApplianceConverter.class);

    /**
     * One factory for all transforms here; each apply call creates from it a converter bound to
     * MultipleAppliances.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Identity hook: returns the given request untouched.
     */
    public static ListApplianceRequest interceptRequest(ListApplianceRequest request) {

        return request;

    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, ListApplianceRequest request) {
        // Only the request itself is checked; no field of it is required, since the state filter
        // is optional.
        Validate.notNull(request, "request instance is required");
        WrappedWebTarget target = client.getBaseTarget()
                .path("/v1")
                .path("appliance");
        // A null state adds no parameter, so the target stays base/v1/appliance and lists without
        // a filter; otherwise the state's getValue string is passed through
        // attemptEncodeQueryParam and added as state=<value>.
        if(request.getState() != null) {
            // queryParam returns a target, which is stored back into target so the parameter is
            // kept for the request built below.
            target = target.queryParam(
                    "state",
                    com.oracle.bmc.util.internal.HttpUtils.attemptEncodeQueryParam(request.getState().getValue()));
        }
        WrappedInvocationBuilder ib = target.request();
        // Asks for JSON only; the HTTP method is left to whoever sends the returned builder.
        ib.accept("application/json");
        return ib;
    }

    /**
     * Each call yields a new function; applying it parses the body, then copies the request id
     * header into the response.
     */
    public static Function<Response, ListApplianceResponse> fromResponse() {
        Function<Response, ListApplianceResponse> transformer =
                new Function<Response, ListApplianceResponse>() {
                    @Override
                    public ListApplianceResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "ListApplianceResponse");
                        Function<Response, WithHeaders<MultipleAppliances>> responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create(MultipleAppliances.class);

                        WithHeaders<MultipleAppliances> response = responseFn
                                .apply(rawResponse);
                        // Kept so the request id below can be read from the reply's headers.
                        MultivaluedMap<String, String> headers = response
                                .getHeaders();
                        ListApplianceResponse.Builder builder =
                                ListApplianceResponse
                                        .builder();
                        builder.multipleAppliances(response.getItem());
                        // An absent Optional means the reply had no opc-request-id, and the
                        // builder's opcRequestId is then left unset.
                        com.google.common.base.Optional<List<String>> opcRequestIdHeader =
                                HeaderUtils
                                        .get(headers, "opc-request-id");
                        if (opcRequestIdHeader.isPresent()) {
                            // Only the first header value is taken: for ["a", "b"] the response
                            // gets "a", converted to String by toValue.
                            builder.opcRequestId(
                                    HeaderUtils.toValue(
                                            "opc-request-id",
                                            opcRequestIdHeader.get().get(0),
                                            String.class));
                        }
                        ListApplianceResponse responseWrapper =
                                builder.build();
                        return responseWrapper;
                    }
                };
        return transformer;

    }

}
