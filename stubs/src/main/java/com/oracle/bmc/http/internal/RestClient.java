// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.RestClient: sends a built request over Jersey, signing it first
// (HTTP signature over method, target, host, date and body), and turns non-2xx answers into BmcException.
package com.oracle.bmc.http.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.bmc.util.internal.Consumer;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

public class RestClient implements AutoCloseable {
    private final Client client;
    private final RequestSigner defaultRequestSigner;
    private final Map<SigningStrategy, RequestSigner> requestSigners;
    private final ClientConfigurator clientConfigurator;
    private final ExecutorService executor;
    private volatile WrappedWebTarget baseTarget;

    public RestClient(Client client, RequestSigner defaultRequestSigner, Map<SigningStrategy, RequestSigner> requestSigners,
            ClientConfigurator clientConfigurator, ClientConfiguration configuration) {
        this.client = client;
        this.defaultRequestSigner = defaultRequestSigner;
        this.requestSigners = requestSigners;
        this.clientConfigurator = clientConfigurator;
        this.executor = Executors.newFixedThreadPool(Math.max(1, configuration.getMaxAsyncThreads()), r -> {
            Thread t = new Thread(r, "bmc-rest-client");
            t.setDaemon(true);
            return t;
        });
    }

    public void setEndpoint(String endpoint) {
        this.baseTarget = new WrappedWebTarget(client.target(endpoint));
    }

    public WrappedWebTarget getBaseTarget() {
        if (baseTarget == null) {
            throw new IllegalStateException("No endpoint set on the client");
        }
        return baseTarget;
    }

    public ClientConfigurator getClientConfigurator() {
        return clientConfigurator;
    }

    public Client getClient() {
        return client;
    }

    @Override
    public void close() {
        executor.shutdown();
        client.close();
    }

    // ---- synchronous calls ----

    public Response get(WrappedInvocationBuilder ib, BmcRequest<?> request) {
        return call("GET", ib, null, request);
    }

    public Response head(WrappedInvocationBuilder ib, BmcRequest<?> request) {
        return call("HEAD", ib, null, request);
    }

    public Response delete(WrappedInvocationBuilder ib, BmcRequest<?> request) {
        return call("DELETE", ib, null, request);
    }

    public Response post(WrappedInvocationBuilder ib, BmcRequest<?> request) {
        return call("POST", ib, null, request);
    }

    public Response post(WrappedInvocationBuilder ib, Object body, BmcRequest<?> request) {
        return call("POST", ib, body, request);
    }

    public Response put(WrappedInvocationBuilder ib, BmcRequest<?> request) {
        return call("PUT", ib, null, request);
    }

    public Response put(WrappedInvocationBuilder ib, Object body, BmcRequest<?> request) {
        return call("PUT", ib, body, request);
    }

    // ---- asynchronous calls with consumers ----

    public Future<Response> get(WrappedInvocationBuilder ib, BmcRequest<?> request, Consumer<Response> onSuccess,
            Consumer<Throwable> onError) {
        return async(() -> call("GET", ib, null, request), onSuccess, onError);
    }

    public Future<Response> delete(WrappedInvocationBuilder ib, BmcRequest<?> request, Consumer<Response> onSuccess,
            Consumer<Throwable> onError) {
        return async(() -> call("DELETE", ib, null, request), onSuccess, onError);
    }

    public Future<Response> post(WrappedInvocationBuilder ib, BmcRequest<?> request, Consumer<Response> onSuccess,
            Consumer<Throwable> onError) {
        return async(() -> call("POST", ib, null, request), onSuccess, onError);
    }

    public Future<Response> post(WrappedInvocationBuilder ib, Object body, BmcRequest<?> request,
            Consumer<Response> onSuccess, Consumer<Throwable> onError) {
        return async(() -> call("POST", ib, body, request), onSuccess, onError);
    }

    public Future<Response> put(WrappedInvocationBuilder ib, Object body, BmcRequest<?> request,
            Consumer<Response> onSuccess, Consumer<Throwable> onError) {
        return async(() -> call("PUT", ib, body, request), onSuccess, onError);
    }

    private Future<Response> async(Supplier<Response> call, Consumer<Response> onSuccess, Consumer<Throwable> onError) {
        CompletableFuture<Response> future = CompletableFuture.supplyAsync(call, executor);
        future.whenComplete((response, error) -> {
            if (error != null) {
                Throwable cause = error.getCause() != null ? error.getCause() : error;
                if (onError != null) {
                    onError.accept(cause);
                }
            } else if (onSuccess != null) {
                onSuccess.accept(response);
            }
        });
        return future;
    }

    // ---- future suppliers: the call starts when the supplier is applied to a handler ----

    public <REQ extends BmcRequest<?>, RESP> Function<AsyncHandler<REQ, RESP>, Future<RESP>> getFutureSupplier(
            REQ request, WrappedInvocationBuilder ib, Function<Response, RESP> transformer) {
        return handler -> transformAsync(request, () -> call("GET", ib, null, request), transformer, handler);
    }

    public <REQ extends BmcRequest<?>, RESP> Function<AsyncHandler<REQ, RESP>, Future<RESP>> deleteFutureSupplier(
            REQ request, WrappedInvocationBuilder ib, Function<Response, RESP> transformer) {
        return handler -> transformAsync(request, () -> call("DELETE", ib, null, request), transformer, handler);
    }

    public <REQ extends BmcRequest<?>, RESP> Function<AsyncHandler<REQ, RESP>, Future<RESP>> postFutureSupplier(
            REQ request, WrappedInvocationBuilder ib, Function<Response, RESP> transformer) {
        return handler -> transformAsync(request, () -> call("POST", ib, null, request), transformer, handler);
    }

    public <REQ extends BmcRequest<?>, RESP> Function<AsyncHandler<REQ, RESP>, Future<RESP>> postFutureSupplier(
            REQ request, Object body, WrappedInvocationBuilder ib, Function<Response, RESP> transformer) {
        return handler -> transformAsync(request, () -> call("POST", ib, body, request), transformer, handler);
    }

    public <REQ extends BmcRequest<?>, RESP> Function<AsyncHandler<REQ, RESP>, Future<RESP>> putFutureSupplier(
            REQ request, Object body, WrappedInvocationBuilder ib, Function<Response, RESP> transformer) {
        return handler -> transformAsync(request, () -> call("PUT", ib, body, request), transformer, handler);
    }

    private <REQ, RESP> Future<RESP> transformAsync(REQ request, Supplier<Response> call,
            Function<Response, RESP> transformer, AsyncHandler<REQ, RESP> handler) {
        CompletableFuture<RESP> future = CompletableFuture.supplyAsync(() -> transformer.apply(call.get()), executor);
        if (handler != null) {
            future.whenComplete((result, error) -> {
                if (error != null) {
                    handler.onError(request, error.getCause() != null ? error.getCause() : error);
                } else {
                    handler.onSuccess(request, result);
                }
            });
        }
        return future;
    }

    // ---- the call itself ----

    private Response call(String method, WrappedInvocationBuilder ib, Object body, BmcRequest<?> request) {
        Invocation.Builder builder = ib.getInvocationBuilder();
        MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
        for (Map.Entry<String, List<Object>> e : ib.getHeaders().entrySet()) {
            headers.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        Entity<?> entity = null;
        Object signedBody = null;
        String contentType = headerValue(headers, HttpHeaders.CONTENT_TYPE);
        if (body instanceof InputStream || body instanceof byte[]) {
            MediaType type = contentType != null ? MediaType.valueOf(contentType) : MediaType.APPLICATION_OCTET_STREAM_TYPE;
            entity = Entity.entity(body, type);
            signedBody = body instanceof byte[] ? body : null;
        } else if (body != null || method.equals("POST") || method.equals("PUT")) {
            String json;
            try {
                json = body == null ? "" : RestClientFactory.getObjectMapper().writeValueAsString(body);
            } catch (JsonProcessingException e) {
                throw new BmcException(false, "Could not serialize request body", e, null);
            }
            MediaType type = contentType != null ? MediaType.valueOf(contentType) : MediaType.APPLICATION_JSON_TYPE;
            if (contentType == null) {
                headers.putSingle(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON);
            }
            entity = Entity.entity(json, type);
            signedBody = json;
        }
        RequestSigner signer = defaultRequestSigner;
        if (signer != null) {
            Map<String, List<String>> toSign = new HashMap<>();
            for (Map.Entry<String, List<Object>> e : headers.entrySet()) {
                List<String> values = new ArrayList<>();
                e.getValue().forEach(v -> values.add(String.valueOf(v)));
                toSign.put(e.getKey().toLowerCase(Locale.ROOT), values);
            }
            if (body instanceof InputStream && !toSign.containsKey("x-content-sha256")) {
                signer = requestSigners != null && requestSigners.get(SigningStrategy.EXCLUDE_BODY) != null
                        ? requestSigners.get(SigningStrategy.EXCLUDE_BODY) : signer;
            }
            Map<String, String> signed = signer.signRequest(ib.getRequestUri(), method, toSign, signedBody);
            for (Map.Entry<String, String> e : signed.entrySet()) {
                // Jersey computes these two from the connection and the entity itself
                if (!e.getKey().equalsIgnoreCase(HttpHeaders.CONTENT_LENGTH) && !e.getKey().equalsIgnoreCase("host")) {
                    headers.putSingle(e.getKey(), e.getValue());
                }
            }
        }
        // Jersey sets the length from the entity it writes
        headers.keySet().removeIf(k -> k.equalsIgnoreCase(HttpHeaders.CONTENT_LENGTH));
        builder.headers(headers);
        if (request != null && request.getInvocationCallback() != null) {
            request.getInvocationCallback().accept(builder);
        }
        Response response;
        try {
            response = entity == null ? builder.method(method) : builder.method(method, entity);
        } catch (ProcessingException e) {
            boolean timeout = e.getCause() instanceof SocketTimeoutException;
            throw new BmcException(timeout, "Error calling " + method + " " + ib.getRequestUri() + ": " + e.getMessage(),
                    e, null);
        }
        ResponseHelper.throwIfNotSuccessful(response);
        return response;
    }

    private static String headerValue(MultivaluedMap<String, Object> headers, String name) {
        for (Map.Entry<String, List<Object>> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return String.valueOf(e.getValue().get(0));
            }
        }
        return null;
    }
}
