/*
 * Turns a list-buckets request into an HTTP GET, and the raw reply back into a typed page.
 * fromRequest checks the compartment ID and store name, builds the encoded path, and appends limit
 * and page only when they are set. fromResponse returns a function that reads the body as a list
 * of model BucketDescription objects and copies the next-page and request ID headers. To walk
 * every bucket, a caller passes each reply's opcNextPage back as the page of the next request.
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
import com.oracle.pic.kiev.api.model.BucketDescription;
import com.oracle.pic.kiev.api.requests.ListBucketsRequest;
import com.oracle.pic.kiev.api.responses.ListBucketsResponse;

import java.util.List;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the HTTP call that lists the buckets of a data store, one page at a time, and wraps the reply
 * in a ListBucketsResponse carrying the next page token.
 */
public class ListBucketsConverter {
    private static final Logger LOG = LoggerFactory.getLogger(ListBucketsConverter.class);
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Pass-through hook: the request comes back unchanged.
     */
    public static ListBucketsRequest interceptRequest(ListBucketsRequest request) {
        return request;
    }

    /**
     * GET /20170601/dataStore/{compartmentId}/{storeName}/buckets, with limit and page as query
     * parameters when set.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, ListBucketsRequest request) {
        // A null request throws NullPointerException. A blank compartment ID or store name throws
        // IllegalArgumentException, and a null one throws NullPointerException.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");

        // Identifiers are encoded as single path segments, so a "/" inside them cannot add a path
        // level.
        WrappedWebTarget target = client.getBaseTarget().path("/").path("20170601").path("dataStore")
                .path(HttpUtils.encodePathSegment(request.getCompartmentId()))
                .path(HttpUtils.encodePathSegment(request.getStoreName()))
                .path("buckets");
        if (request.getLimit() != null) {
            // An absent limit sends no parameter, leaving the page size to the server.
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }
        if (request.getPage() != null) {
            // The page token goes back as received; with no token, no page parameter is sent.
            target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(request.getPage()));
        }

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, ListBucketsResponse> fromResponse() {
        return new Function<Response, ListBucketsResponse>() {
            @Override
            public ListBucketsResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ListBucketsResponse");
                Function<Response, WithHeaders<List<BucketDescription>>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(new GenericType<List<BucketDescription>>() {});
                WithHeaders<List<BucketDescription>> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                ListBucketsResponse.Builder builder = ListBucketsResponse.builder();
                builder.items(response.getItem());

                // Without this header opcNextPage stays unset; if the header repeats, only its
                // first value is used.
                Optional<List<String>> opcNextPageHeader = HeaderUtils.get(headers, "opc-next-page");
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(HeaderUtils.toValue("opc-next-page", opcNextPageHeader.get().get(0), String.class));
                }
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    // Copied the same way: first value only, left unset when absent.
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
