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
import com.oracle.pic.kiev.api.requests.SubmitDropSequenceRequest;
import com.oracle.pic.kiev.api.responses.SubmitDropSequenceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converters between request/response objects and the underlying JAX-RS request/response.
 */
public class SubmitDropSequenceConverter {
    private static final Logger LOG = LoggerFactory.getLogger(SubmitDropSequenceConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Create a {@link SubmitDropSequenceRequest} with the given request instance. This method
     * allows the caller to perform any additional augmentation to the request, such as
     * injecting a custom invocation builder transform.
     *
     * @param request the original request
     * @return the (possibly) fixed request to use
     */
    public static SubmitDropSequenceRequest interceptRequest(SubmitDropSequenceRequest request) {
        // Passes the request through untouched. This is where a caller can change it before
        // sending.
        return request;
    }
    /**
     * Create an invocation builder for the given {@link SubmitDropSequenceRequest}, using the
     * given client.
     *
     * @param client the rest client to use
     * @param request the request to create an invocation builder for
     * @return invocation builder instance
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, SubmitDropSequenceRequest request) {
        // Validation comes first. A null request, or a null or blank compartmentId, storeName or
        // sequence, throws before any target is built.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        Validate.notBlank(request.getSequence(), "sequence must not be blank");

        // Every caller value goes through segment encoding, so reserved characters such as a slash
        // stay inside one segment. The result is
        // /20180901/{compartmentId}/dataStores/{storeName}/sequences/{sequence}; the segment order
        // follows the call order.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/")
                .path("20180901")
                .path(HttpUtils.encodePathSegment(request.getCompartmentId()))
                .path("dataStores")
                .path(HttpUtils.encodePathSegment(request.getStoreName()))
                .path("sequences")
                .path(HttpUtils.encodePathSegment(request.getSequence()));

        // invocation builder
        WrappedInvocationBuilder ib = target.request();

        // Accept, underlying REST Client should expect the response to be of this type, and
        // throw if no converter can convert the payload
        ib.accept("application/json");

        return ib;
    }

    /**
     * Create a function to convert a {@link Response} into a {@link SubmitDropSequenceResponse}.
     * This method allows the caller to perform any additional augmentation to the conversion
     * task, such as injecting a custom transform.
     *
     * @return the conversion function
     */
    public static Function<Response, SubmitDropSequenceResponse> fromResponse() {
        // Only static fields are captured, so the returned function can be reused across
        // responses.
        Function<Response, SubmitDropSequenceResponse> transformer = new Function<Response, SubmitDropSequenceResponse>() {
            @Override
            public SubmitDropSequenceResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for SubmitDropSequenceResponse");
                // The payload is parsed as a KievJobStatus, and the response headers are carried
                // with it.
                Function<Response, WithHeaders<KievJobStatus>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(KievJobStatus.class);
                final WithHeaders<KievJobStatus> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();

                SubmitDropSequenceResponse.Builder builder = SubmitDropSequenceResponse.builder();
                builder.kievJobStatus(response.getItem());
                // opc-request-id may be missing, and then opcRequestId is left unset. If several
                // values arrive, only the first is used.
                Optional<List<String>> opcRequestIdHeader =
                        HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(
                            HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                SubmitDropSequenceResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };

        return transformer;
    }
}
