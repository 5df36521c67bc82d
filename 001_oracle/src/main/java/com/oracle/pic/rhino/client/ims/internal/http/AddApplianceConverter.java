/*
 * Maps an add-appliance request onto an HTTP call and maps the reply back. interceptRequest passes
 * the request through. fromRequest checks it and builds an invocation that accepts JSON, aimed at
 * /v1/appliance under the client's base target. The function from fromResponse turns the raw reply
 * into an AddApplianceResponse holding the parsed Appliance plus the opc-request-id and eTag
 * header values. The only shared state is the static logger and conversion factory.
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
import com.oracle.pic.rhino.client.ims.model.Appliance;
import com.oracle.pic.rhino.client.ims.requests.AddApplianceRequest;
import com.oracle.pic.rhino.client.ims.responses.AddApplianceResponse;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddApplianceConverter {

    private static final Logger LOG = LoggerFactory.getLogger(AddApplianceConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the same instance unchanged. It is the hook run before fromRequest, so the request
     * that gets validated is whatever this returns.
     */
    public static AddApplianceRequest interceptRequest(AddApplianceRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(final RestClient client,
                                                       AddApplianceRequest request) {
        // Both checks throw NullPointerException with the given message before any target is
        // built, so a missing appliance fails here.
        Validate.notNull(request, "request instance is required");

        Validate.notNull(request.getAppliance(), "appliance is required");
        WrappedWebTarget target = client.getBaseTarget()
                .path("/v1")
                .path("appliance");

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

      return ib;
    }

    public static Function<Response, AddApplianceResponse> fromResponse() {

        Function<Response, AddApplianceResponse> transformer = new Function<Response, AddApplianceResponse>() {

            @Override
            public AddApplianceResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for AddApplianceResponse");
                // A fresh conversion function is created on every apply. It reads the body as an
                // Appliance and exposes the response headers alongside it.
                Function<Response, WithHeaders<Appliance>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(Appliance.class);
                WithHeaders<Appliance> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                AddApplianceResponse.Builder builder = AddApplianceResponse.builder();

                builder.appliance(response.getItem());

                // When the header is absent, the builder field stays unset. When it repeats, only
                // the first value is used, so values [a, b] give a. The eTag lookup below follows
                // the same rule.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0),
                    String.class));
                }

                Optional<List<String>> eTagHeader = HeaderUtils.get(headers, "eTag");
                if (eTagHeader.isPresent()) {
                    builder.eTag(HeaderUtils.toValue("eTag", eTagHeader.get().get(0), String.class));
                }

                AddApplianceResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
