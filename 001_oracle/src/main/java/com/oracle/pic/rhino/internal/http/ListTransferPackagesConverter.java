/*
 * Builds the HTTP call that lists the packages of one transfer job and turns the raw reply into a
 * ListTransferPackagesResponse. interceptRequest hands back its argument untouched, so its result
 * can go straight to fromRequest. fromRequest returns a builder that carries the URL, the optional
 * filters and the Accept header. The function from fromResponse reads the JSON body and the
 * request-id header. The static conversion factory is the only state the three methods share.
 */
package com.oracle.pic.rhino.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.model.MultipleTransferPackages;
import com.oracle.pic.rhino.requests.ListTransferPackagesRequest;
import com.oracle.pic.rhino.responses.ListTransferPackagesResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for ListTransferPackagesRequest: 
 * The HTTP path is /20171001/transferJobs/{id}/transferPackages.
 */
public class ListTransferPackagesConverter {
    /**
     * One factory serves every function that fromResponse hands out, and each apply asks it for a
     * converter to MultipleTransferPackages.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * The request is returned as given, with no field read or changed.
     */
    public static ListTransferPackagesRequest interceptRequest(ListTransferPackagesRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ListTransferPackagesRequest request) {
        // Both checks run before any URL is built, so a null request, or an id that is null, empty
        // or only whitespace, throws and no call is prepared.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getId(), "id must not be blank");

        // The id is encoded as a single path segment, so for id J the path is
        // /20171001/transferJobs/J/transferPackages and a '/' inside an id cannot add a segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJobs")
                .path(HttpUtils.encodePathSegment(request.getId()))
                .path("transferPackages");
        // Each filter is added only when set, so with both null the URL has no query string; the
        // state is sent as its wire string from getValue, not as the constant name.
        if (request.getLifecycleState() != null) {
            target = target.queryParam("lifecycleState", HttpUtils.attemptEncodeQueryParam(request.getLifecycleState().getValue()));
        }
        if (request.getDisplayName() != null) {
            target = target.queryParam("displayName", HttpUtils.attemptEncodeQueryParam(request.getDisplayName()));
        }

        // Only the Accept header is set here; this operation sends no if-match or request-id
        // header.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, ListTransferPackagesResponse> fromResponse() {
        return new Function<Response, ListTransferPackagesResponse>() {
            @Override
            public ListTransferPackagesResponse apply(Response rawResponse) {
                Function<Response, WithHeaders<MultipleTransferPackages>> responseFn = RESPONSE_CONVERSION_FACTORY.create(MultipleTransferPackages.class);
                WithHeaders<MultipleTransferPackages> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                ListTransferPackagesResponse.Builder builder = ListTransferPackagesResponse.builder();
                builder.multipleTransferPackages(response.getItem());
                // Only the first opc-request-id value is kept, and if the header is missing the
                // response's opcRequestId stays unset.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
