/*
 * Maps an add-download-user-public-key call onto the REST layer for a single appliance export job
 * and maps the reply back. fromRequest validates the job id and the ExportUserPublicKey payload,
 * then appends the fixed version, the collection name, the encoded id and the action name to the
 * client's base target. fromResponse yields a function that decodes the body as an
 * ExportUserPublicKey and adds the request id header to a built response. Shared state is limited
 * to a static logger and a static conversion factory.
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
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.acp.model.ExportUserPublicKey;
import com.oracle.pic.rhino.client.acp.requests.AddDownLoadUserPublicKeyRequest;
import com.oracle.pic.rhino.client.acp.responses.AddDownLoadUserPublicKeyResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddDownLoadUserPublicKeyConverter {
    private static final Logger LOG = LoggerFactory.getLogger(AddDownLoadUserPublicKeyConverter.class);

    /**
     * Static and shared by all functions fromResponse returns; it is never reassigned.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * An identity step: the argument is returned with no validation or copying.
     */
    public static AddDownLoadUserPublicKeyRequest interceptRequest(AddDownLoadUserPublicKeyRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, AddDownLoadUserPublicKeyRequest request) {

        // Validation fails fast. A missing request or key throws NullPointerException, and a blank
        // job id throws IllegalArgumentException (NullPointerException if null), before the base
        // target is touched.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getApplianceExportJobId(), "applianceExportJobId must not be blank");
        Validate.notNull(request.getExportUserPublicKey(), "exportUserPublicKey is required");

        WrappedWebTarget target = client.getBaseTarget();
        target = target.path("/20171001");
        target = target.path("applianceExportJobs");
        // Encoding keeps the id as one path segment, so the target ends as
        // /20171001/applianceExportJobs/{id}/addDownLoadUserPublicKey.
        target =
                target.path(
                        HttpUtils.encodePathSegment(
                                request.getApplianceExportJobId()
                        )
                );

        target = target.path("addDownLoadUserPublicKey");

        // The builder only declares that JSON is accepted; sending it is left to the caller.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, AddDownLoadUserPublicKeyResponse>
    fromResponse() {
        Function<Response, AddDownLoadUserPublicKeyResponse>
                transformer = new Function<Response, AddDownLoadUserPublicKeyResponse>() {
            @Override
            public AddDownLoadUserPublicKeyResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for AddDownLoadUserPublicKeyResponse");
                Function<Response, WithHeaders<ExportUserPublicKey>>
                        responseFn = RESPONSE_CONVERSION_FACTORY.create(ExportUserPublicKey.class);
                WithHeaders<ExportUserPublicKey> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();
                AddDownLoadUserPublicKeyResponse.Builder builder = AddDownLoadUserPublicKeyResponse.builder();
                // The decoded body becomes the response's exportUserPublicKey, whatever value the
                // converter produced.
                builder.exportUserPublicKey(response.getItem());


                {
                    // Reads opc-request-id and copies only the first of its values. If the header
                    // is missing the builder field stays unset rather than failing.
                    Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                    if (opcRequestIdHeader.isPresent()) {
                        builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                    }
                }

                AddDownLoadUserPublicKeyResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
