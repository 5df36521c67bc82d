/*
 * Wraps a JAX-RS Client and a base endpoint URI in protected helpers that issue GET, POST, PATCH,
 * PUT, DELETE and HEAD requests through a caller-built Invocation.Builder. Every request helper
 * follows the same path. It hands a lambda to the RetryHelper; the lambda calls prepareBuilder,
 * sends the request and passes the Response to a static parser. The parser yields the entity, the
 * entity with headers, a Page of results, or headers only. A transport failure arrives as a
 * ProcessingException, which is first offered to throwIfTimeout together with baseTarget and
 * otherwise rethrown. Construction either derives the client, endpoint and retry policy from an
 * OracleHttpClientConfig or accepts them directly.
 */
package com.oracle.pic.commons.client;

import static com.oracle.pic.commons.client.exceptions.RestClientException.readEntityOrThrow;
import static com.oracle.pic.commons.client.exceptions.RestClientException.throwIfNotSuccessful;
import static com.oracle.pic.commons.client.exceptions.RestClientTimeoutException.throwIfTimeout;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.oracle.pic.commons.client.exceptions.RestClientException;
import com.oracle.pic.commons.client.http.OracleHttpClientBuilder;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.commons.client.retry.RetryConfig;
import com.oracle.pic.commons.client.retry.RetryHelper;
import com.oracle.pic.commons.client.retry.RetryHelperImpl;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import lombok.NonNull;

import org.glassfish.jersey.media.multipart.Boundary;

/**
 * Request helpers take an Invocation.Builder built by the caller and capture it in the retry
 * lambda, so the same builder object is prepared and sent again on every run of that lambda.
 */
public class RestClient extends BaseRestClient {

    /**
     * Response header read by parsePagedResponse for the next-page token; when the header is
     * absent the Page gets Optional.empty() in its place.
     */
    static final String PAGINATION_RESPONSE_HEADER_NEXT_PAGE = "opc-next-page";
    /**
     * Response header read by parsePagedResponse for the previous-page token, with the same
     * empty-when-absent rule as the next-page header.
     */
    static final String PAGINATION_RESPONSE_HEADER_PREVIOUS_PAGE = "opc-previous-page";
    /**
     * The list helpers compare against this case-insensitively, so a method of "get" or "Get" also
     * takes the bodiless ib.get() path.
     */
    public static final String GET = "GET";

    /**
     * Retry policy used by every request helper; all constructors end in the three-argument one
     * that assigns it, so it is set exactly once.
     */
    private final RetryHelper rh;

    /**
     * The builder's constructor is package-private, so code outside this package can obtain one
     * only through this method.
     */
    public static RestClientBuilder builder() {
        return new RestClientBuilder();
    }

    public static class RestClientBuilder {

        /**
         * Stays null until config(...) is called; build() passes it straight to the constructor,
         * which dereferences it, so building without a config fails with an exception.
         */
        private OracleHttpClientConfig config;

        RestClientBuilder() {
        }

        /**
         * Returns the same builder so calls can be chained; a second call replaces the earlier
         * config.
         */
        public RestClientBuilder config(OracleHttpClientConfig config) {
            this.config = config;
            return this;
        }

        /**
         * Each call runs the config constructor again, so each built RestClient gets its own call
         * to buildHttpClient and its own RetryHelperImpl.
         */
        public RestClient build() {
            return new RestClient(config);
        }

        @Override
        public String toString() {
            return "RestClient.RestClientBuilder(config=" + config + ")";
        }
    }

    /**
     * Creates a client using the default configuration for the given endpoint.
     *
     * @param endpoint REST API endpoint
     */
    protected RestClient(@NonNull String endpoint) {
        // A null endpoint is rejected with a NullPointerException by Lombok's @NonNull check.
        // Otherwise the string must be a valid URI, because the config constructor passes it to
        // URI.create, which throws IllegalArgumentException for a malformed value.
        this(OracleHttpClientConfig.defaultConfig(endpoint));
    }

    protected RestClient(OracleHttpClientConfig config) {
        // The client, the endpoint URI and the retry helper all come from this one config. A
        // config whose retry settings are null falls back to the default through getRetryConfig.
        this(OracleHttpClientBuilder.buildHttpClient(config), URI.create(config.getEndpoint()),
                new RetryHelperImpl(getRetryConfig(config)));
    }

    /**
     * Use this constructor when you want to customize the client or have changed configuration for a WebTarget
     *
     * @param client   JAX-RS client
     * @param endpoint URI pointing to the REST API
     */
    protected RestClient(@NonNull Client client, @NonNull URI endpoint) {
        // No OracleHttpClientConfig is available here, so the retry policy is a RetryConfig built
        // with only the builder's defaults.
        this(client, endpoint, new RetryHelperImpl(RetryConfig.builder().build()));
    }

    /**
     * Use this constructor when you want to customize the client or have changed configuration for a WebTarget and
     * have a custom retryHelper
     *
     * @param client      JAX-RS client
     * @param endpoint    URI pointing to the REST API
     * @param retryHelper custom {@link RetryHelper}
     */
    protected RestClient(@NonNull Client client, @NonNull URI endpoint, @NonNull RetryHelper retryHelper) {
        // Lombok's @NonNull checks reject a null client, endpoint or retry helper with a
        // NullPointerException. Every other constructor reaches this one, so rh is never null
        // afterwards.
        super(client, endpoint);
        rh = retryHelper;
    }


    /**
     * Null-safe read of the retry settings. A config without a RetryConfig gets one built from the
     * builder's defaults, which is the same default the Client/URI constructor uses.
     */
    private static RetryConfig getRetryConfig(OracleHttpClientConfig config) {
        if (config.getRetryConfig() == null) {
            return RetryConfig.builder().build();
        }
        return config.getRetryConfig();
    }


    /**
     * The entity is read through readEntityOrThrow before the headers are touched, so any
     * exception from that call propagates before a WithHeaders is built.
     */
    static <T> WithHeaders<T> parseResponseWithHeaders(Response response, Class<T> responseClass) {
        // Return a WithHeaders object containing the deserialized response object and response headers.
        return new WithHeaders<>(readEntityOrThrow(response, responseClass), response.getStringHeaders());
    }

    /**
     * GenericType overload for parameterized results such as List<T>, used by listWithHeaders. It
     * takes the same steps as the Class overload.
     */
    static <T> WithHeaders<T> parseResponseWithHeaders(Response response, GenericType<T> responseType) {
        // Return a WithHeaders object containing the deserialized response object and response headers.
        return new WithHeaders<>(readEntityOrThrow(response, responseType), response.getStringHeaders());
    }

    /**
     * Deserializes the body as a list, then looks up both continuation headers; getHeaderString
     * returns null for a missing header, which Optional.ofNullable turns into empty. For example,
     * a response with opc-next-page but no opc-previous-page yields a Page whose next token is
     * present and whose previous token is Optional.empty().
     */
    static <T> Page<T> parsePagedResponse(Response response, GenericType<List<T>> responseType) {
        List<T> list = readEntityOrThrow(response, responseType);
        Optional<String> nextPage =
                Optional.ofNullable(response.getHeaderString(PAGINATION_RESPONSE_HEADER_NEXT_PAGE));
        Optional<String> previousPage =
                Optional.ofNullable(response.getHeaderString(PAGINATION_RESPONSE_HEADER_PREVIOUS_PAGE));
        return new Page<>(list, nextPage, previousPage);
    }

    /**
     * The response object is ignored, only headers are returned.
     *
     * @param response the response object to parse - any payload is ignored
     * @return the parsed response headers as a MultivaluedMap
     */
    static MultivaluedMap<String, String> parseResponseHeadersOnlyOrThrowAndClose(Response response) {
        // The finally block closes the response whether throwIfNotSuccessful throws or the headers
        // are returned, so both paths release it. The header map is obtained before close runs.
        try {
            throwIfNotSuccessful(response);
            return response.getStringHeaders();
        } finally {
            response.close();
        }
    }

    /**
     * The response object is ignored, only throws if status is not successful.
     *
     * @param response the response object to parse - any payload is ignored
     */
    static void throwIfNotSuccessfulAndClose(Response response) {
        try {
            throwIfNotSuccessful(response);
        } finally {
            response.close();
        }
    }

    /**
     * Headers are read after parsePagedResponse has consumed the entity, so the continuation
     * tokens appear both inside the Page and in the full header map.
     */
    static <T> WithHeaders<Page<T>> parsePagedResponseWithHeaders(Response response, GenericType<List<T>> responseType) {
        // Return a WithHeaders object containing the deserialized response object and response headers. The response
        // object is wrapped in a page with continuation token headers.
        Page<T> page = parsePagedResponse(response, responseType);
        return new WithHeaders<>(page, response.getStringHeaders());
    }

    /**
     * The response object is ignored, only headers are returned.
     *
     * @param response the response object to parse - any payload is ignored
     * @return the parsed response headers as a MultivaluedMap
     */
    static MultivaluedMap<String, String> parseResponseOnlyHeaders(Response response) {
        // Takes the same steps as parseResponseHeadersOnlyOrThrowAndClose: a status check, the
        // headers, then a close in finally. Its only caller in this class is head.
        try {
            throwIfNotSuccessful(response);
            return response.getStringHeaders();
        } finally {
            response.close();
        }
    }

    //GET APIs
    protected <T> T get(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) throws RestClientException {
        // prepareBuilder sits inside the lambda rather than before the retry call, so each run of
        // the lambda by the retry helper prepares the builder again before sending.
        return this.rh.retry(() -> {
            prepareBuilder(ib);
                try {
                    Response response = ib.get();
                    return readEntityOrThrow(response, responseClass);
                } catch (ProcessingException ex) {
                    // throwIfTimeout may throw in place of the transport failure, using
                    // baseTarget. If it returns normally, the same ProcessingException is rethrown
                    // to the retry helper.
                    throwIfTimeout(baseTarget, ex);
                    throw ex;
                }}
        );
    }

    /**
     * Same flow as get, but the response goes to parseResponseWithHeaders, so the result also
     * carries the response headers as strings.
     */
    protected <T> WithHeaders<T> getWithHeaders(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass)
            throws RestClientException {
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        Response response = ib.get();
                        return parseResponseWithHeaders(response, responseClass);
                    } catch (ProcessingException ex) {
                        throwIfTimeout(baseTarget, ex);
                        throw ex;
                    }
                }
        );
    }

    /**
     * @param ib           the Invocation.Builder to use
     * @param method       The HTTP method to use (GET, POST, etc.)
     * @param request      request body entity object. Not used for GET requests
     * @param mediaType    for POST requests. Not used for GET requests
     * @param responseType the GenericType natural to the T, for lists
     * @param <T>
     * @return list
     * @throws RestClientException
     */
    protected <T> List<T> list(@NonNull Invocation.Builder ib, @NonNull String method, Object request,
                               String mediaType, @NonNull GenericType<List<T>> responseType)
            throws RestClientException {
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        Response response;
                        // For GET the request and mediaType arguments are never read. Any other
                        // method, such as "POST", builds a body through createRequestBody and
                        // sends it with ib.method. On that path mediaType must be non-null,
                        // because createRequestBody's @NonNull check throws a NullPointerException
                        // otherwise.
                        if (GET.equalsIgnoreCase(method)) {
                            response = ib.get();
                        } else {
                            final Entity<?> requestBody = createRequestBody(request, mediaType);
                            response = ib.method(method, requestBody);
                        }
                        // The GenericType keeps the element type, so the body can be deserialized
                        // into List<T> rather than a raw list.
                        return RestClientException.readEntityOrThrow(response, responseType);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    /**
     * Plain GET listing. Request and mediaType are passed as null, which the GET branch never
     * reads.
     */
    protected <T> List<T> list(@NonNull Invocation.Builder ib, @NonNull GenericType<List<T>> responseType)
            throws RestClientException {
        return list(ib, GET, null, null, responseType);
    }


    /**
     * Same method branching as list, but the parsed list comes back wrapped together with the
     * response headers.
     */
    protected <T> WithHeaders<List<T>> listWithHeaders(@NonNull Invocation.Builder ib, @NonNull String method,
                                                       Object request, String mediaType,
                                                       @NonNull GenericType<List<T>> responseType)
            throws RestClientException {
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        Response response;
                        if (GET.equalsIgnoreCase(method)) {
                            response = ib.get();
                        } else {
                            final Entity<?> requestBody = createRequestBody(request, mediaType);
                            response = ib.method(method, requestBody);
                        }
                        return parseResponseWithHeaders(response, responseType);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    /**
     * GET-only shortcut for the five-argument form, with null request and media type.
     */
    protected <T> WithHeaders<List<T>> listWithHeaders(@NonNull Invocation.Builder ib,
                                                       @NonNull GenericType<List<T>> responseType)
            throws RestClientException {
        return listWithHeaders(ib, GET, null, null, responseType);
    }

    /**
     * @param ib           the Invocation.Builder to use
     * @param method       The HTTP method to use (GET, POST, etc.)
     * @param request      request body entity object. Not used for GET requests
     * @param mediaType    for POST requests. Not used for GET requests
     * @param responseType the GenericType of the requested items (list of anything)
     * @param <T>
     * @return Page<T>
     * @throws RestClientException
     */
    protected <T> Page<T> listPage(@NonNull Invocation.Builder ib, @NonNull String method, Object request,
                                   String mediaType, @NonNull GenericType<List<T>> responseType)
            throws RestClientException {
        // Same branching as list, but parsePagedResponse also captures the opc-next-page and
        // opc-previous-page tokens in the returned Page.
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        Response response;
                        if (GET.equalsIgnoreCase(method)) {
                            response = ib.get();
                        } else {
                            final Entity<?> requestBody = createRequestBody(request, mediaType);
                            response = ib.method(method, requestBody);
                        }
                        return parsePagedResponse(response, responseType);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    /**
     * GET shortcut for listPage; the null request and media type are not read on that path.
     */
    protected <T> Page<T> listPage(@NonNull Invocation.Builder ib, @NonNull GenericType<List<T>> responseType)
            throws RestClientException {
        return listPage(ib, GET, null, null, responseType);
    }


    /**
     * Combines listPage and listWithHeaders: the result holds the Page with its continuation
     * tokens plus the full header map.
     */
    protected <T> WithHeaders<Page<T>> listPageWithHeaders(@NonNull Invocation.Builder ib, @NonNull String method,
                                                           Object request, String mediaType,
                                                           @NonNull GenericType<List<T>> responseType)
            throws RestClientException {

        // The request-building step, including createRequestBody, runs inside the lambda, so each
        // run of the lambda builds a new Entity from the same request object.
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        Response response;
                        if (GET.equalsIgnoreCase(method)) {
                            response = ib.get();
                        } else {
                            final Entity<?> requestBody = createRequestBody(request, mediaType);
                            response = ib.method(method, requestBody);
                        }
                        return parsePagedResponseWithHeaders(response, responseType);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    protected <T> WithHeaders<Page<T>> listPageWithHeaders(@NonNull Invocation.Builder ib,
                                                           @NonNull GenericType<List<T>> responseType) throws RestClientException {
        // GET shortcut for listPageWithHeaders, with null request and media type.
        return listPageWithHeaders(ib, GET, null, null, responseType);
    }

    //POST APIs
    protected <T> T post(@NonNull Invocation.Builder ib, Object request, @NonNull Class<T> responseClass) throws RestClientException {
        // Defaults the media type to application/json, which createRequestBody passes to
        // Entity.entity as it stands.
        return post(ib, request, APPLICATION_JSON, responseClass);
    }

    protected <T> T post(@NonNull Invocation.Builder ib, Object request, @NonNull String mediaType,
                         @NonNull Class<T> responseClass) throws RestClientException {
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        // A null request makes createRequestBody return null, so the POST then
                        // goes out with no body.
                        final Entity<?> requestBody = createRequestBody(request, mediaType);
                        Response response = ib.post(requestBody);
                        return readEntityOrThrow(response, responseClass);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    protected <T> WithHeaders<T> postWithHeaders(@NonNull Invocation.Builder ib, Object request,
                                                 @NonNull Class<T> responseClass) throws RestClientException {
        return postWithHeaders(ib, request, APPLICATION_JSON, responseClass);
    }

    protected <T> WithHeaders<T> postWithHeaders(@NonNull Invocation.Builder ib, Object request, @NonNull String mediaType,
                                                 @NonNull Class<T> responseClass) throws RestClientException {
        // Same as post, except the deserialized entity is returned together with the response
        // headers.
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        final Entity<?> requestBody = createRequestBody(request, mediaType);
                        Response response = ib.post(requestBody);
                        return parseResponseWithHeaders(response, responseClass);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    protected MultivaluedMap<String, String> postWithHeadersOnly(@NonNull Invocation.Builder ib)
            throws RestClientException {
        // The chain ends in the four-argument form with a null request, so no body is sent and the
        // JSON media type is never applied to anything.
        return postWithHeadersOnly(ib, APPLICATION_JSON);
    }

    protected MultivaluedMap<String, String> postWithHeadersOnly(@NonNull Invocation.Builder ib,
                                                                 @NonNull String mediaType) throws RestClientException {
        // Null request, so createRequestBody returns null and only the @NonNull check on mediaType
        // applies.
        return postWithHeadersOnly(ib, null, mediaType);
    }

    protected MultivaluedMap<String, String> postWithHeadersOnly(@NonNull Invocation.Builder ib, Object request)
            throws RestClientException {
        return postWithHeadersOnly(ib, request, APPLICATION_JSON);
    }

    /**
     * Only the headers of a successful response are returned and the body is ignored.
     * parseResponseHeadersOnlyOrThrowAndClose closes the response even when its status check
     * throws.
     */
    protected MultivaluedMap<String, String> postWithHeadersOnly(@NonNull Invocation.Builder ib, Object request,
                                                                 @NonNull String mediaType) throws RestClientException {
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        final Entity<?> requestBody = createRequestBody(request, mediaType);
                        Response response = ib.post(requestBody);
                        return parseResponseHeadersOnlyOrThrowAndClose(response);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    protected void post(@NonNull Invocation.Builder ib, Object request) throws RestClientException {
        post(ib, request, APPLICATION_JSON);
    }

    protected void post(@NonNull Invocation.Builder ib, Object request, @NonNull String mediaType)
            throws RestClientException {
            // No body is read, so the response is checked and closed at once through
            // throwIfNotSuccessfulAndClose.
            this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        final Entity<?> requestBody = createRequestBody(request, mediaType);
                        final Response response = ib.post(requestBody);
                        throwIfNotSuccessfulAndClose(response);
                        return null; // Need to return something, in this case null
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    /**
     * Delegates with a null request, so the POST has no body, while the response is still read
     * into responseClass.
     */
    protected <T> T post(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) {
        return post(ib, null, responseClass);
    }

    /**
     * Delegates with a null request: a bodiless POST whose entity and headers are both returned.
     */
    protected <T> WithHeaders<T> postWithHeaders(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) {
        return postWithHeaders(ib, null, responseClass);
    }

    // Simple POST, no response body to parse
    protected void post(@NonNull Invocation.Builder ib) {
        // Passes a null entity to ib.post directly instead of going through createRequestBody, so
        // no media type is involved.
        this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        final Response response = ib.post(null);
                        throwIfNotSuccessfulAndClose(response);
                        return null; // Need to return something, in this case null
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    //PATCH APIs
    protected <T> T patch(@NonNull Invocation.Builder ib, Object request, @NonNull Class<T> responseClass)
            throws RestClientException {
        // Unlike POST and PUT, PATCH takes no media type: a non-null request is always serialized
        // as JSON through Entity.json, and a null request sends no body.
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        Entity<?> requestBody = null;
                        if (request != null) {
                            requestBody = Entity.json(request);
                        }// else empty body
                        // The builder has no PATCH-specific call, so the verb is given by name to
                        // ib.method.
                        Response response = ib.method("PATCH", requestBody);
                        return readEntityOrThrow(response, responseClass);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    /**
     * Same JSON-or-empty body handling as patch, with the response headers returned alongside the
     * entity.
     */
    protected <T> WithHeaders<T> patchWithHeaders(@NonNull Invocation.Builder ib, Object request,
                                                  @NonNull Class<T> responseClass) throws RestClientException {
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        Entity<?> requestBody = null;
                        if (request != null) {
                            requestBody = Entity.json(request);
                        }// else empty body
                        Response response = ib.method("PATCH", requestBody);
                        return parseResponseWithHeaders(response, responseClass);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    /**
     * Delegates with a null request, so the PATCH carries no body.
     */
    protected MultivaluedMap<String, String> patchWithHeadersOnly(@NonNull Invocation.Builder ib)
            throws RestClientException {
        return patchWithHeadersOnly(ib, null);
    }

    protected MultivaluedMap<String, String> patchWithHeadersOnly(@NonNull Invocation.Builder ib, Object request)
            throws RestClientException {
        // Returns only the headers of a successful PATCH; the response is closed whether or not
        // the status check throws.
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        Entity<?> requestBody = null;
                        if (request != null) {
                            requestBody = Entity.json(request);
                        }// else empty body
                        Response response = ib.method("PATCH", requestBody);
                        return parseResponseHeadersOnlyOrThrowAndClose(response);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    protected void patch(@NonNull Invocation.Builder ib, Object request) throws RestClientException {
        // The response body is not read, so the status is checked and the response closed straight
        // away. The null return only gives the retry lambda a value.
        this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        Entity<?> requestBody = null;
                        if (request != null) {
                            requestBody = Entity.json(request);
                        }// else empty body
                        Response response = ib.method("PATCH", requestBody);
                        throwIfNotSuccessfulAndClose(response);
                        return null;
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    /**
     * Null request: a bodiless PATCH whose response is still read into responseClass.
     */
    protected <T> T patch(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) {
        return patch(ib, null, responseClass);
    }

    /**
     * Null request: a bodiless PATCH returning the entity with its headers.
     */
    protected <T> WithHeaders<T> patchWithHeaders(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) {
        return patchWithHeaders(ib, null, responseClass);
    }

    // Simple PATCH, no response body
    protected void patch(@NonNull Invocation.Builder ib) {
        this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        // Uses the entity-less method(name) overload, rather than passing a null
                        // Entity as the other PATCH helpers do.
                        Response response = ib.method("PATCH");
                        throwIfNotSuccessfulAndClose(response);
                        return null; // Need to return something, in this case null
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    //PUT APIs
    protected <T> T put(@NonNull Invocation.Builder ib, Object request, @NonNull Class<T> responseClass) throws RestClientException {
        // Defaults the media type to application/json.
        return put(ib, request, APPLICATION_JSON, responseClass);
    }

    protected <T> T put(@NonNull Invocation.Builder ib, Object request, @NonNull String mediaType,
                        @NonNull Class<T> responseClass) throws RestClientException {
        // Same flow as post but sent with ib.put; a null request yields a PUT with no body.
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        final Entity<?> requestBody = createRequestBody(request, mediaType);
                        Response response = ib.put(requestBody);
                        return readEntityOrThrow(response, responseClass);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    protected <T> WithHeaders<T> putWithHeaders(@NonNull Invocation.Builder ib, Object request,
                                                @NonNull Class<T> responseClass) throws RestClientException {
        return putWithHeaders(ib, request, APPLICATION_JSON, responseClass);
    }

    protected <T> WithHeaders<T> putWithHeaders(@NonNull Invocation.Builder ib, Object request, @NonNull String mediaType,
                                                @NonNull Class<T> responseClass) throws RestClientException {
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        final Entity<?> requestBody = createRequestBody(request, mediaType);
                        Response response = ib.put(requestBody);
                        // Unlike the other WithHeaders helpers, this one calls
                        // throwIfNotSuccessful itself, so an unsuccessful status is reported by
                        // that check before readEntityOrThrow runs.
                        throwIfNotSuccessful(response);
                        return parseResponseWithHeaders(response, responseClass);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    protected MultivaluedMap<String, String> putWithHeadersOnly(@NonNull Invocation.Builder ib)
            throws RestClientException {
        // Chains to the two-argument form and then the three-argument form with a null request and
        // JSON media type, so no body is sent.
        return putWithHeadersOnly(ib, null);
    }

    protected MultivaluedMap<String, String> putWithHeadersOnly(@NonNull Invocation.Builder ib, Object request)
            throws RestClientException {
        return putWithHeadersOnly(ib, request, APPLICATION_JSON);
    }

    protected MultivaluedMap<String, String> putWithHeadersOnly(@NonNull Invocation.Builder ib, Object request,
                                                                @NonNull String mediaType) throws RestClientException {
        // Returns only the headers of a successful PUT; the response is closed in both the success
        // and the failure case.
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        final Entity<?> requestBody = createRequestBody(request, mediaType);
                        Response response = ib.put(requestBody);
                        return parseResponseHeadersOnlyOrThrowAndClose(response);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    protected void put(@NonNull Invocation.Builder ib, Object request) throws RestClientException {
        put(ib, request, APPLICATION_JSON);
    }

    protected void put(@NonNull Invocation.Builder ib, Object request, @NonNull String mediaType)
            throws RestClientException {
        // The status is checked and the response closed at once, because no body is read; the
        // lambda returns null only to satisfy the retry helper.
        this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        final Entity<?> requestBody = createRequestBody(request, mediaType);
                        Response response = ib.put(requestBody);
                        throwIfNotSuccessfulAndClose(response);
                        return null;
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    /**
     * Null request, so the PUT has no body while the response is still deserialized.
     */
    protected <T> T put(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) throws RestClientException {
        return put(ib, null, responseClass);
    }

    /**
     * Null request: a bodiless PUT whose entity and headers are both returned.
     */
    protected <T> WithHeaders<T> putWithHeaders(@NonNull Invocation.Builder ib,
                                                @NonNull Class<T> responseClass) throws RestClientException {
        return putWithHeaders(ib, null, responseClass);
    }

    protected void put(@NonNull Invocation.Builder ib) throws RestClientException {
        this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        // Passes a null entity to ib.put directly, bypassing createRequestBody.
                        Response response = ib.put(null);
                        throwIfNotSuccessfulAndClose(response);
                        return null;
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    //DELETE APIs
    protected <T> T delete(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) throws RestClientException {
        // ib.delete() returns the raw Response, which readEntityOrThrow turns into responseClass
        // or an exception.
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        Response response = ib.delete();
                        return readEntityOrThrow(response, responseClass);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    protected void delete(@NonNull Invocation.Builder ib) throws RestClientException {
        this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        // Requesting Response.class returns the raw Response whatever its status,
                        // so throwIfNotSuccessfulAndClose decides on the status and then closes
                        // it.
                        final Response response = ib.delete(Response.class);
                        throwIfNotSuccessfulAndClose(response);
                        return null;
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    /**
     * DELETE whose body is read into responseClass and returned together with the response
     * headers.
     */
    protected <T> WithHeaders<T> deleteWithHeaders(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass)
            throws RestClientException {
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        Response response = ib.delete();
                        return parseResponseWithHeaders(response, responseClass);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    /**
     * Overload without a response class: only the headers of a successful DELETE are returned, the
     * body is ignored and the response is closed.
     */
    protected MultivaluedMap<String, String> deleteWithHeaders(@NonNull Invocation.Builder ib)
            throws RestClientException {
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        final Response response = ib.delete(Response.class);
                        return parseResponseHeadersOnlyOrThrowAndClose(response);
                    } catch (ProcessingException e) {
                        throwIfTimeout(baseTarget, e);
                        throw e;
                    }
                }
        );
    }

    //HEAD APIs

    protected MultivaluedMap<String, String> head(@NonNull Invocation.Builder ib) throws RestClientException {
        return this.rh.retry(() -> {
                    prepareBuilder(ib);
                    try {
                        // A HEAD response carries no body, so only the status and headers are
                        // used; parseResponseOnlyHeaders closes the response after its check.
                        Response response = ib.head();
                        return parseResponseOnlyHeaders(response);
                    } catch (ProcessingException ex) {
                        throwIfTimeout(baseTarget, ex);
                        throw ex;
                    }
                }
        );
    }

    private Entity<?> createRequestBody(Object request, @NonNull String mediaType) {
        Entity<?> requestBody = null;
        if (request != null) {
            // Only the exact string "multipart/form-data" takes this branch; a value such as
            // "multipart/form-data; boundary=x" falls through to the plain Entity.entity call
            // below. In this branch the media type is rebuilt with a boundary parameter from
            // Boundary.createBoundary(), produced on every call.
            if (mediaType.equals(MediaType.MULTIPART_FORM_DATA)) {
                requestBody = Entity.entity(request,
                        new MediaType(MediaType.MULTIPART_FORM_DATA_TYPE.getType(),
                                MediaType.MULTIPART_FORM_DATA_TYPE.getSubtype(),
                                Collections.singletonMap("boundary", Boundary.createBoundary())
                        ));
            } else {
                // Any other media type string goes to Entity.entity as it stands; for example,
                // "application/json" with a request object gives an entity typed application/json.
                requestBody = Entity.entity(request, mediaType);
            }
        }// else empty body
        return requestBody;
    }

}
