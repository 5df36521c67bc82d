/*
 * Converts a PostEventRequest into a prepared invocation on the events path, and converts the raw
 * HTTP reply back into a PostEventResponse. A caller passes the request through interceptRequest,
 * builds the call with fromRequest, sends it, and applies the function from fromResponse to the
 * reply. Only the opc-request-id value crosses in each direction; fromRequest checks that an event
 * is present but does not attach it to the builder. All members are static and share one
 * conversion factory.
 */
package com.oracle.pic.rqs.ingestion.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rqs.ingestion.requests.PostEventRequest;
import com.oracle.pic.rqs.ingestion.responses.PostEventResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the HTTP call that posts one event (the body the client sends) to the ingestion
 * service's /events and wraps the reply in a PostEventResponse.
 */
public class PostEventConverter {
    private static final Logger LOG = LoggerFactory.getLogger(PostEventConverter.class);
    /**
     * Created once at class load and shared by every conversion; the function it creates is asked
     * for anew on each reply.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Identity step: the same request object comes back untouched, so callers can run it before
     * fromRequest without changing anything.
     */
    public static PostEventRequest interceptRequest(PostEventRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, PostEventRequest request) {
        // Validate.notNull throws NullPointerException with these messages, so a missing request
        // or event fails before any target or header is built.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getEvent(), "event is required");

        // Appending "/" and then "events" to the client's base target places the call at the
        // events path under the base URI.
        WrappedWebTarget target = client.getBaseTarget().path("/").path("events");
        WrappedInvocationBuilder ib = target.request();
        // Asks the server for a JSON reply; no content type is set here.
        ib.accept("application/json");
        // The header is added only when the caller supplied an id, so a null id sends no
        // opc-request-id header at all.
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        return ib;
    }

    public static Function<Response, PostEventResponse> fromResponse() {
        return new Function<Response, PostEventResponse>() {
            @Override
            public PostEventResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for PostEventResponse");
                // Converting to WithHeaders<Void> keeps only the reply headers; no body value is
                // produced, so the response built below never carries one.
                Function<Response, WithHeaders<Void>> responseFn = RESPONSE_CONVERSION_FACTORY.create();
                WithHeaders<Void> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                PostEventResponse.Builder builder = PostEventResponse.builder();
                // If the header has several values only the first is used. If it is absent,
                // opcRequestId stays null in the built response.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
