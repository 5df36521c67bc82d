/*
 * Turns a list-sequences request into an HTTP GET, and the raw reply back into a typed page.
 * fromRequest checks the compartment ID and store name, builds the encoded path ending in
 * "sequences", and adds limit and page query parameters only when set. fromResponse returns a
 * function that reads the body as a list of SequenceDescription and copies the next-page and
 * request ID headers into the response. Paging works by feeding each reply's opcNextPage into the
 * next request's page.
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
import com.oracle.pic.kiev.api.model.SequenceDescription;
import com.oracle.pic.kiev.api.requests.ListSequencesRequest;
import com.oracle.pic.kiev.api.responses.ListSequencesResponse;

import java.util.List;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the HTTP call that lists the sequences of a data store, one page at a time, and wraps the reply
 * in a ListSequencesResponse carrying the next page token.
 */
public class ListSequencesConverter {
    private static final Logger LOG = LoggerFactory.getLogger(ListSequencesConverter.class);
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Pass-through hook: the request comes back unchanged.
     */
    public static ListSequencesRequest interceptRequest(ListSequencesRequest request) {
        return request;
    }

    /**
     * GET /20170601/dataStore/{compartmentId}/{storeName}/sequences, with limit and page as query
     * parameters when set.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, ListSequencesRequest request) {
        // A null request, compartment ID or store name throws NullPointerException; an empty or
        // whitespace-only identifier throws IllegalArgumentException.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");

        // Identifiers are encoded as single path segments, so a "/" inside them cannot add a path
        // level.
        WrappedWebTarget target = client.getBaseTarget().path("/").path("20170601").path("dataStore")
                .path(HttpUtils.encodePathSegment(request.getCompartmentId()))
                .path(HttpUtils.encodePathSegment(request.getStoreName()))
                .path("sequences");
        if (request.getLimit() != null) {
            // Only a non-null limit becomes a query parameter; otherwise the server picks the page
            // size.
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }
        if (request.getPage() != null) {
            // The token from an earlier reply's opc-next-page is sent back unchanged; null sends
            // no page parameter.
            target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(request.getPage()));
        }

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, ListSequencesResponse> fromResponse() {
        return new Function<Response, ListSequencesResponse>() {
            @Override
            public ListSequencesResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ListSequencesResponse");
                Function<Response, WithHeaders<List<SequenceDescription>>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(new GenericType<List<SequenceDescription>>() {});
                WithHeaders<List<SequenceDescription>> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                ListSequencesResponse.Builder builder = ListSequencesResponse.builder();
                builder.items(response.getItem());

                // Without this header opcNextPage stays unset; if the header repeats, only its
                // first value is used.
                Optional<List<String>> opcNextPageHeader = HeaderUtils.get(headers, "opc-next-page");
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(HeaderUtils.toValue("opc-next-page", opcNextPageHeader.get().get(0), String.class));
                }
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    // First value only, left unset when the header is absent.
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
