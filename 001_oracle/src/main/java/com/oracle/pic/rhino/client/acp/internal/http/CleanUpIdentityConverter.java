/*
 * Builds the request for cleaning up identity data on one appliance export job and converts the
 * service's reply into a CleanUpIdentityResponse. fromRequest needs only a non-blank job id, which
 * it encodes into the path under the fixed API version, followed by the action name. fromResponse
 * hands back a function that decodes the body as a CleanUpIdentityResult and carries over the
 * opc-request-id header when one exists. The logger and the conversion factory are static and
 * shared across every call.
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
import com.oracle.pic.rhino.client.acp.model.CleanUpIdentityResult;
import com.oracle.pic.rhino.client.acp.requests.CleanUpIdentityRequest;
import com.oracle.pic.rhino.client.acp.responses.CleanUpIdentityResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanUpIdentityConverter {
    private static final Logger LOG = LoggerFactory.getLogger(CleanUpIdentityConverter.class);

    /**
     * Shared by every transformer this class returns; each apply derives a CleanUpIdentityResult
     * converter from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * No interception happens: the same request reference is returned.
     */
    public static CleanUpIdentityRequest interceptRequest(CleanUpIdentityRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, CleanUpIdentityRequest request) {

        // The job id is the only field checked. A null id throws NullPointerException, while "" or
        // "  " throws IllegalArgumentException.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getApplianceExportJobId(), "applianceExportJobId must not be blank");

        WrappedWebTarget target = client.getBaseTarget();
        target = target.path("/20171001");
        target = target.path("applianceExportJobs");
        // The id is encoded as one segment, so the full path reads
        // /20171001/applianceExportJobs/{id}/cleanUpIdentity.
        target =
                target.path(
                        HttpUtils.encodePathSegment(
                                request.getApplianceExportJobId()
                        )
                );

        target = target.path("cleanUpIdentity");

        // Sets Accept to JSON and returns the builder without invoking it.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, CleanUpIdentityResponse>
    fromResponse() {
        Function<Response, CleanUpIdentityResponse>
                transformer = new Function<Response, CleanUpIdentityResponse>() {
            @Override
            public CleanUpIdentityResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for CleanUpIdentityResponse");
                Function<Response, WithHeaders<CleanUpIdentityResult>>
                        responseFn = RESPONSE_CONVERSION_FACTORY.create(CleanUpIdentityResult.class);
                WithHeaders<CleanUpIdentityResult> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();
                CleanUpIdentityResponse.Builder builder = CleanUpIdentityResponse.builder();
                // The decoded result is stored as cleanUpIdentityResult on the builder.
                builder.cleanUpIdentityResult(response.getItem());


                {
                    // Only the first opc-request-id value is used, e.g. ["r1","r2"] yields "r1";
                    // with no header the field is left unset.
                    Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                    if (opcRequestIdHeader.isPresent()) {
                        builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                    }
                }

                CleanUpIdentityResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
