/*
 * Sends HTTP requests through a JAX-RS client without blocking and hands each outcome to
 * caller-supplied consumers instead of returning it. Every verb method first passes the builder to
 * the superclass's prepareBuilder. It then attaches a body if the verb takes one, built by
 * createRequestBody or Entity.json. Finally it submits the request with a Callback holding the
 * success consumer, the error consumer and a transformer lambda that turns a 2xx Response into the
 * result type. Callback sends 2xx responses through the transformer to onSuccess, other statuses
 * to onError as RestClientException, and transport failures to onError. Shorter overloads delegate
 * with "GET", null bodies or "application/json" filled in.
 */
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

public class RestAsyncClient extends BaseRestClient {

    /**
     * Builds a default client configuration from just the endpoint string, then takes the same
     * path as the config constructor.
     */
    protected RestAsyncClient(@NonNull final String endpoint) {
        this(OracleHttpClientConfig.defaultConfig(endpoint));
    }

    protected RestAsyncClient(final OracleHttpClientConfig config) {
        // Creates the HTTP client from the config and parses the same config's endpoint with
        // URI.create, so a malformed endpoint string fails here with IllegalArgumentException
        // before any request is made.
        this(OracleHttpClientBuilder.buildHttpClient(config), URI.create(config.getEndpoint()));
    }

    protected RestAsyncClient(@NonNull final Client client, @NonNull final URI endpoint) {
        super(client, endpoint);
    }

    protected <T> void getAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<T> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // The builder must be prepared before async() is called, because the invocation is built
        // from the builder's state at that moment.
        prepareBuilder(ib);
        // The transformer runs only after Callback has seen a 2xx status, so it only has to turn
        // the body into responseClass.
        ib.async().get(new Callback<>(baseTarget, onSuccess, onError, response ->
                RestClientException.readEntityOrThrow(response, responseClass)));
    }

    protected <T> void getWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<WithHeaders<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);
        // Same flow as getAsync, but the success consumer receives the parsed value wrapped
        // together with the response headers.
        ib.async().get(new Callback<>(baseTarget, onSuccess, onError, response ->
                RestClient.parseResponseWithHeaders(response, responseClass)));
    }

    protected <T> void listAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final String method,
            final Object request,
            final String mediaType,
            @NonNull final GenericType<List<T>> responseType,
            @Nullable final Consumer<List<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);

        // The method name is compared case-insensitively, so "get" and "Get" also take this
        // branch. GET never sends a body, so request and mediaType are ignored here.
        if ("GET".equalsIgnoreCase(method)) {
            ib.async().get(new Callback<>(baseTarget, onSuccess, onError,
                    response -> (List<T>) RestClientException.readEntityOrThrow(response, responseType)));
        } else {
            // For non-GET methods mediaType must not be null even when request is null, because
            // createRequestBody's Lombok null check on mediaType throws NullPointerException
            // before the request is sent.
            final Entity<?> requestBody = createRequestBody(request, mediaType);

            ib.async().method(method, requestBody, new Callback<>(baseTarget, onSuccess, onError,
                    response -> (List<T>) RestClientException.readEntityOrThrow(response, responseType)));
        }
    }

    protected <T> void listAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final GenericType<List<T>> responseType,
            @Nullable final Consumer<List<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Fixing the method to "GET" means the null request and media type are never read.
        listAsync(ib, "GET", null, null, responseType, onSuccess, onError);
    }

    protected <T> void listWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final String method,
            final Object request,
            final String mediaType,
            @NonNull final GenericType<List<T>> responseType,
            @Nullable final Consumer<WithHeaders<List<T>>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Same dispatch as listAsync, but the consumer gets the list together with the response
        // headers.
        prepareBuilder(ib);

        if ("GET".equalsIgnoreCase(method)) {
            ib.async().get(new Callback<>(baseTarget, onSuccess, onError,
                    response -> RestClient.parseResponseWithHeaders(response, responseType)));
        } else {
            final Entity<?> requestBody = createRequestBody(request, mediaType);

            ib.async().method(method, requestBody, new Callback<>(baseTarget, onSuccess, onError,
                    response -> RestClient.parseResponseWithHeaders(response, responseType)));
        }
    }

    protected <T> void listWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final GenericType<List<T>> responseType,
            @Nullable final Consumer<WithHeaders<List<T>>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Does the same thing as calling the longer overload with "GET", without going through its
        // method check.
        prepareBuilder(ib);
        ib.async().get(new Callback<>(baseTarget, onSuccess, onError, response ->
                RestClient.parseResponseWithHeaders(response, responseType)));
    }

    protected <T> void listPageAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final String method,
            final Object request,
            final String mediaType,
            @NonNull final GenericType<List<T>> responseType,
            @Nullable final Consumer<Page<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);

        // GET sends no body; any other method builds one from request and mediaType. Either way
        // the 2xx response is parsed into a Page of T.
        if ("GET".equalsIgnoreCase(method)) {
            ib.async().get(new Callback<>(baseTarget, onSuccess, onError,
                    response -> RestClient.parsePagedResponse(response, responseType)));
        } else {
            final Entity<?> requestBody = createRequestBody(request, mediaType);

            ib.async().method(method, requestBody, new Callback<>(baseTarget, onSuccess, onError,
                    response -> RestClient.parsePagedResponse(response, responseType)));
        }
    }

    protected <T> void listPageAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final GenericType<List<T>> responseType,
            @Nullable final Consumer<Page<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Same result as listPageAsync with "GET", written out directly instead of delegating.
        prepareBuilder(ib);
        ib.async().get(new Callback<>(baseTarget, onSuccess, onError, response ->
                RestClient.parsePagedResponse(response, responseType)));
    }

    protected <T> void listPageWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final String method,
            final Object request,
            final String mediaType,
            @NonNull final GenericType<List<T>> responseType,
            @Nullable final Consumer<WithHeaders<Page<T>>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);

        // Like listPageAsync, but the page is delivered wrapped with the response headers.
        if ("GET".equalsIgnoreCase(method)) {
            ib.async().get(new Callback<>(baseTarget, onSuccess, onError,
                    response -> RestClient.parsePagedResponseWithHeaders(response, responseType)));
        } else {
            final Entity<?> requestBody = createRequestBody(request, mediaType);
            ib.async().method(method, requestBody, new Callback<>(baseTarget, onSuccess, onError,
                    response -> RestClient.parsePagedResponseWithHeaders(response, responseType)));
        }
    }

    protected <T> void listPageWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final GenericType<List<T>> responseType,
            @Nullable final Consumer<WithHeaders<Page<T>>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Delegates with "GET", so no body is built and the null media type is never checked.
        listPageWithHeadersAsync(ib, "GET", null, null, responseType,
                onSuccess, onError);
    }

    protected <T> void postAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<T> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Fixes the content type to "application/json". A null request still produces no body,
        // because createRequestBody returns null for it.
        postAsync(ib, request, "application/json", responseClass, onSuccess, onError);
    }

    protected <T> void postAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @NonNull final String mediaType,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<T> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);
        final Entity<?> requestBody = createRequestBody(request, mediaType);
        // The transformer reads the entity without checking the status, because Callback only
        // calls it for 2xx responses.
        ib.async().post(requestBody, new Callback<>(baseTarget, onSuccess, onError,
                (response) -> response.readEntity(responseClass)));
    }

    protected <T> void postWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<WithHeaders<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Adds the JSON default and delegates to the overload that takes a media type.
        postWithHeadersAsync(ib, request, "application/json", responseClass, onSuccess, onError);
    }

    protected <T> void postWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @NonNull final String mediaType,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<WithHeaders<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);
        final Entity<?> requestBody = createRequestBody(request, mediaType);
        // On a 2xx response the consumer gets the body as responseClass together with the response
        // headers.
        ib.async().post(requestBody, new Callback<>(baseTarget, onSuccess, onError,
                response -> RestClient.parseResponseWithHeaders(response, responseClass)));
    }

    protected void postAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @Nullable final Consumer<Void> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Void-result variant with the JSON default. The consumer receives null on success.
        postAsync(ib, request, "application/json", onSuccess, onError);
    }

    protected void postAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @NonNull final String mediaType,
            @Nullable final Consumer<Void> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);
        final Entity<?> requestBody = createRequestBody(request, mediaType);
        // Nothing is read from a successful response, so it is closed here to release the
        // underlying connection, and onSuccess is given null.
        ib.async().post(requestBody, new Callback<>(baseTarget, onSuccess, onError, response -> {
            response.close();
            return null;
        }));
    }

    protected <T> void postAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<T> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // A null request makes createRequestBody return a null entity, so the POST goes out
        // without a body.
        postAsync(ib, null, responseClass, onSuccess, onError);
    }

    protected <T> void postWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<WithHeaders<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Null request, so the POST has no entity, but the response headers are still delivered
        // with the parsed body.
        postWithHeadersAsync(ib, null, responseClass, onSuccess, onError);
    }

    protected void postAsync(
            @NonNull final Invocation.Builder ib,
            @Nullable final Consumer<Void> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // The cast picks the Object-request overload. Without it, null fits the more specific
        // Class<T> overload, whose Lombok @NonNull check on responseClass would throw
        // NullPointerException.
        postAsync(ib, (Object) null, onSuccess, onError);
    }

    protected <T> void patchAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<T> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Unlike POST and PUT, PATCH ignores any media type. A non-null request is always sent as
        // JSON, and a null request sends no entity.
        prepareBuilder(ib);
        Entity<?> requestBody = null;
        if (request != null) {
            requestBody = Entity.json(request);
        }
        // PATCH has no dedicated async verb method in JAX-RS, so it goes through the generic
        // method call with the name "PATCH".
        ib.async().method("PATCH", requestBody, new Callback<>(baseTarget, onSuccess, onError,
                (response) -> response.readEntity(responseClass)));
    }

    protected <T> void patchWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<WithHeaders<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Same body rule as patchAsync: JSON when request is non-null, otherwise no entity.
        prepareBuilder(ib);
        Entity<?> requestBody = null;
        if (request != null) {
            requestBody = Entity.json(request);
        }
        ib.async().method("PATCH", requestBody, new Callback<>(baseTarget, onSuccess, onError,
                response -> RestClient.parseResponseWithHeaders(response, responseClass)));
    }

    protected void patchAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @Nullable final Consumer<Void> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);
        Entity<?> requestBody = null;
        if (request != null) {
            requestBody = Entity.json(request);
        }
        // No result is wanted, so the response is closed and the consumer receives null.
        ib.async().method("PATCH", requestBody, new Callback<>(baseTarget, onSuccess, onError, response -> {
            response.close();
            return null;
        }));
    }

    protected <T> void patchAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<T> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Sends a PATCH without a body and reads the 2xx response as responseClass.
        patchAsync(ib, null, responseClass, onSuccess, onError);
    }

    protected <T> void patchWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<WithHeaders<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Bodyless PATCH whose result arrives together with the response headers.
        patchWithHeadersAsync(ib, null, responseClass, onSuccess, onError);
    }

    protected void patchAsync(
            @NonNull final Invocation.Builder ib,
            @Nullable final Consumer<Void> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // The (Object) cast avoids the Class<T> overload, which would reject the null as
        // responseClass.
        patchAsync(ib, (Object) null, onSuccess, onError);
    }

    protected <T> void putAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<T> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Fills in "application/json" as the media type used when request is non-null.
        putAsync(ib, request, "application/json", responseClass, onSuccess, onError);
    }

    protected <T> void putAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @NonNull final String mediaType,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<T> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);
        final Entity<?> requestBody = createRequestBody(request, mediaType);
        // Only 2xx responses reach this transformer, so the entity is read directly as
        // responseClass.
        ib.async().put(requestBody, new Callback<>(baseTarget, onSuccess, onError,
                (response) -> response.readEntity(responseClass)));
    }

    protected <T> void putWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<WithHeaders<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // JSON default, then delegates to the overload that takes a media type.
        putWithHeadersAsync(ib, request, "application/json", responseClass, onSuccess, onError);
    }

    protected <T> void putWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @NonNull final String mediaType,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<WithHeaders<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);
        final Entity<?> requestBody = createRequestBody(request, mediaType);
        // The parsed body is delivered together with the response headers.
        ib.async().put(requestBody, new Callback<>(baseTarget, onSuccess, onError,
                response -> RestClient.parseResponseWithHeaders(response, responseClass)));
    }

    protected void putAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @Nullable final Consumer<Void> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Void-result PUT with the JSON default.
        putAsync(ib, request, "application/json", onSuccess, onError);
    }

    protected void putAsync(
            @NonNull final Invocation.Builder ib,
            final Object request,
            @NonNull final String mediaType,
            @Nullable final Consumer<Void> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);
        final Entity<?> requestBody = createRequestBody(request, mediaType);
        // The response is closed without reading the body, and onSuccess gets null.
        ib.async().put(requestBody, new Callback<>(baseTarget, onSuccess, onError, response -> {
            response.close();
            return null;
        }));
    }

    protected <T> void putAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<T> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // A null request becomes a null entity, so the PUT carries no body.
        putAsync(ib, null, responseClass, onSuccess, onError);
    }

    protected <T> void putWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<WithHeaders<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Bodyless PUT whose result comes with the response headers.
        putWithHeadersAsync(ib, null, responseClass, onSuccess, onError);
    }

    protected void putAsync(
            @NonNull final Invocation.Builder ib,
            @Nullable final Consumer<Void> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        // Without the (Object) cast, null would bind to the Class<T> overload and fail its null
        // check on responseClass.
        putAsync(ib, (Object) null, onSuccess, onError);
    }

    protected <T> void deleteAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<T> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);
        // DELETE never carries a body. The 2xx response entity is read as responseClass.
        ib.async().delete(new Callback<>(baseTarget, onSuccess, onError,
                response -> response.readEntity(responseClass)));
    }

    protected void deleteAsync(
            @NonNull final Invocation.Builder ib,
            @Nullable final Consumer<Void> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);
        // The response is closed unread, and the consumer gets null.
        ib.async().delete(new Callback<>(baseTarget, onSuccess, onError, response -> {
            response.close();
            return null;
        }));
    }

    protected <T> void deleteWithHeadersAsync(
            @NonNull final Invocation.Builder ib,
            @NonNull final Class<T> responseClass,
            @Nullable final Consumer<WithHeaders<T>> onSuccess,
            @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);
        // Delivers the DELETE result together with the response headers.
        ib.async().delete(new Callback<>(baseTarget, onSuccess, onError,
                response -> RestClient.parseResponseWithHeaders(response, responseClass)));
    }

    protected void headAsync(@NonNull final Invocation.Builder ib,
                             @Nullable final Consumer<MultivaluedMap<String, String>> onSuccess,
                             @Nullable final Consumer<Throwable> onError) {
        prepareBuilder(ib);
        // HEAD responses have no body, so on success the consumer gets only the response headers
        // with their values as strings.
        ib.async().head(new Callback<>(baseTarget, onSuccess, onError,
                response -> {
                    RestClientException.throwIfNotSuccessful(response);
                    return response.getStringHeaders();
                }));
    }

    /**
     * Returns null for a null request, whatever the media type, so callers pass the null on as a
     * bodyless request. The match on "multipart/form-data" is exact and case-sensitive, so
     * "multipart/form-data; charset=UTF-8" takes the plain branch and gets no generated boundary.
     */
    private Entity<?> createRequestBody(final Object request, final @NonNull String mediaType) {
        Entity<?> requestBody = null;
        if (request != null) {
            if (mediaType.equals("multipart/form-data")) {
                // For multipart a new boundary is generated on each call and put into the
                // Content-Type parameters, so the header names the boundary the multipart body is
                // written with.
                requestBody = Entity.entity(
                        request,
                        new MediaType(MediaType.MULTIPART_FORM_DATA_TYPE.getType(),
                                MediaType.MULTIPART_FORM_DATA_TYPE.getSubtype(),
                                Collections.singletonMap("boundary", Boundary.createBoundary())));
            } else {
                // The media type string is handed to Entity.entity as given, so it must be a
                // parseable type such as "application/json".
                requestBody = Entity.entity(request, mediaType);
            }
        }
        return requestBody;
    }

    /**
     * Returns a new builder each time. The builder's config must be set before build is called.
     */
    public static RestAsyncClientBuilder builder() {
        return new RestAsyncClientBuilder();
    }

    /**
     * Adapts the JAX-RS completion callback to the caller's consumers. T is the type the
     * transformer produces from a successful Response. The constructor is private, so only the
     * enclosing client creates instances.
     */
    public static class Callback<T> implements InvocationCallback<Response> {

        /**
         * Used only to decide whether a transport failure counts as a timeout.
         */
        private final WebTarget baseTarget;
        /**
         * Wrapping the nullable consumers in Optional lets either one be omitted, so the caller
         * can ignore that outcome.
         */
        private final Optional<Consumer<T>> onSuccess;
        private final Optional<Consumer<Throwable>> onError;
        /**
         * Turns a 2xx Response into the value given to onSuccess. Each verb method supplies its
         * own, and the Void variants close the response and return null.
         */
        private final Function<Response, T> transformer;

        private Callback(
                @NonNull final WebTarget baseTarget,
                @Nullable final Consumer<T> onSuccess,
                @Nullable final Consumer<Throwable> onError,
                @NonNull final Function<Response, T> transformer) {
            this.baseTarget = baseTarget;
            this.onSuccess = Optional.ofNullable(onSuccess);
            this.onError = Optional.ofNullable(onError);
            this.transformer = transformer;
        }

        @Override
        public void completed(final Response response) {
            // With no consumer at all the response is closed at once, so an unread response is not
            // left holding its connection.
            if (!onSuccess.isPresent() && !onError.isPresent()) {
                response.close();
                return;
            }

            // Only the 2xx family counts as success. For example, 204 goes to the transformer,
            // while 301, 404 or 503 become a RestClientException for onError. An exception thrown
            // by the transformer or by onSuccess escapes completed and is not passed to onError.
            if (Response.Status.Family.SUCCESSFUL.equals(response.getStatusInfo().getFamily())) {
                onSuccess.ifPresent(os -> os.accept(transformer.apply(response)));
            } else {
                // The exception is built only when onError is present, so without an error
                // consumer a non-2xx response is dropped silently.
                onError.ifPresent(oe -> oe.accept(toRestClientException(response)));
            }
        }

        @Override
        public void failed(final Throwable throwable) {
            // Called for transport-level failures, when no response arrived. If onError is absent,
            // the failure is dropped.
            onError.ifPresent(oe -> oe.accept(transformToTimeoutException(throwable)));
        }

        // Only called for non-successful responses, so throwIfNotSuccessful always throws here.
        private RestClientException toRestClientException(final Response response) {
            // throwIfNotSuccessful reports failure only by throwing, so the exception is caught
            // here and returned as a value the error consumer can take.
            try {
                RestClientException.throwIfNotSuccessful(response);
            } catch (RestClientException e) {
                return e;
            }
            // Reached only if throwIfNotSuccessful returns normally for a non-2xx response. The
            // IllegalStateException then escapes completed instead of reaching onError.
            throw new IllegalStateException("This should never happen.");
        }

        /**
         * Only ProcessingException is checked against the base target. If throwIfTimeout throws,
         * its RestClientTimeoutException replaces the original. Otherwise, and for any other
         * throwable type, the original is returned unchanged.
         */
        private Throwable transformToTimeoutException(final Throwable throwable) {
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
     * Holds a single config and creates one client from it. The constructor has package access, so
     * outside code gets an instance through RestAsyncClient.builder().
     */
    public static class RestAsyncClientBuilder {
        private OracleHttpClientConfig config;

        RestAsyncClientBuilder() {
        }

        /**
         * Returns this so calls can be chained, for example builder().config(c).build().
         */
        public RestAsyncClientBuilder config(OracleHttpClientConfig config) {
            this.config = config;
            return this;
        }

        public RestAsyncClient build() {
            // Each call creates a new client with its own HTTP client. The config must be set,
            // because the constructor calls config.getEndpoint().
            return new RestAsyncClient(config);
        }

        @Override
        public String toString() {
            // Includes the config's own string form, so the output shows whatever that form
            // exposes.
            return "RestAsyncClient.RestAsyncClientBuilder(config=" + config + ")";
        }

    }
}
