/*
 * Builds the HTTP call that reads the status of one job in a data store and converts the reply
 * into a typed response. fromRequest requires compartmentId, storeName and jobId and uses the
 * 20180901 path layout, where the compartment comes directly after the version and the store sits
 * under dataStores. The function from fromResponse parses the body into KievJobStatus and copies
 * the opc-request-id header; interceptRequest returns its argument unchanged.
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
import com.oracle.pic.kiev.api.model.KievJobStatus;
import com.oracle.pic.kiev.api.requests.GetJobStatusRequest;
import com.oracle.pic.kiev.api.responses.GetJobStatusResponse;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetJobStatusConverter {
    private static final Logger LOG = LoggerFactory.getLogger(GetJobStatusConverter.class);
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static GetJobStatusRequest interceptRequest(GetJobStatusRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                       GetJobStatusRequest request) {
        // All three identifiers must be non-blank; a null request throws NullPointerException
        // before any getter is reached.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        Validate.notBlank(request.getJobId(), "jobId must not be blank");

        // For compartmentId "c1", storeName "s1" and jobId "j1" the segments are 20180901, c1,
        // dataStores, s1, jobs, j1, an order that differs from the 20170601 calls, which put
        // dataStore before the compartment.
        WrappedWebTarget target = client.getBaseTarget().path("/").path("20180901").path(HttpUtils.encodePathSegment(request.getCompartmentId())).path("dataStores").path(HttpUtils.encodePathSegment(request.getStoreName())).path("jobs").path(HttpUtils.encodePathSegment(request.getJobId()));

        WrappedInvocationBuilder ib = target.request();
        // Only Accept is set; no query parameters or body are added for this call.
        ib.accept(MediaType.APPLICATION_JSON);

        return ib;
    }

    public static Function<Response, GetJobStatusResponse> fromResponse() {
        Function<Response, GetJobStatusResponse> transformer = new Function<Response, GetJobStatusResponse>() {
            @Override
            public GetJobStatusResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for GetJobStatusResponse");
                // Typed to KievJobStatus, so the JSON body is deserialized into that model on each
                // apply.
                final Function<Response, WithHeaders<KievJobStatus>> responseFn = RESPONSE_CONVERSION_FACTORY.create(KievJobStatus.class);

                final WithHeaders<KievJobStatus> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                GetJobStatusResponse.Builder builder = GetJobStatusResponse.builder();

                builder.kievJobStatus(response.getItem());
                {
                    Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                    // If the header is absent the field stays unset; otherwise its first value is
                    // stored as a String.
                    if (opcRequestIdHeader.isPresent()) {
                        builder.opcRequestId(
                                HeaderUtils.toValue(
                                        "opc-request-id",
                                        opcRequestIdHeader.get().get(0),
                                        String.class));
                    }
                }
                GetJobStatusResponse responseWrapper = builder.build();


                return responseWrapper;
            }
        };
        return transformer;
    }
}
