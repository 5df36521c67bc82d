/*
 * Builds the HTTP call that asks a data store's stream for a cursor and converts the reply into a
 * typed response. fromRequest validates the store identifiers and the cursor type, targets the
 * 20190913 streams path, and sends cursorType and an optional commitId as query parameters. The
 * function from fromResponse parses the body into GetStreamCursorResult20190913 and copies the
 * opc-request-id header; interceptRequest returns its argument unchanged.
 */
package com.oracle.pic.kiev.api.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.kiev.api.model.GetStreamCursorResult20190913;
import com.oracle.pic.kiev.api.requests.GetStreamCursor20190913Request;
import com.oracle.pic.kiev.api.responses.GetStreamCursor20190913Response;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetStreamCursor20190913Converter {
    private static final Logger LOG = LoggerFactory.getLogger(GetStreamCursor20190913Converter.class);
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static GetStreamCursor20190913Request interceptRequest(GetStreamCursor20190913Request request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                       GetStreamCursor20190913Request request) {
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        // cursorType is checked with notNull rather than notBlank because it is an object whose
        // getValue() supplies the query text; a null here stops the call before getValue() is
        // reached.
        Validate.notNull(request.getCursorType(), "cursorType is required");

        // For compartmentId "c1" and storeName "s1" the segments are 20190913, dataStore, c1, s1,
        // streams; the cursor choice travels in the query string, not the path.
        WrappedWebTarget target = client.getBaseTarget().path("/").path("20190913").path("dataStore").path(HttpUtils.encodePathSegment(request.getCompartmentId())).path(HttpUtils.encodePathSegment(request.getStoreName())).path("streams");
        // cursorType is always sent, as the text from getValue() after attemptEncodeQueryParam.
        target = target.queryParam("cursorType", HttpUtils.attemptEncodeQueryParam(request.getCursorType().getValue()));

        // commitId is optional: when null the parameter is omitted entirely, so with commitId "x"
        // the query holds cursorType and commitId, and without it only cursorType.
        if (request.getCommitId() != null) {
            target = target.queryParam("commitId", HttpUtils.attemptEncodeQueryParam(request.getCommitId()));
        }

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        return ib;
    }

    public static Function<Response, GetStreamCursor20190913Response> fromResponse() {
        Function<Response, GetStreamCursor20190913Response> transformer = new Function<Response, GetStreamCursor20190913Response>() {
            @Override
            public GetStreamCursor20190913Response apply(Response rawResponse) {
                LOG.trace("Transform function invoked for GetStreamCursor20190913Response");
                // Typed to GetStreamCursorResult20190913, so the JSON body is deserialized into
                // that model on each apply.
                final Function<Response, WithHeaders<GetStreamCursorResult20190913>> responseFn = RESPONSE_CONVERSION_FACTORY.create(GetStreamCursorResult20190913.class);

                final WithHeaders<GetStreamCursorResult20190913> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                GetStreamCursor20190913Response.Builder builder = GetStreamCursor20190913Response.builder();

                builder.getStreamCursorResult20190913(response.getItem());
                {
                    Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                    // An absent header leaves opcRequestId unset; a present one contributes only
                    // its first value.
                    if (opcRequestIdHeader.isPresent()) {
                        builder.opcRequestId(
                                HeaderUtils.toValue(
                                        "opc-request-id",
                                        opcRequestIdHeader.get().get(0),
                                        String.class));
                    }
                }
                GetStreamCursor20190913Response responseWrapper = builder.build();


                return responseWrapper;
            }
        };
        return transformer;
    }
}
