package com.oracle.pic.commons.client;

import com.oracle.pic.commons.client.exceptions.RestClientException;
import com.oracle.pic.commons.client.exceptions.RestClientTimeoutException;
import com.oracle.pic.commons.client.http.OracleHttpClientBuilder;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.InvocationCallback;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import lombok.NonNull;

import org.glassfish.jersey.media.multipart.Boundary;

/**
 * Base class for async REST clients.
 * <p>
 * Timeouts reported by the HTTP client are passed to the error callback as RestClientTimeoutExceptions,
 * unsuccessful responses as RestClientExceptions.
 */
public class RestAsyncClient extends BaseRestClient {

    protected RestAsyncClient(@NonNull String endpoint) {
        // The endpoint string alone is expanded into the default HTTP client configuration.
        this(OracleHttpClientConfig.defaultConfig(endpoint));
    }

    protected RestAsyncClient(OracleHttpClientConfig config) {
        // URI.create throws IllegalArgumentException for a malformed endpoint string.
        // buildHttpClient runs first, so a client is built before the endpoint is parsed.
        this(OracleHttpClientBuilder.buildHttpClient(config), URI.create(config.getEndpoint()));
    }

    protected RestAsyncClient(@NonNull Client client,
                              @NonNull URI endpoint) {
        super(client, endpoint);
    }

    /**
     * Asynchronously makes a GET request.
     *
     * @param ib The prepared invocation builder. The caller is required to properly prepare the Invocation.Builder.
     * @param responseClass The type of the response entity expected from the call
     * @param onSuccess An optional callback that is invoked on success. If null, it will not be invoked.
     * @param onError An optional callback that is invoked on failure. If null, it will not be invoked.
     */
    protected <T> void getAsync(@NonNull Invocation.Builder ib,
                                @NonNull Class<T> responseClass,
                                @Nullable Consumer<T> onSuccess,
                                @Nullable Consumer<Throwable> onError) {
        // prepareBuilder runs before async(), so whatever it sets on the builder applies to this
        // request.
        prepareBuilder(ib);
        // baseTarget is handed to the callback so timeouts can be reported against this client's
        // target.
        ib.async().get(new Callback<>(baseTarget, onSuccess, onError,
                response -> RestClientException.readEntityOrThrow(response, responseClass)));
    }

    /**
     * Asynchronously makes a GET request.
     *
     * @param ib The prepared invocation builder. The caller is required to properly prepare the Invocation.Builder.
     * @param responseClass The type of the response entity expected from the call
     */
    protected <T> void getWithHeadersAsync(@NonNull Invocation.Builder ib,
                                           @NonNull Class<T> responseClass,
                                           @Nullable Consumer<WithHeaders<T>> onSuccess,
                                           @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);
        // onSuccess receives the parsed entity together with the response headers.
        ib.async().get(new Callback<>(baseTarget, onSuccess, onError,
                response -> RestClient.parseResponseWithHeaders(response, responseClass)));
    }

    /**
     * Invokes an async HTTP call.
     *
     * The caller is required to properly prepare the Invocation.Builder.
     */
    @SuppressWarnings("unchecked")
    protected <T> void listAsync(@NonNull Invocation.Builder ib,
                                 @NonNull String method,
                                 Object request,
                                 String mediaType,
                                 @NonNull GenericType<List<T>> responseType,
                                 @Nullable Consumer<List<T>> onSuccess,
                                 @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);
        // The method name is compared without regard to case. For GET, request and mediaType are
        // ignored and no body is sent.
        if("GET".equalsIgnoreCase(method)) {
            ib.async().get(new Callback<>(baseTarget, onSuccess, onError,
                    response -> (List<T>) RestClientException.readEntityOrThrow(response, responseType)));
        } else {
            // Any non-GET method needs a non-null mediaType, even with a null request, because of
            // the @NonNull check in createRequestBody. A null request sends the method without a
            // body.
            Entity<?> requestBody = createRequestBody(request, mediaType);
            ib.async().method(method, requestBody,
                    new Callback<>(baseTarget, onSuccess, onError,
                    response -> (List<T>) RestClientException.readEntityOrThrow(response, responseType)));
        }
    }

    /**
     * Asynchronously makes a GET request.
     *
     * The caller is required to properly prepare the Invocation.Builder.
     */
    @SuppressWarnings("unchecked")
    protected <T> void listAsync(@NonNull Invocation.Builder ib,
                                 @NonNull GenericType<List<T>> responseType,
                                 @Nullable Consumer<List<T>> onSuccess,
                                 @Nullable Consumer<Throwable> onError) {
        // Passing null request and mediaType is allowed here only because the GET branch never
        // calls createRequestBody.
        listAsync(ib, "GET", null, null, responseType, onSuccess, onError);
    }

    /**
     * Invokes an async HTTP call.
     *
     * The caller is required to properly prepare the Invocation.Builder.
     */
    protected <T> void listWithHeadersAsync(@NonNull Invocation.Builder ib,
                                            @NonNull String method,
                                            Object request,
                                            String mediaType,
                                            @NonNull GenericType<List<T>> responseType,
                                            @Nullable Consumer<WithHeaders<List<T>>> onSuccess,
                                            @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);
        // For GET, request and mediaType are ignored and no body is sent.
        if("GET".equalsIgnoreCase(method)) {
            ib.async().get(new Callback<>(baseTarget, onSuccess, onError,
                    response -> RestClient.parseResponseWithHeaders(response, responseType)));
        } else {
            Entity<?> requestBody = createRequestBody(request, mediaType);
            ib.async().method(method, requestBody,
                    new Callback<>(baseTarget, onSuccess, onError,
                    response -> RestClient.parseResponseWithHeaders(response, responseType)));
        }
    }

    /**
     * Invokes an async HTTP call.
     *
     * The caller is required to properly prepare the Invocation.Builder.
     */
    protected <T> void listWithHeadersAsync(@NonNull Invocation.Builder ib,
                                            @NonNull GenericType<List<T>> responseType,
                                            @Nullable Consumer<WithHeaders<List<T>>> onSuccess,
                                            @Nullable Consumer<Throwable> onError) {
        // This behaves the same as the GET branch of the seven-argument overload, with no body and
        // no media type check.
        prepareBuilder(ib);
        ib.async().get(new Callback<>(baseTarget, onSuccess, onError,
                response -> RestClient.parseResponseWithHeaders(response, responseType)));
    }

    /**
     * Invokes an async HTTP call.
     *
     * The caller is required to properly prepare the Invocation.Builder.
     */
    protected <T> void listPageAsync(@NonNull Invocation.Builder ib,
                                     @NonNull String method,
                                     Object request,
                                     String mediaType,
                                     @NonNull GenericType<List<T>> responseType,
                                     @Nullable Consumer<Page<T>> onSuccess,
                                     @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);
        // For GET, request and mediaType are ignored and no body is sent.
        if("GET".equalsIgnoreCase(method)) {
            // The parsed page is built from the list entity of a 2xx response only. Error statuses
            // never reach this lambda.
            ib.async().get(new Callback<>(baseTarget, onSuccess, onError,
                    response -> RestClient.parsePagedResponse(response, responseType)));
        } else {
            Entity<?> requestBody = createRequestBody(request, mediaType);
            ib.async().method(method, requestBody,
                    new Callback<>(baseTarget, onSuccess, onError,
                    response -> RestClient.parsePagedResponse(response, responseType)));
        }
    }

    /**
     * Invokes an async HTTP call.
     *
     * The caller is required to properly prepare the Invocation.Builder.
     */
    protected <T> void listPageAsync(@NonNull Invocation.Builder ib,
                                     @NonNull GenericType<List<T>> responseType,
                                     @Nullable Consumer<Page<T>> onSuccess,
                                     @Nullable Consumer<Throwable> onError) {
        // This behaves the same as the GET branch of the seven-argument overload.
        prepareBuilder(ib);
        ib.async().get(new Callback<>(baseTarget, onSuccess, onError,
                response -> RestClient.parsePagedResponse(response, responseType)));
    }

    /**
     * Invokes an async HTTP call.
     *
     * The caller is required to properly prepare the Invocation.Builder.
     */
    protected <T> void listPageWithHeadersAsync(@NonNull Invocation.Builder ib,
                                                @NonNull String method,
                                                Object request,
                                                String mediaType,
                                                @NonNull GenericType<List<T>> responseType,
                                                @Nullable Consumer<WithHeaders<Page<T>>> onSuccess,
                                                @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);
        // For GET, request and mediaType are ignored and no body is sent.
        if("GET".equalsIgnoreCase(method)) {
            ib.async().get(new Callback<>(baseTarget, onSuccess, onError,
                    response -> RestClient.parsePagedResponseWithHeaders(response, responseType)));
        } else {
            Entity<?> requestBody = createRequestBody(request, mediaType);
            ib.async().method(method, requestBody,
                    new Callback<>(baseTarget, onSuccess, onError,
                    response -> RestClient.parsePagedResponseWithHeaders(response, responseType)));
        }
    }

    /**
     * Invokes an async HTTP call.
     *
     * The caller is required to properly prepare the Invocation.Builder.
     */
    protected <T> void listPageWithHeadersAsync(@NonNull Invocation.Builder ib,
                                                @NonNull GenericType<List<T>> responseType,
                                                @Nullable Consumer<WithHeaders<Page<T>>> onSuccess,
                                                @Nullable Consumer<Throwable> onError) {
        // Passing null request and mediaType is allowed here only because the GET branch never
        // calls createRequestBody.
        listPageWithHeadersAsync(ib, "GET", null, null, responseType, onSuccess, onError);
    }

    /**
     * Invokes an asynchronous HTTP POST call.
     *
     * This version of the method defaults the Media Type to application/json.
     */
    protected <T> void postAsync(@NonNull Invocation.Builder ib,
                                 Object request,
                                 @NonNull Class<T> responseClass,
                                 @Nullable Consumer<T> onSuccess,
                                 @Nullable Consumer<Throwable> onError) {
        postAsync(ib, request, MediaType.APPLICATION_JSON, responseClass, onSuccess, onError);
    }

    /**
     * Invokes an asynchronous HTTP POST call.
     */
    protected <T> void postAsync(@NonNull Invocation.Builder ib,
                                 Object request,
                                 @NonNull String mediaType,
                                 @NonNull Class<T> responseClass,
                                 @Nullable Consumer<T> onSuccess,
                                 @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);

        Entity<?> requestBody = createRequestBody(request, mediaType);
        // A plain readEntity is enough here because the callback only applies the transformer to
        // 2xx responses.
        ib.async().post(requestBody, new Callback<>(baseTarget, onSuccess, onError,
                response -> response.readEntity(responseClass)));
    }

    /**
     * Invokes an asynchronous HTTP POST call.
     *
     * This version of the method defaults the Media Type to application/json.
     */
    protected <T> void postWithHeadersAsync(@NonNull Invocation.Builder ib,
                                            Object request,
                                            @NonNull Class<T> responseClass,
                                            @Nullable Consumer<WithHeaders<T>> onSuccess,
                                            @Nullable Consumer<Throwable> onError) {
        postWithHeadersAsync(ib, request, MediaType.APPLICATION_JSON, responseClass, onSuccess, onError);
    }

    /**
     * Invokes an asynchronous HTTP POST call.
     */
    protected <T> void postWithHeadersAsync(@NonNull Invocation.Builder ib,
                                            Object request,
                                            @NonNull String mediaType,
                                            @NonNull Class<T> responseClass,
                                            @Nullable Consumer<WithHeaders<T>> onSuccess,
                                            @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);

        Entity<?> requestBody = createRequestBody(request, mediaType);
        ib.async().post(requestBody, new Callback<>(baseTarget, onSuccess, onError,
                response -> RestClient.parseResponseWithHeaders(response, responseClass)));
    }

    /**
     * Invokes an asynchronous HTTP POST call.
     *
     * The default Media Type is application/json.
     */
    protected void postAsync(@NonNull Invocation.Builder ib,
                             Object request,
                             @Nullable Consumer<Void> onSuccess,
                             @Nullable Consumer<Throwable> onError) {
        postAsync(ib, request, MediaType.APPLICATION_JSON, onSuccess, onError);
    }

    /**
     * Invokes an asynchronous HTTP POST call.
     */
    protected void postAsync(@NonNull Invocation.Builder ib,
                             Object request,
                             @NonNull String mediaType,
                             @Nullable Consumer<Void> onSuccess,
                             @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);

        Entity<?> requestBody = createRequestBody(request, mediaType);
        // The body of a successful response is not read, and onSuccess receives null.
        ib.async().post(requestBody,
                new Callback<>(baseTarget, onSuccess, onError, response -> {
                    response.close();
                    return null;
                }));
    }

    /**
     * Invokes an asynchronous HTTP POST call without a request body.
     */
    protected <T> void postAsync(@NonNull Invocation.Builder ib,
                                 @NonNull Class<T> responseClass,
                                 @Nullable Consumer<T> onSuccess,
                                 @Nullable Consumer<Throwable> onError) {
        // A null request makes createRequestBody return no entity, so the POST carries no body.
        postAsync(ib, null, responseClass, onSuccess, onError);
    }

    /**
     * Invokes an asynchronous HTTP POST call without a request body.
     */
    protected <T> void postWithHeadersAsync(@NonNull Invocation.Builder ib,
                                            @NonNull Class<T> responseClass,
                                            @Nullable Consumer<WithHeaders<T>> onSuccess,
                                            @Nullable Consumer<Throwable> onError) {
        postWithHeadersAsync(ib, null, responseClass, onSuccess, onError);
    }

    /**
     * Invokes an asynchronous HTTP POST call without a request body or response body.
     */
    protected void postAsync(@NonNull Invocation.Builder ib,
                             @Nullable Consumer<Void> onSuccess,
                             @Nullable Consumer<Throwable> onError) {
        // The cast selects the Object-request overload. A bare null would bind to the more
        // specific Class<T> overload and fail its @NonNull responseClass check.
        postAsync(ib, (Object) null, onSuccess, onError);
    }

    /**
     * Invokes an asynchronous HTTP PATCH call.
     */
    protected <T> void patchAsync(@NonNull Invocation.Builder ib,
                                  Object request,
                                  @NonNull Class<T> responseClass,
                                  @Nullable Consumer<T> onSuccess,
                                  @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);

        // PATCH bodies are always sent as JSON.
        Entity<?> requestBody = null;
        if(request != null) {
            requestBody = Entity.json(request);
        }
        // PATCH goes through method() because the async invoker has no dedicated PATCH call.
        ib.async().method("PATCH", requestBody, new Callback<>(baseTarget, onSuccess, onError,
                response -> response.readEntity(responseClass)));
    }

    /**
     * Invokes an async HTTP call.
     */
    protected <T> void patchWithHeadersAsync(@NonNull Invocation.Builder ib,
                                             Object request,
                                             @NonNull Class<T> responseClass,
                                             @Nullable Consumer<WithHeaders<T>> onSuccess,
                                             @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);

        // PATCH bodies are always sent as JSON.
        Entity<?> requestBody = null;
        if(request != null) {
            requestBody = Entity.json(request);
        }
        ib.async().method("PATCH", requestBody, new Callback<>(baseTarget, onSuccess, onError,
                response -> RestClient.parseResponseWithHeaders(response, responseClass)));
    }

    /**
     * Invokes an asynchronous HTTP PATCH call without a response body.
     */
    protected void patchAsync(@NonNull Invocation.Builder ib,
                              Object request,
                              @Nullable Consumer<Void> onSuccess,
                              @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);

        // PATCH bodies are always sent as JSON.
        Entity<?> requestBody = null;
        if(request != null) {
            requestBody = Entity.json(request);
        }
        // Only the status matters here. onSuccess receives null and the body is not read.
        ib.async().method("PATCH", requestBody,
                new Callback<>(baseTarget, onSuccess, onError, response -> {
                    response.close();
                    return null;
                }));
    }

    /**
     * Invokes an asynchronous HTTP PATCH call.
     */
    protected <T> void patchAsync(@NonNull Invocation.Builder ib,
                                  @NonNull Class<T> responseClass,
                                  @Nullable Consumer<T> onSuccess,
                                  @Nullable Consumer<Throwable> onError) {
        patchAsync(ib, null, responseClass, onSuccess, onError);
    }

    /**
     * Invokes an async HTTP call without a request body.
     */
    protected <T> void patchWithHeadersAsync(@NonNull Invocation.Builder ib,
                                             @NonNull Class<T> responseClass,
                                             @Nullable Consumer<WithHeaders<T>> onSuccess,
                                             @Nullable Consumer<Throwable> onError) {
        patchWithHeadersAsync(ib, null, responseClass, onSuccess, onError);
    }

    /**
     * Invokes an asynchronous HTTP PATCH call without a request body or response body.
     */
    protected void patchAsync(@NonNull Invocation.Builder ib,
                              @Nullable Consumer<Void> onSuccess,
                              @Nullable Consumer<Throwable> onError) {
        // The cast selects the Object-request overload rather than the Class<T> one, as for
        // postAsync.
        patchAsync(ib, (Object) null, onSuccess, onError);
    }

    /**
     * Invokes an asynchronous HTTP PUT call with the "application/json" media type.
     */
    protected <T> void putAsync(@NonNull Invocation.Builder ib,
                                Object request,
                                @NonNull Class<T> responseClass,
                                @Nullable Consumer<T> onSuccess,
                                @Nullable Consumer<Throwable> onError) {
        putAsync(ib, request, MediaType.APPLICATION_JSON, responseClass, onSuccess, onError);
    }

    /**
     * Invokes an asynchronous HTTP PUT call.
     */
    protected <T> void putAsync(@NonNull Invocation.Builder ib,
                                Object request,
                                @NonNull String mediaType,
                                @NonNull Class<T> responseClass,
                                @Nullable Consumer<T> onSuccess,
                                @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);

        Entity<?> requestBody = createRequestBody(request, mediaType);
        ib.async().put(requestBody, new Callback<>(baseTarget, onSuccess, onError,
                response -> response.readEntity(responseClass)));
    }

    /**
     * Invokes an async HTTP call.
     */
    protected <T> void putWithHeadersAsync(@NonNull Invocation.Builder ib,
                                           Object request,
                                           @NonNull Class<T> responseClass,
                                           @Nullable Consumer<WithHeaders<T>> onSuccess,
                                           @Nullable Consumer<Throwable> onError) {
        putWithHeadersAsync(ib, request, MediaType.APPLICATION_JSON, responseClass, onSuccess, onError);
    }

    /**
     * Invokes an async HTTP call.
     */
    protected <T> void putWithHeadersAsync(@NonNull Invocation.Builder ib,
                                           Object request,
                                           @NonNull String mediaType,
                                           @NonNull Class<T> responseClass,
                                           @Nullable Consumer<WithHeaders<T>> onSuccess,
                                           @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);

        Entity<?> requestBody = createRequestBody(request, mediaType);
        ib.async().put(requestBody, new Callback<>(baseTarget, onSuccess, onError,
                response -> RestClient.parseResponseWithHeaders(response, responseClass)));
    }

    /**
     * Invokes an asynchronous HTTP PUT call with the given request. The Media Type is "application/json".
     */
    protected void putAsync(@NonNull Invocation.Builder ib,
                            Object request,
                            @Nullable Consumer<Void> onSuccess,
                            @Nullable Consumer<Throwable> onError) {
        putAsync(ib, request, MediaType.APPLICATION_JSON, onSuccess, onError);
    }

    /**
     * Invokes an asynchronous HTTP PUT call without a response body.
     */
    protected void putAsync(@NonNull Invocation.Builder ib,
                            Object request,
                            @NonNull String mediaType,
                            @Nullable Consumer<Void> onSuccess,
                            @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);

        Entity<?> requestBody = createRequestBody(request, mediaType);
        // The response body is not read, and onSuccess receives null.
        ib.async().put(requestBody, new Callback<>(baseTarget, onSuccess, onError, response -> {
            response.close();
            return null;
        }));
    }

    /**
     * Invokes an asynchronous HTTP PUT call without a request body.
     */
    protected <T> void putAsync(@NonNull Invocation.Builder ib,
                                @NonNull Class<T> responseClass,
                                @Nullable Consumer<T> onSuccess,
                                @Nullable Consumer<Throwable> onError) {
        putAsync(ib, null, responseClass, onSuccess, onError);
    }

    /**
     * Invokes an async HTTP call without a request body.
     */
    protected <T> void putWithHeadersAsync(@NonNull Invocation.Builder ib,
                                           @NonNull Class<T> responseClass,
                                           @Nullable Consumer<WithHeaders<T>> onSuccess,
                                           @Nullable Consumer<Throwable> onError) {
        putWithHeadersAsync(ib, null, responseClass, onSuccess, onError);
    }

    /**
     * Invokes an asynchronous HTTP PUT call without a request or response body.
     */
    protected void putAsync(@NonNull Invocation.Builder ib,
                            @Nullable Consumer<Void> onSuccess,
                            @Nullable Consumer<Throwable> onError) {
        // The cast selects the Object-request overload rather than the Class<T> one, as for
        // postAsync.
        putAsync(ib, (Object) null, onSuccess, onError);
    }

    /**
     * Invokes an asynchronous HTTP DELETE call on the target.
     *
     * The caller is required to properly prepare the Invocation.Builder.
     */
    protected <T> void deleteAsync(@NonNull Invocation.Builder ib,
                                   @NonNull Class<T> responseClass,
                                   @Nullable Consumer<T> onSuccess,
                                   @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);
        // The body of the 2xx response is read as responseClass. An empty body depends on how
        // readEntity handles that type.
        ib.async().delete(new Callback<>(baseTarget, onSuccess, onError,
                response -> response.readEntity(responseClass)));
    }

    /**
     * Invokes an asynchronous HTTP DELETE call on the target.
     *
     * The caller is required to properly prepare the Invocation.Builder.
     */
    protected void deleteAsync(@NonNull Invocation.Builder ib,
                               @Nullable Consumer<Void> onSuccess,
                               @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);
        // The response body is not read, and onSuccess receives null.
        ib.async().delete(new Callback<>(baseTarget, onSuccess, onError,
                response -> {
                    response.close();
                    return null;
                }));
    }

    /**
     * Invokes an asynchronous HTTP DELETE call on the target.
     *
     * The caller is required to properly prepare the Invocation.Builder.
     */
    protected <T> void deleteWithHeadersAsync(@NonNull Invocation.Builder ib,
                                              @NonNull Class<T> responseClass,
                                              @Nullable Consumer<WithHeaders<T>> onSuccess,
                                              @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);
        ib.async().delete(new Callback<>(baseTarget, onSuccess, onError,
                response -> RestClient.parseResponseWithHeaders(response, responseClass)));
    }

    /**
     * Invokes an asynchronous HTTP HEAD call on the target.
     *
     * The caller is required to properly prepare the Invocation.Builder.
     */
    protected void headAsync(@NonNull Invocation.Builder ib,
                             @Nullable Consumer<MultivaluedMap<String, String>> onSuccess,
                             @Nullable Consumer<Throwable> onError) {
        prepareBuilder(ib);
        // HEAD returns no body, so onSuccess receives the response headers as strings instead.
        ib.async().head(new Callback<>(baseTarget, onSuccess, onError, response -> {
            // The callback has already filtered out non-2xx responses, so this check only throws
            // if that routing changes.
            RestClientException.throwIfNotSuccessful(response);
            return response.getStringHeaders();
        }));
    }

    private Entity<?> createRequestBody(Object request, @NonNull String mediaType) {
        Entity<?> requestBody = null;

        if(request != null) {
            // This is an exact, case-sensitive string match. A value such as "multipart/form-data;
            // boundary=x" does not match and is sent through the plain branch with its own
            // parameters.
            if(MediaType.MULTIPART_FORM_DATA.equals(mediaType)) {
                // A fresh boundary parameter is generated for every multipart request and placed
                // on the Content-Type.
                requestBody = Entity.entity(request,
                        new MediaType(MediaType.MULTIPART_FORM_DATA_TYPE.getType(),
                                MediaType.MULTIPART_FORM_DATA_TYPE.getSubtype(),
                                Collections.singletonMap("boundary", Boundary.createBoundary())));
            } else {
                requestBody = Entity.entity(request, mediaType);
            }
        }

        return requestBody;
    }

    /**
     * Adapts a raw Response into the typed success value or a Throwable for the error consumer.
     * The transformer decides what onSuccess receives, for example an entity, a WithHeaders
     * wrapper, a Page or null.
     */
    public static class Callback<T> implements InvocationCallback<Response> {

        private final WebTarget baseTarget;
        /**
         * Nullable consumers are held as Optionals so a missing callback is simply skipped rather
         * than null-checked at every call.
         */
        private final Optional<Consumer<T>> onSuccess;
        private final Optional<Consumer<Throwable>> onError;
        private final Function<Response, T> transformer;

        private Callback(@NonNull WebTarget baseTarget,
                         @Nullable Consumer<T> onSuccess,
                         @Nullable Consumer<Throwable> onError,
                         @NonNull Function<Response, T> transformer) {
            this.baseTarget = baseTarget;
            this.onSuccess = Optional.ofNullable(onSuccess);
            this.onError = Optional.ofNullable(onError);
            this.transformer = transformer;
        }
        @Override
        public void completed(Response response) {
            // Returning early skips the transformer; the response is closed unread when neither
            // callback was given.
            if (!onSuccess.isPresent() && !onError.isPresent()) {
                response.close();
                return;
            } else if (Response.Status.Family.SUCCESSFUL.equals(response.getStatusInfo().getFamily())) {
                // If only onError was given, this branch does nothing and the transformer is never
                // applied. An exception thrown by the transformer leaves this method and is not
                // passed to onError here.
                onSuccess.ifPresent(os -> os.accept(transformer.apply(response)));
            } else {
                // onSuccess is never called for a non-2xx response, even when onError is absent.
                onError.ifPresent(oe -> oe.accept(toRestClientException(response)));
            }
        }

        @Override
        public void failed(Throwable throwable) {
            // This is a transport-level failure, not an HTTP error status. onSuccess is never
            // invoked from this path.
            onError.ifPresent(oe -> oe.accept(transformToTimeoutException(throwable)));
        }

        /**
         * This is only called from the non-2xx branch of completed(), where throwIfNotSuccessful
         * is expected to throw. Returning normally would mean a success status reached this path,
         * and that is reported as an IllegalStateException.
         */
        private RestClientException toRestClientException(Response response) {
            try {
                RestClientException.throwIfNotSuccessful(response);
            } catch (RestClientException e) {
                return e;
            }
            throw new IllegalStateException("This should never happen.");
        }

        /**
         * A ProcessingException that throwIfTimeout recognizes as a timeout against baseTarget
         * becomes a RestClientTimeoutException. Every other throwable, including non-timeout
         * ProcessingExceptions, reaches onError unchanged.
         */
        private Throwable transformToTimeoutException(Throwable throwable) {
            if (throwable instanceof ProcessingException) {
                try {
                    RestClientTimeoutException.throwIfTimeout(baseTarget, (ProcessingException) throwable);
                } catch (RestClientTimeoutException e) {
                    return e;
                }
            }
            return throwable;
        }
    }

    /**
     * Creates a builder for RestAsyncClient.
     */
    public static RestAsyncClientBuilder builder() {
        return new RestAsyncClientBuilder();
    }

    /**
     * A builder for RestAsyncClient.
     */
    public static class RestAsyncClientBuilder {
        private OracleHttpClientConfig config;

        /**
         * Package-private, so outside callers obtain a builder through RestAsyncClient.builder().
         */
        RestAsyncClientBuilder() {}

        public RestAsyncClientBuilder config(OracleHttpClientConfig config) {
            this.config = config;
            return this;
        }

        /**
         * Builds the RestAsyncClient instance.
         */
        public RestAsyncClient build() {
            // Each build() creates a new HTTP client from the current config. If config() was
            // never called, null is passed to the constructor.
            return new RestAsyncClient(config);
        }

        @Override
        public String toString() {
            return "RestAsyncClient.RestAsyncClientBuilder(config=" + config + ")";
        }
    }
}
