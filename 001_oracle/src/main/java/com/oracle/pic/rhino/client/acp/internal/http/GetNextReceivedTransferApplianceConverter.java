/*
 * Prepares the call and decodes the reply for asking the service for the next received transfer
 * appliance. The request supplies nothing to the path, so fromRequest only null-checks it and
 * always targets <base>/20171001/transferAppliance/nextReceived with a JSON Accept header.
 * interceptRequest returns its argument as is. The function from fromResponse turns the reply into
 * a response holding the TransferAppliance model plus the opc-request-id and eTag values.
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
import com.oracle.pic.rhino.client.acp.model.TransferAppliance;
import com.oracle.pic.rhino.client.acp.requests.GetNextReceivedTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.responses.GetNextReceivedTransferApplianceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetNextReceivedTransferApplianceConverter {

    private static final Logger LOG = LoggerFactory.getLogger(GetNextReceivedTransferApplianceConverter.class);

    /**
     * Passes the request through unchanged before fromRequest uses it.
     */
    public static GetNextReceivedTransferApplianceRequest interceptRequest(
            GetNextReceivedTransferApplianceRequest request) {
        return request;
    }

    /**
     * One factory shared by every transformation this class produces.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    public static WrappedInvocationBuilder fromRequest(RestClient client,
            GetNextReceivedTransferApplianceRequest request) {
        // Only the null check applies, raising NullPointerException for a null request. With no
        // identifiers in the path, every call produces the same URL.
        Validate.notNull(request, "request instance is required");

        WrappedWebTarget target = client.getBaseTarget().path("/20171001");

        target = target.path("transferAppliance");
        target = target.path("nextReceived");

        // The builder carries only the Accept header, and the caller chooses the method and sends
        // it.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        return ib;
    }


    /**
     * Each call returns a new transformer whose apply body runs once per raw response.
     */
    public static Function<Response, GetNextReceivedTransferApplianceResponse> fromResponse() {
        final Function<Response, GetNextReceivedTransferApplianceResponse> transformer =
                new Function<Response, GetNextReceivedTransferApplianceResponse>() {
                    @Override
                    public GetNextReceivedTransferApplianceResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "GetNextReceivedTransferApplianceResponse");
                        // A converter is created per response to deserialize the body as
                        // TransferAppliance while keeping its headers.
                        final Function<Response, WithHeaders<TransferAppliance>>
                                responseFn = RESPONSE_CONVERSION_FACTORY
                                .create(TransferAppliance.class);
                        WithHeaders<TransferAppliance> response =
                                responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();
                        GetNextReceivedTransferApplianceResponse.Builder builder
                                = GetNextReceivedTransferApplianceResponse.builder();
                        builder.transferAppliance(response.getItem());

                        // If the header is missing, opcRequestId stays unset. If it has several
                        // values, only the first is used.
                        Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                        if(opcRequestIdHeader.isPresent()) {
                            builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                    opcRequestIdHeader.get().get(0), String.class));
                        }

                        // eTag is handled like opc-request-id, so for a header with values [x, y]
                        // the response gets eTag x.
                        Optional<List<String>> eTagHeader = HeaderUtils.get(headers, "eTag");
                        if(eTagHeader.isPresent()) {
                            builder.eTag(HeaderUtils.toValue("eTag",
                                    eTagHeader.get().get(0), String.class));
                        }


                        GetNextReceivedTransferApplianceResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };

        return transformer;

    }

}
