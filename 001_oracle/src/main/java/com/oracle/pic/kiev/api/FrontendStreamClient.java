/*
 * Sends get, batch-get and scan requests through the inherited REST client and builds results by
 * reading the JSON body token by token from the response stream. Each public method runs the same
 * fixed sequence: let the converter intercept the request, build the invocation from it, post the
 * request body, check the response status, then pass the body to parseJson with a parser method
 * reference. The status check runs before parseJson, so only a response that passed it is read as
 * a result. parseJson uses one shared static JsonFactory and wraps any parse failure in a
 * BmcException.
 */
package com.oracle.pic.kiev.api;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.internal.ResponseHelper;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.model.BmcException;
import com.oracle.pic.kiev.BucketScanResult;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.api.internal.http.BatchGetUniqueValueConverter;
import com.oracle.pic.kiev.api.internal.http.GetValueConverter;
import com.oracle.pic.kiev.api.internal.http.NonUniqueGetValuesConverter;
import com.oracle.pic.kiev.api.internal.http.PrefixScanValues20190208Converter;
import com.oracle.pic.kiev.api.internal.http.ScanValues20190208Converter;
import com.oracle.pic.kiev.api.requests.BatchGetUniqueValueRequest;
import com.oracle.pic.kiev.api.requests.GetValueRequest;
import com.oracle.pic.kiev.api.requests.NonUniqueGetValuesRequest;
import com.oracle.pic.kiev.api.requests.PrefixScanValues20190208Request;
import com.oracle.pic.kiev.api.requests.ScanValues20190208Request;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client that parses the JSON of get and scan responses directly from the response stream.
 */
public class FrontendStreamClient extends FrontendClient {
    private static final Logger LOG = LoggerFactory.getLogger(FrontendStreamClient.class);
    /**
     * Taken from the SDK's shared object mapper, so parsing uses that mapper's factory settings. A
     * Jackson JsonFactory can be shared across threads once it is configured, so this one static
     * instance serves every call.
     */
    private static final JsonFactory FACTORY = RestClientFactory.getObjectMapper().getFactory();

    public FrontendStreamClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                ClientConfiguration configuration,
                                ClientConfigurator clientConfigurator,
                                RequestSignerFactory defaultRequestSignerFactory) {
        super(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory);
    }

    /**
     * Returns a BucketScanResult rather than a list of rows, because it is read with the same
     * scan-result parser that the two scan methods use.
     */
    public BucketScanResult batchGetUniqueValueStream(BatchGetUniqueValueRequest request) {
        LOG.trace("Called batchGetUniqueValueStream");
        // The request returned by interceptRequest replaces the argument, so the invocation
        // builder and the posted body below both come from the intercepted request.
        request = BatchGetUniqueValueConverter.interceptRequest(request);
        WrappedInvocationBuilder invocationBuilder = BatchGetUniqueValueConverter.fromRequest(getClient(), request);
        Response response = getClient().post(invocationBuilder, request.getBatchGetRequest(), request);
        ResponseHelper.throwIfNotSuccessful(response);
        return parseJson(response, ScanResult20190208Parser::fromJson);
    }

    /**
     * Returns the rows of a unique get as a list read by GetResultParser. nonUniqueGetValuesStream
     * uses the same parser, so it expects the same response shape.
     */
    public List<ColumnValueSet> getValueStream(GetValueRequest request) {
        LOG.trace("Called getValueStream");
        request = GetValueConverter.interceptRequest(request);
        WrappedInvocationBuilder invocationBuilder = GetValueConverter.fromRequest(getClient(), request);
        Response response = getClient().post(invocationBuilder, request.getGetRequest(), request);
        ResponseHelper.throwIfNotSuccessful(response);
        return parseJson(response, GetResultParser::fromJson);
    }

    public List<ColumnValueSet> nonUniqueGetValuesStream(NonUniqueGetValuesRequest request) {
        LOG.trace("Called nonUniqueGetValuesStream");
        request = NonUniqueGetValuesConverter.interceptRequest(request);
        WrappedInvocationBuilder invocationBuilder = NonUniqueGetValuesConverter.fromRequest(getClient(), request);
        Response response = getClient().post(invocationBuilder, request.getNonUniqueIndexGetRequest(), request);
        ResponseHelper.throwIfNotSuccessful(response);
        return parseJson(response, GetResultParser::fromJson);
    }

    public BucketScanResult prefixScanValuesStream(PrefixScanValues20190208Request request) {
        LOG.trace("Called prefixScanValuesStream");
        request = PrefixScanValues20190208Converter.interceptRequest(request);
        WrappedInvocationBuilder invocationBuilder = PrefixScanValues20190208Converter.fromRequest(getClient(), request);
        Response response = getClient().post(invocationBuilder, request.getPrefixScanRequest(), request);
        ResponseHelper.throwIfNotSuccessful(response);
        return parseJson(response, ScanResult20190208Parser::fromJson);
    }

    public BucketScanResult scanValuesStream(ScanValues20190208Request request) {
        LOG.trace("Called scanValuesStream");
        request = ScanValues20190208Converter.interceptRequest(request);
        WrappedInvocationBuilder invocationBuilder = ScanValues20190208Converter.fromRequest(getClient(), request);
        Response response = getClient().post(invocationBuilder, request.getScanRequest(), request);
        ResponseHelper.throwIfNotSuccessful(response);
        return parseJson(response, ScanResult20190208Parser::fromJson);
    }

    /**
     * Needed because the parser methods throw the checked IOException, which
     * java.util.function.Function cannot declare.
     */
    @FunctionalInterface
    private interface ParseFunction<T> {
        T parse(JsonParser parser) throws IOException;
    }

    /**
     * Opens the entity as a stream with a JsonParser over it and runs the given parse function.
     * Try-with-resources closes both whether parsing succeeds or fails. Any exception, including
     * the IllegalStateException raised by the JsonParsingUtils checks, becomes a BmcException that
     * carries the HTTP status and the original cause.
     */
    private static <T> T parseJson(Response response, ParseFunction<T> parseFunction) {
        try (InputStream is = response.readEntity(InputStream.class);
             JsonParser json = FACTORY.createParser(is)) {
            return parseFunction.parse(json);
        } catch (Exception e) {
            // JAX-RS returns null when the response has no opc-request-id header, so the exception
            // may carry a null request id.
            String requestId = response.getHeaderString("opc-request-id");
            throw new BmcException(response.getStatus(), "Unknown", "Unexpected exception parsing error response",
                    requestId, e);
        }
    }
}
