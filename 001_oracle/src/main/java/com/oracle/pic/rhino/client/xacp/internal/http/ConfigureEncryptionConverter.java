/*
 * Builds the HTTP call for the appliance configure-encryption operation and turns its reply into a
 * response object. A caller passes the request through interceptRequest, then fromRequest, to get
 * an invocation builder aimed at the versioned appliance path with a JSON accept type and the
 * optional xa-serial-id and xa-auth headers. Later it applies the function from fromResponse to
 * the raw JAX-RS Response. The two sides share only the class-wide logger and conversion factory.
 * The builder sets no HTTP method or body, so whoever sends it chooses those.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.xacp.requests.ConfigureEncryptionRequest;
import com.oracle.pic.rhino.client.xacp.responses.ConfigureEncryptionResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureEncryptionConverter {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigureEncryptionConverter.class);

    /**
     * One factory instance serves every conversion made by this class; each run of the returned
     * function asks it for a fresh conversion function.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns its argument as is, so passing a request through here before fromRequest changes
     * nothing that is sent.
     */
    public static ConfigureEncryptionRequest interceptRequest(ConfigureEncryptionRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, ConfigureEncryptionRequest request) {
        // A null request fails here with Validate's NullPointerException, before the client's base
        // target is read.
        Validate.notNull(request, "request instance is required");
        WrappedWebTarget target = client.getBaseTarget();
        // Segments are appended in order, so the final path is the client's base followed by
        // 20180301/appliance/configureEncryption.
        target = target.path("/20180301");

        target = target.path("appliance").path("configureEncryption");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Each header is added only when its value is non-null; a missing value leaves the header
        // out rather than sending it empty.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, ConfigureEncryptionResponse> fromResponse() {
        final Function<Response, ConfigureEncryptionResponse> transformer =
                new Function<Response, ConfigureEncryptionResponse>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public ConfigureEncryptionResponse apply(Response rawResponse) {
                        // No body item is mapped: the conversion is created without an item type,
                        // and nothing is set on the builder, so the result holds only its
                        // defaults.
                        LOG.trace(
                                "Transform function invoked for ConfigureEncryptionResponse");
                        Function<Response, WithHeaders<Void>>
                                responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create();
                        WithHeaders<Void> response = responseFn.apply(rawResponse);
                        response.getHeaders();

                        ConfigureEncryptionResponse.Builder builder =
                                ConfigureEncryptionResponse
                                        .builder();

                        ConfigureEncryptionResponse
                                responseWrapper =
                                builder
                                        .build();

                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
