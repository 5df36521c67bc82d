/*
 * Builds the HTTP call that reads records from a data store's stream at a given cursor and
 * converts the reply into a typed response. fromRequest requires the store identifiers and a
 * cursor, places the cursor in the path under streams/records, and adds limit as a query parameter
 * only when set. The function from fromResponse parses the body into
 * GetStreamRecordsResult20190913 and copies the opc-request-id header; interceptRequest returns
 * the request unchanged.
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
import com.oracle.pic.kiev.api.model.GetStreamRecordsResult20190913;
import com.oracle.pic.kiev.api.requests.GetStreamRecords20190913Request;
import com.oracle.pic.kiev.api.responses.GetStreamRecords20190913Response;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetStreamRecords20190913Converter {
    private static final Logger LOG = LoggerFactory.getLogger(GetStreamRecords20190913Converter.class);
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static GetStreamRecords20190913Request interceptRequest(GetStreamRecords20190913Request request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                       GetStreamRecords20190913Request request) {
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        // Unlike the cursor call, where cursorType is an object checked with notNull, the cursor
        // here is text that becomes the last path segment, so it must be non-blank.
        Validate.notBlank(request.getCursor(), "cursor must not be blank");

        // For compartmentId "c1", storeName "s1" and cursor "k1" the segments are 20190913,
        // dataStore, c1, s1, streams, records, k1; the cursor goes through encodePathSegment like
        // the other caller values.
        WrappedWebTarget target = client.getBaseTarget().path("/").path("20190913").path("dataStore").path(HttpUtils.encodePathSegment(request.getCompartmentId())).path(HttpUtils.encodePathSegment(request.getStoreName())).path("streams").path("records").path(HttpUtils.encodePathSegment(request.getCursor()));

        // limit is optional: null omits the parameter entirely, while a set value such as 100 adds
        // limit=100 to the query.
        if (request.getLimit() != null) {
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }

        WrappedInvocationBuilder ib = target.request();
        // Only Accept is set; the HTTP method is chosen by the caller of the returned builder.
        ib.accept(MediaType.APPLICATION_JSON);

        return ib;
    }

    public static Function<Response, GetStreamRecords20190913Response> fromResponse() {
        Function<Response, GetStreamRecords20190913Response> transformer = new Function<Response, GetStreamRecords20190913Response>() {
            @Override
            public GetStreamRecords20190913Response apply(Response rawResponse) {
                LOG.trace("Transform function invoked for GetStreamRecords20190913Response");
                // Typed to GetStreamRecordsResult20190913, so the JSON body is deserialized into
                // that model; a new function is made per response.
                final Function<Response, WithHeaders<GetStreamRecordsResult20190913>> responseFn = RESPONSE_CONVERSION_FACTORY.create(GetStreamRecordsResult20190913.class);

                final WithHeaders<GetStreamRecordsResult20190913> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                GetStreamRecords20190913Response.Builder builder = GetStreamRecords20190913Response.builder();

                // The parsed result is set first, then the header block adds the request id, and
                // build() runs once both steps are done.
                builder.getStreamRecordsResult20190913(response.getItem());
                {
                    Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                    // Without the header opcRequestId stays unset; with it, only the first value
                    // is kept.
                    if (opcRequestIdHeader.isPresent()) {
                        builder.opcRequestId(
                                HeaderUtils.toValue(
                                        "opc-request-id",
                                        opcRequestIdHeader.get().get(0),
                                        String.class));
                    }
                }
                GetStreamRecords20190913Response responseWrapper = builder.build();


                return responseWrapper;
            }
        };
        return transformer;
    }
}
