/*
 * Builds the HTTP call that fetches one data store's description and converts the reply into a
 * typed response. fromRequest validates compartmentId and storeName and addresses the store
 * directly under the 20170601 dataStore path, and the function from fromResponse parses the body
 * into a DataStore and copies the opc-request-id header. interceptRequest is a pass-through that
 * returns its argument.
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
import com.oracle.pic.kiev.api.model.DataStore;
import com.oracle.pic.kiev.api.requests.GetDataStoreRequest;
import com.oracle.pic.kiev.api.responses.GetDataStoreResponse;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetDataStoreConverter {
    private static final Logger LOG = LoggerFactory.getLogger(GetDataStoreConverter.class);
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static GetDataStoreRequest interceptRequest(GetDataStoreRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                       GetDataStoreRequest request) {
        // Validation comes before any path building, so a null request or a blank name throws
        // NullPointerException or IllegalArgumentException and no target is created.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");

        // For compartmentId "c1" and storeName "s1" the segments are 20170601, dataStore, c1, s1;
        // with no trailing segment the target is the store itself, unlike the sequence and bucket
        // calls, which append further segments.
        WrappedWebTarget target = client.getBaseTarget().path("/").path("20170601").path("dataStore").path(HttpUtils.encodePathSegment(request.getCompartmentId())).path(HttpUtils.encodePathSegment(request.getStoreName()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        return ib;
    }

    public static Function<Response, GetDataStoreResponse> fromResponse() {
        Function<Response, GetDataStoreResponse> transformer = new Function<Response, GetDataStoreResponse>() {
            @Override
            public GetDataStoreResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for GetDataStoreResponse");
                // Typed to DataStore, so the JSON body is deserialized into that model; the
                // function is rebuilt on each apply.
                final Function<Response, WithHeaders<DataStore>> responseFn = RESPONSE_CONVERSION_FACTORY.create(DataStore.class);

                final WithHeaders<DataStore> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                GetDataStoreResponse.Builder builder = GetDataStoreResponse.builder();

                // The parsed DataStore is set before the header block, and build() runs only once
                // both are in place.
                builder.dataStore(response.getItem());
                {
                    Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                    // A missing opc-request-id leaves the field unset; only the first header value
                    // is used.
                    if (opcRequestIdHeader.isPresent()) {
                        builder.opcRequestId(
                                HeaderUtils.toValue(
                                        "opc-request-id",
                                        opcRequestIdHeader.get().get(0),
                                        String.class));
                    }
                }
                GetDataStoreResponse responseWrapper = builder.build();


                return responseWrapper;
            }
        };
        return transformer;
    }
}
