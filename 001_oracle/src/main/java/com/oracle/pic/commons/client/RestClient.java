/*
 * Wraps a JAX-RS client so that subclasses can send GET, POST, PUT, PATCH, DELETE and HEAD
 * requests through one shared retry helper and get back typed entities, response headers, or pages
 * built from pagination headers. Each public-facing helper takes a caller-built Invocation.Builder
 * and passes a lambda to rh.retry. On each run the lambda calls prepareBuilder, builds a fresh
 * request body where the verb takes one, sends the request and parses the response with one of the
 * static parse helpers. A ProcessingException is first offered to
 * RestClientTimeoutException.throwIfTimeout and is rethrown as is if that call returns. Instances
 * come from the constructors, from a subclass, or from RestClientBuilder, which carries a single
 * OracleHttpClientConfig.
 */
package com.oracle.pic.commons.client;

import com.oracle.pic.commons.client.exceptions.RestClientException;
import com.oracle.pic.commons.client.exceptions.RestClientTimeoutException;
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
 * Subclasses build an Invocation.Builder for their own paths and hand it to the protected verb
 * helpers below; no helper here builds the target URL itself.
 */
public class RestClient extends BaseRestClient {
    /**
     * Pagination token headers; parsePagedResponse turns a missing header into an empty Optional
     * rather than null.
     */
    static final String PAGINATION_RESPONSE_HEADER_NEXT_PAGE = "opc-next-page";
    static final String PAGINATION_RESPONSE_HEADER_PREVIOUS_PAGE = "opc-previous-page";
    /**
     * Compared with equalsIgnoreCase in the list helpers, so "get" or "Get" passed as a method
     * also take the plain GET path.
     */
    public static final String GET = "GET";

    /**
     * Runs every request lambda in this class; the same helper instance is shared by all verbs of
     * one client.
     */
    private final RetryHelper rh;

    protected RestClient(@NonNull String endpoint) {
        this(OracleHttpClientConfig.defaultConfig(endpoint));
    }

    /**
     * Builds the JAX-RS client from the config, parses the endpoint with URI.create, which rejects
     * a malformed string with IllegalArgumentException, and falls back to a default RetryConfig
     * when the config carries none.
     */
    protected RestClient(OracleHttpClientConfig config) {
        this(OracleHttpClientBuilder.buildHttpClient(config),
                URI.create(config.getEndpoint()),
                new RetryHelperImpl(getRetryConfig(config)));
    }

    /**
     * @param client        the JAX-RS client
     * @param endpoint      prefix at which to direct all requests sent to this client
     */
    protected RestClient(@NonNull Client client, @NonNull URI endpoint) {
        // Uses a RetryConfig built with no settings, so the retry behaviour is whatever that
        // builder's defaults are.
        this(client, endpoint, new RetryHelperImpl(RetryConfig.builder().build()));
    }

    /**
     * @param client        the JAX-RS client
     * @param endpoint      prefix at which to direct all requests sent to this client
     * @param retryHelper   the retry callback helper
     */
    protected RestClient(@NonNull Client client, @NonNull URI endpoint, @NonNull RetryHelper retryHelper) {
        super(client, endpoint);

        this.rh = retryHelper;
    }

    /**
     * The entity is read first, and readEntityOrThrow raises on an unsuccessful response, so the
     * headers are only collected once the body has been read.
     */
    static <T> WithHeaders<T> parseResponseWithHeaders(Response response, Class<T> responseClass) {
        return new WithHeaders<>(
                RestClientException.readEntityOrThrow(response, responseClass),
                response.getStringHeaders());
    }

    /**
     * GenericType overload for parameterized results such as List<T>, which a Class object cannot
     * express; listWithHeaders uses it.
     */
    static <T> WithHeaders<T> parseResponseWithHeaders(Response response, GenericType<T> responseType) {
        return new WithHeaders<>(
                RestClientException.readEntityOrThrow(response, responseType),
                response.getStringHeaders());
    }

    /**
     * Example: a body of two items with the header opc-next-page set to abc and no
     * opc-previous-page header gives a Page of those two items, nextPage Optional.of("abc") and
     * previousPage Optional.empty().
     */
    static <T> Page<T> parsePagedResponse(Response response, GenericType<List<T>> responseType) {
        final List<T> list = RestClientException.readEntityOrThrow(response, responseType);
        final Optional<String> nextPage =
                Optional.ofNullable(response.getHeaderString(PAGINATION_RESPONSE_HEADER_NEXT_PAGE));
        final Optional<String> previousPage =
                Optional.ofNullable(response.getHeaderString(PAGINATION_RESPONSE_HEADER_PREVIOUS_PAGE));
        return new Page<>(list, nextPage, previousPage);
    }

    /**
     * The return expression is evaluated before the finally block runs, so the header map is taken
     * while the response is still open and the response is closed on both the success and the
     * failure path.
     */
    static MultivaluedMap<String, String> parseResponseHeadersOnlyOrThrowAndClose(Response response) {
        try {
            RestClientException.throwIfNotSuccessful(response);
            return response.getStringHeaders();
        } finally {
            response.close();
        }
    }

    /**
     * Used by the void verb helpers: it checks the status and always closes the response, because
     * no entity will be read from it.
     */
    static void throwIfNotSuccessfulAndClose(Response response) {
        try {
            RestClientException.throwIfNotSuccessful(response);
        } finally {
            response.close();
        }
    }

    /**
     * The page and the headers both come from the same response; the page is parsed first, so an
     * unsuccessful status throws before any headers are collected.
     */
    static <T> WithHeaders<Page<T>> parsePagedResponseWithHeaders(Response response,
                                                                  GenericType<List<T>> responseType) {
        final Page<T> page = parsePagedResponse(response, responseType);
        return new WithHeaders<>(page, response.getStringHeaders());
    }

    /**
     * Same check-then-close steps as parseResponseHeadersOnlyOrThrowAndClose; only head calls it.
     */
    static MultivaluedMap<String, String> parseResponseOnlyHeaders(Response response) {
        try {
            RestClientException.throwIfNotSuccessful(response);
            return response.getStringHeaders();
        } finally {
            response.close();
        }
    }

    /**
     * Sends a GET and reads the body as responseClass. The whole lambda runs again on each attempt
     * that rh makes, so every attempt calls prepareBuilder and sends a new request on the same
     * builder.
     */
    protected <T> T get(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) throws RestClientException {
        return rh.retry(() -> {
            // Placed inside the lambda rather than before rh.retry so that it runs again on every
            // attempt.
            prepareBuilder(ib);

            try {
                Response response = ib.get();
                return RestClientException.readEntityOrThrow(response, responseClass);
            } catch (ProcessingException ex) {
                // Gives throwIfTimeout the chance to turn a transport failure against baseTarget
                // into RestClientTimeoutException; if it returns, the original exception is
                // rethrown unchanged.
                RestClientTimeoutException.throwIfTimeout(baseTarget, ex);
                throw ex;
            }
        });
    }

    /**
     * Same retry and timeout steps as get, but it returns the entity together with the string
     * headers of the response.
     */
    protected <T> WithHeaders<T> getWithHeaders(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Response response = ib.get();
                return parseResponseWithHeaders(response, responseClass);
            } catch (ProcessingException ex) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, ex);
                throw ex;
            }
        });
    }

    /**
     * Runs any HTTP method and reads the body as a list; request and mediaType are used only when
     * the method is not GET.
     */
    protected <T> List<T> list(@NonNull Invocation.Builder ib,
                               @NonNull String method,
                               Object request,
                               String mediaType,
                               @NonNull GenericType<List<T>> responseType) throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                final Response response;
                // For GET no body is sent, so request and mediaType are ignored even if set.
                if (GET.equalsIgnoreCase(method)) {
                    response = ib.get();
                } else {
                    // A null request yields a null entity, so the method is sent without a body.
                    Entity<?> requestBody = createRequestBody(request, mediaType);
                    response = ib.method(method, requestBody);
                }
                return RestClientException.readEntityOrThrow(response, responseType);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * Plain GET form: it passes a null request and a null media type, which the GET branch never
     * reads.
     */
    protected <T> List<T> list(@NonNull Invocation.Builder ib,
                               @NonNull GenericType<List<T>> responseType)
            throws RestClientException {
        return list(ib, GET, null, null, responseType);
    }

    /**
     * Same request path as list, but it returns the decoded list along with the response's string
     * headers.
     */
    protected <T> WithHeaders<List<T>> listWithHeaders(@NonNull Invocation.Builder ib,
                                                       @NonNull String method,
                                                       Object request,
                                                       String mediaType,
                                                       @NonNull GenericType<List<T>> responseType)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                final Response response;
                if (GET.equalsIgnoreCase(method)) {
                    response = ib.get();
                } else {
                    Entity<?> requestBody = createRequestBody(request, mediaType);
                    response = ib.method(method, requestBody);
                }
                return parseResponseWithHeaders(response, responseType);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * GET form of listWithHeaders; the null request and media type are never read on the GET
     * branch.
     */
    protected <T> WithHeaders<List<T>> listWithHeaders(@NonNull Invocation.Builder ib,
                                                       @NonNull GenericType<List<T>> responseType)
            throws RestClientException {
        return listWithHeaders(ib, GET, null, null, responseType);
    }

    /**
     * Same request path as list, but it builds a Page that also carries the next and previous page
     * tokens from the response headers.
     */
    protected <T> Page<T> listPage(@NonNull Invocation.Builder ib,
                                   @NonNull String method,
                                   Object request,
                                   String mediaType,
                                   @NonNull GenericType<List<T>> responseType)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                final Response response;
                if (GET.equalsIgnoreCase(method)) {
                    response = ib.get();
                } else {
                    Entity<?> requestBody = createRequestBody(request, mediaType);
                    response = ib.method(method, requestBody);
                }
                return parsePagedResponse(response, responseType);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * GET form of listPage; the caller pages by building a new builder that uses the returned
     * token.
     */
    protected <T> Page<T> listPage(@NonNull Invocation.Builder ib,
                                   @NonNull GenericType<List<T>> responseType)
            throws RestClientException {
        return listPage(ib, GET, null, null, responseType);
    }

    /**
     * Combines listPage and listWithHeaders: a Page plus the full string headers of the same
     * response.
     */
    protected <T> WithHeaders<Page<T>> listPageWithHeaders(@NonNull Invocation.Builder ib,
                                                           @NonNull String method,
                                                           Object request,
                                                           String mediaType,
                                                           @NonNull GenericType<List<T>> responseType)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                final Response response;
                if (GET.equalsIgnoreCase(method)) {
                    response = ib.get();
                } else {
                    Entity<?> requestBody = createRequestBody(request, mediaType);
                    response = ib.method(method, requestBody);
                }
                return parsePagedResponseWithHeaders(response, responseType);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * GET form of listPageWithHeaders, with no request body.
     */
    protected <T> WithHeaders<Page<T>> listPageWithHeaders(@NonNull Invocation.Builder ib,
                                                           @NonNull GenericType<List<T>> responseType)
            throws RestClientException {
        return listPageWithHeaders(ib, GET, null, null, responseType);
    }

    /**
     * Defaults the media type to application/json.
     */
    protected <T> T post(@NonNull Invocation.Builder ib,
                         Object request,
                         @NonNull Class<T> responseClass) throws RestClientException {
        return post(ib, request, MediaType.APPLICATION_JSON, responseClass);
    }

    /**
     * Sends a POST with a body encoded for mediaType and reads the response entity as
     * responseClass.
     */
    protected <T> T post(@NonNull Invocation.Builder ib,
                         Object request,
                         @NonNull String mediaType,
                         @NonNull Class<T> responseClass) throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                // The entity is built inside the lambda, so each attempt gets its own Entity, and
                // for multipart each attempt gets a new boundary.
                Entity<?> requestBody = createRequestBody(request, mediaType);
                Response response = ib.post(requestBody);
                return RestClientException.readEntityOrThrow(response, responseClass);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * JSON form of postWithHeaders.
     */
    protected <T> WithHeaders<T> postWithHeaders(@NonNull Invocation.Builder ib,
                                                 Object request,
                                                 @NonNull Class<T> responseClass)
            throws RestClientException {
        return postWithHeaders(ib, request, MediaType.APPLICATION_JSON, responseClass);
    }

    /**
     * Same as post with a media type, but it returns the entity together with the response
     * headers.
     */
    protected <T> WithHeaders<T> postWithHeaders(@NonNull Invocation.Builder ib,
                                                 Object request,
                                                 @NonNull String mediaType,
                                                 @NonNull Class<T> responseClass)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Entity<?> requestBody = createRequestBody(request, mediaType);
                Response response = ib.post(requestBody);
                return parseResponseWithHeaders(response, responseClass);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * Sends a POST with no body and returns only the headers; mediaType is never read when the
     * request is null.
     */
    protected MultivaluedMap<String, String> postWithHeadersOnly(@NonNull Invocation.Builder ib)
            throws RestClientException {
        return postWithHeadersOnly(ib, MediaType.APPLICATION_JSON);
    }

    protected MultivaluedMap<String, String> postWithHeadersOnly(@NonNull Invocation.Builder ib,
                                                                 @NonNull String mediaType)
            throws RestClientException {
        // The null request makes createRequestBody return null, so the media type passed in is not
        // applied.
        return postWithHeadersOnly(ib, null, mediaType);
    }

    /**
     * JSON form for a POST that carries a body but whose response body is not read.
     */
    protected MultivaluedMap<String, String> postWithHeadersOnly(@NonNull Invocation.Builder ib, Object request)
            throws RestClientException {
        return postWithHeadersOnly(ib, request, MediaType.APPLICATION_JSON);
    }

    protected MultivaluedMap<String, String> postWithHeadersOnly(@NonNull Invocation.Builder ib,
                                                                 Object request,
                                                                 @NonNull String mediaType)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Entity<?> requestBody = createRequestBody(request, mediaType);
                Response response = ib.post(requestBody);
                // Closes the response after taking its headers, since no entity is read here.
                return parseResponseHeadersOnlyOrThrowAndClose(response);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * Fire-and-check POST with a JSON body; it only throws on a failed status.
     */
    protected void post(@NonNull Invocation.Builder ib, Object request) throws RestClientException {
        post(ib, request, MediaType.APPLICATION_JSON);
    }

    protected void post(@NonNull Invocation.Builder ib,
                        Object request,
                        @NonNull String mediaType)
            throws RestClientException {
        // The lambda must return a value for rh.retry, so the void helpers return null and discard
        // the result.
        rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Entity<?> requestBody = createRequestBody(request, mediaType);
                final Response response = ib.post(requestBody);
                throwIfNotSuccessfulAndClose(response);
                return null;
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * Resolves to the Builder, Object, Class overload with a null body, so it sends a POST without
     * an entity and the JSON media type is not applied.
     */
    protected <T> T post(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) {
        return post(ib, null, responseClass);
    }

    /**
     * POST without a body that still returns the entity and the headers.
     */
    protected <T> WithHeaders<T> postWithHeaders(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) {
        return postWithHeaders(ib, null, responseClass);
    }

    /**
     * Posts a null entity straight through ib.post, without going through createRequestBody, and
     * discards any response body after the status check.
     */
    protected void post(@NonNull Invocation.Builder ib) {
        rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Response response = ib.post(null);
                throwIfNotSuccessfulAndClose(response);
                return null;
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * PATCH always encodes a non-null request with Entity.json; there is no media-type parameter
     * on the PATCH helpers.
     */
    protected <T> T patch(@NonNull Invocation.Builder ib, Object request, @NonNull Class<T> responseClass)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Entity<?> requestBody = null;
                if (request != null) {
                    requestBody = Entity.json(request);
                }
                // With a null request this sends PATCH with a null entity, meaning no body.
                Response response = ib.method("PATCH", requestBody);
                return RestClientException.readEntityOrThrow(response, responseClass);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * Same JSON-only PATCH path as patch, returning the entity and the response headers.
     */
    protected <T> WithHeaders<T> patchWithHeaders(@NonNull Invocation.Builder ib,
                                                  Object request,
                                                  @NonNull Class<T> responseClass)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Entity<?> requestBody = null;
                if (request != null) {
                    requestBody = Entity.json(request);
                }
                Response response = ib.method("PATCH", requestBody);
                return parseResponseWithHeaders(response, responseClass);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * PATCH without a body that returns only the headers; it delegates with a null request.
     */
    protected MultivaluedMap<String, String> patchWithHeadersOnly(@NonNull Invocation.Builder ib)
            throws RestClientException {
        return patchWithHeadersOnly(ib, null);
    }

    /**
     * The response is closed after its headers are read, because its body is never consumed.
     */
    protected MultivaluedMap<String, String> patchWithHeadersOnly(@NonNull Invocation.Builder ib, Object request)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Entity<?> requestBody = null;
                if (request != null) {
                    requestBody = Entity.json(request);
                }
                Response response = ib.method("PATCH", requestBody);
                return parseResponseHeadersOnlyOrThrowAndClose(response);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * PATCH that only checks the status; the response is closed and its body discarded.
     */
    protected void patch(@NonNull Invocation.Builder ib, Object request) throws RestClientException {
        rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Entity<?> requestBody = null;
                if (request != null) {
                    requestBody = Entity.json(request);
                }
                Response response = ib.method("PATCH", requestBody);
                throwIfNotSuccessfulAndClose(response);
                return null;
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * Delegates with a null request, so the PATCH goes out without a body.
     */
    protected <T> T patch(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) {
        return patch(ib, null, responseClass);
    }

    protected <T> WithHeaders<T> patchWithHeaders(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) {
        return patchWithHeaders(ib, null, responseClass);
    }

    /**
     * Uses the single-argument ib.method form, so no entity is attached.
     */
    protected void patch(@NonNull Invocation.Builder ib) {
        rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Response response = ib.method("PATCH");
                throwIfNotSuccessfulAndClose(response);
                return null;
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * JSON form of put.
     */
    protected <T> T put(@NonNull Invocation.Builder ib, Object request, @NonNull Class<T> responseClass)
            throws RestClientException {
        return put(ib, request, MediaType.APPLICATION_JSON, responseClass);
    }

    /**
     * Sends a PUT with a body encoded for mediaType and reads the response entity as
     * responseClass.
     */
    protected <T> T put(@NonNull Invocation.Builder ib,
                        Object request,
                        @NonNull String mediaType,
                        @NonNull Class<T> responseClass)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Entity<?> requestBody = createRequestBody(request, mediaType);
                Response response = ib.put(requestBody);
                return RestClientException.readEntityOrThrow(response, responseClass);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * JSON form of putWithHeaders.
     */
    protected <T> WithHeaders<T> putWithHeaders(@NonNull Invocation.Builder ib,
                                                Object request,
                                                @NonNull Class<T> responseClass)
            throws RestClientException {
        return putWithHeaders(ib, request, MediaType.APPLICATION_JSON, responseClass);
    }

    /**
     * Unlike the other WithHeaders helpers, it checks the status explicitly before
     * parseResponseWithHeaders reads the entity and the headers.
     */
    protected <T> WithHeaders<T> putWithHeaders(@NonNull Invocation.Builder ib,
                                                Object request,
                                                @NonNull String mediaType,
                                                @NonNull Class<T> responseClass)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Entity<?> requestBody = createRequestBody(request, mediaType);
                Response response = ib.put(requestBody);
                RestClientException.throwIfNotSuccessful(response);
                return parseResponseWithHeaders(response, responseClass);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * Resolves to the Builder, Object overload with a null request and then to the JSON form; with
     * no body the media type has no effect.
     */
    protected MultivaluedMap<String, String> putWithHeadersOnly(@NonNull Invocation.Builder ib)
            throws RestClientException {
        return putWithHeadersOnly(ib, null);
    }

    protected MultivaluedMap<String, String> putWithHeadersOnly(@NonNull Invocation.Builder ib, Object request)
            throws RestClientException {
        return putWithHeadersOnly(ib, request, MediaType.APPLICATION_JSON);
    }

    /**
     * PUT whose response body is not read; the response is closed once its headers have been
     * taken.
     */
    protected MultivaluedMap<String, String> putWithHeadersOnly(@NonNull Invocation.Builder ib,
                                                                Object request,
                                                                @NonNull String mediaType)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Entity<?> requestBody = createRequestBody(request, mediaType);
                Response response = ib.put(requestBody);
                return parseResponseHeadersOnlyOrThrowAndClose(response);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * PUT with a JSON body that only checks the status.
     */
    protected void put(@NonNull Invocation.Builder ib, Object request) throws RestClientException {
        put(ib, request, MediaType.APPLICATION_JSON);
    }

    /**
     * Builds the body for mediaType, sends it and closes the response after the status check; a
     * null request sends no body.
     */
    protected void put(@NonNull Invocation.Builder ib, Object request, @NonNull String mediaType)
            throws RestClientException {
        rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Entity<?> requestBody = createRequestBody(request, mediaType);
                final Response response = ib.put(requestBody);
                throwIfNotSuccessfulAndClose(response);
                return null;
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * Delegates with a null request to the JSON put, so no body is sent.
     */
    protected <T> T put(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) throws RestClientException {
        return put(ib, null, responseClass);
    }

    /**
     * PUT without a body that returns the entity and the headers.
     */
    protected <T> WithHeaders<T> putWithHeaders(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass)
            throws RestClientException {
        return putWithHeaders(ib, null, responseClass);
    }

    /**
     * Passes a null entity straight to ib.put and only checks the status.
     */
    protected void put(@NonNull Invocation.Builder ib) throws RestClientException {
        rh.retry(() -> {
            prepareBuilder(ib);

            try {
                final Response response = ib.put(null);
                throwIfNotSuccessfulAndClose(response);
                return null;
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * Sends a DELETE and reads the response body as responseClass.
     */
    protected <T> T delete(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass) throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Response response = ib.delete();
                return RestClientException.readEntityOrThrow(response, responseClass);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * ib.delete(Response.class) hands back the raw Response, which is then checked and closed
     * without its body being read.
     */
    protected void delete(@NonNull Invocation.Builder ib) throws RestClientException {
        rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Response response = ib.delete(Response.class);
                throwIfNotSuccessfulAndClose(response);
                return null;
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * DELETE that returns the entity together with the response headers.
     */
    protected <T> WithHeaders<T> deleteWithHeaders(@NonNull Invocation.Builder ib, @NonNull Class<T> responseClass)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Response response = ib.delete();
                return parseResponseWithHeaders(response, responseClass);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * Overload with no response class: it returns only the headers and closes the response.
     */
    protected MultivaluedMap<String, String> deleteWithHeaders(@NonNull Invocation.Builder ib)
            throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Response response = ib.delete(Response.class);
                return parseResponseHeadersOnlyOrThrowAndClose(response);
            } catch (ProcessingException e) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, e);
                throw e;
            }
        });
    }

    /**
     * HEAD responses carry no body, so only the status and the headers are used.
     */
    protected MultivaluedMap<String, String> head(@NonNull Invocation.Builder ib) throws RestClientException {
        return rh.retry(() -> {
            prepareBuilder(ib);

            try {
                Response response = ib.head();
                return parseResponseOnlyHeaders(response);
            } catch (ProcessingException ex) {
                RestClientTimeoutException.throwIfTimeout(baseTarget, ex);
                throw ex;
            }
        });
    }

    /**
     * Returns null for a null request, which the callers pass on as "no body". Otherwise the
     * request is wrapped with the given media type, adding a generated boundary when it is
     * multipart form data.
     */
    private Entity<?> createRequestBody(Object request, @NonNull String mediaType) {
        Entity<?> requestBody = null;
        if (request != null) {
            // Exact string match: a media type such as multipart/form-data with parameters already
            // appended takes the else branch and is used as given.
            if (mediaType.equals(MediaType.MULTIPART_FORM_DATA)) {
                // Builds multipart/form-data with a boundary parameter from Jersey's
                // Boundary.createBoundary, so the Content-Type header declares the boundary that
                // separates the parts.
                requestBody = Entity.entity(request, new MediaType(MediaType.MULTIPART_FORM_DATA_TYPE.getType(),
                        MediaType.MULTIPART_FORM_DATA_TYPE.getSubtype(),
                        Collections.singletonMap("boundary", Boundary.createBoundary())));
            } else {
                requestBody = Entity.entity(request, mediaType);
            }
        }
        return requestBody;
    }

    /**
     * @param config the HTTP client configuration
     * @return the {@link RetryConfig} to use for this client, from the {@link OracleHttpClientConfig}
     */
    private static RetryConfig getRetryConfig(OracleHttpClientConfig config) {
        // A config without retry settings gets a RetryConfig built with no settings, the same
        // default that the Client and URI constructor uses.
        if (config.getRetryConfig() == null) {
            return RetryConfig.builder().build();
        }
        return config.getRetryConfig();
    }

    /**
     * Only config can be set on the builder; build hands it to the config constructor.
     */
    public static RestClientBuilder builder() {
        return new RestClientBuilder();
    }

    /**
     * Minimal hand-written builder holding one OracleHttpClientConfig.
     */
    public static class RestClientBuilder {
        private OracleHttpClientConfig config;

        /**
         * Package-private, so code outside this package obtains a builder through
         * RestClient.builder().
         */
        RestClientBuilder() {
        }

        public RestClientBuilder config(OracleHttpClientConfig config) {
            this.config = config;
            return this;
        }

        /**
         * Passes the stored config as is; the constructor reads its endpoint and retry settings,
         * so config must be set before build.
         */
        public RestClient build() {
            return new RestClient(this.config);
        }

        @Override
        public String toString() {
            // Includes the config's own toString output.
            return "RestClient.RestClientBuilder(config=" + this.config + ")";
        }
    }
}
