/*
 * Prepares the call and decodes the reply for fetching the next received transfer package.
 * fromRequest null-checks the request and always targets
 * <base>/20171001/transferPackage/nextReceived with a JSON Accept header, since nothing in the
 * request shapes the URL. interceptRequest returns its argument unchanged. The function from
 * fromResponse maps the reply to a response holding the TransferPackage model plus the
 * opc-request-id and eTag values.
 */
package com.oracle.pic.rhino.client.acp.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.acp.model.TransferPackage;
import com.oracle.pic.rhino.client.acp.requests.GetTransferPackageRequest;
import com.oracle.pic.rhino.client.acp.responses.GetTransferPackageResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetTransferPackageConverter {

    private static final Logger LOG = LoggerFactory.getLogger(GetTransferPackageConverter.class);

    /**
     * Returns the caller's request as is.
     */
    public static GetTransferPackageRequest interceptRequest(GetTransferPackageRequest request) {
        return request;
    }

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    public static WrappedInvocationBuilder fromRequest(RestClient client,
            GetTransferPackageRequest request) {
        // Only a null request is rejected, with NullPointerException. No field is read, so the URL
        // never varies between calls.
        Validate.notNull(request, "request instance is required");

        WrappedWebTarget target = client.getBaseTarget().path("/20171001");

        target = target.path("transferPackage");
        target = target.path("nextReceived");

        // The caller gets a builder with just the Accept header and picks the method when invoking
        // it.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        return ib;
    }


    /**
     * Each call creates a new transformer, and its apply body runs once per raw response.
     */
    public static Function<Response, GetTransferPackageResponse> fromResponse() {
        final Function<Response, GetTransferPackageResponse> transformer =
                new Function<Response, GetTransferPackageResponse>() {
                    @Override
                    public GetTransferPackageResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "GetTransferPackageResponse");
                        // Per response, a converter deserializes the body as TransferPackage and
                        // keeps the headers for the lookups below.
                        final Function<Response, WithHeaders<TransferPackage>>
                                responseFn = RESPONSE_CONVERSION_FACTORY
                                .create(TransferPackage.class);
                        WithHeaders<TransferPackage> response =
                                responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();
                        GetTransferPackageResponse.Builder builder
                                = GetTransferPackageResponse.builder();
                        builder.transferPackage(response.getItem());

                        // If opc-request-id is absent, the field stays unset. With values [a, b],
                        // opcRequestId becomes a.
                        Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                        if(opcRequestIdHeader.isPresent()) {
                            builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                    opcRequestIdHeader.get().get(0), String.class));
                        }

                        // eTag is read the same way, taking only its first value when present.
                        Optional<List<String>> eTagHeader = HeaderUtils.get(headers, "eTag");
                        if(eTagHeader.isPresent()) {
                            builder.eTag(HeaderUtils.toValue("eTag",
                                    eTagHeader.get().get(0), String.class));
                        }


                        GetTransferPackageResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };

        return transformer;

    }

}
