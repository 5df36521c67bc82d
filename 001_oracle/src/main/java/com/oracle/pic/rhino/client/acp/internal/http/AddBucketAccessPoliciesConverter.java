/*
 * Turns an add-bucket-access-policies request into an invocation builder for one appliance export
 * job, and turns the raw HTTP response back into a typed response object. fromRequest checks the
 * required fields and builds the path segment by segment from the client's base target.
 * fromResponse returns a reusable function that decodes the body as an ExportUserPublicKey and
 * copies the opc-request-id header. The class keeps no per-call state; its only fields are a
 * shared logger and one conversion factory used by every returned function.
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
import com.oracle.pic.rhino.client.acp.requests.AddBucketAccessPoliciesRequest;
import com.oracle.pic.rhino.client.acp.responses.AddBucketAccessPoliciesResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddBucketAccessPoliciesConverter {
    private static final Logger LOG = LoggerFactory.getLogger(AddBucketAccessPoliciesConverter.class);

    /**
     * One factory serves the whole class; each apply call asks it for a new ExportUserPublicKey
     * conversion function.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Returns the very object it receives, unchecked and unchanged, so the caller's request passes
     * through as is.
     */
    public static AddBucketAccessPoliciesRequest interceptRequest(AddBucketAccessPoliciesRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, AddBucketAccessPoliciesRequest request) {

        // A null request or null details object throws NullPointerException. A null id also throws
        // NullPointerException, and an empty or whitespace-only id throws
        // IllegalArgumentException. All of this happens before any path is built.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getApplianceExportJobId(), "applianceExportJobId must not be blank");
        Validate.notNull(request.getExportUserDetails(), "exportUserDetails is required");

        WrappedWebTarget target = client.getBaseTarget();
        target = target.path("/20171001");
        target = target.path("applianceExportJobs");
        // The job id goes through encodePathSegment so it is added as a single segment, giving
        // /20171001/applianceExportJobs/{id}/addBucketAccessPolicies.
        target =
                target.path(
                        HttpUtils.encodePathSegment(
                                request.getApplianceExportJobId()
                        )
                );

        target = target.path("addBucketAccessPolicies");

        // Only the Accept header is set here; the builder goes back to the caller unsent.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, AddBucketAccessPoliciesResponse>
    fromResponse() {
        Function<Response, AddBucketAccessPoliciesResponse>
                transformer = new Function<Response, AddBucketAccessPoliciesResponse>() {
            @Override
            public AddBucketAccessPoliciesResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for AddBucketAccessPoliciesResponse");
                Function<Response, WithHeaders<ExportUserPublicKey>>
                        responseFn = RESPONSE_CONVERSION_FACTORY.create(ExportUserPublicKey.class);
                WithHeaders<ExportUserPublicKey> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();
                AddBucketAccessPoliciesResponse.Builder builder = AddBucketAccessPoliciesResponse.builder();
                builder.exportUserPublicKey(response.getItem());


                {
                    // When the header is present only its first value is kept, so values "a" and
                    // "b" give opcRequestId "a"; when absent, opcRequestId is never set on the
                    // builder.
                    Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                    if (opcRequestIdHeader.isPresent()) {
                        builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                    }
                }

                AddBucketAccessPoliciesResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
