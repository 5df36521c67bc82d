/*
 * Sends one JSON request over HTTP and maps the response body to a fixed class, retrying under an
 * HttpRetryPolicy. getResponse checks the endpoint and calls createRequest. That method uses
 * getRequest to pick the method and serialize the body, then adds back-off handlers, timeouts, a
 * request-id header, caller headers and Accept headers. The request is then executed, its body
 * read as UTF-8 and either returned as raw text or parsed as JSON, and the connection is released
 * in every case. All instances share one static ObjectMapper, configured before any reader or
 * writer is made.
 */
package com.oracle.pic.commons.http;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpBackOffIOExceptionHandler;
import com.google.api.client.http.HttpBackOffUnsuccessfulResponseHandler;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.util.Charsets;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.client.util.Preconditions;
import com.google.common.base.Verify;
import com.oracle.pic.commons.rid.RequestIdHolder;
import com.oracle.pic.commons.rid.RequestIdUtils;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.IOUtils;

/**
 * Retryable http client that retries requests on server errors and I/O failures with exponential back-off,
 * limited by the total elapsed time.
 */
@Slf4j
public class RetryableHttpClient<T, R> implements HttpClient<T, R> {

    /**
     * Initialized per instance, after the static block has already registered the modules on
     * OBJECT_MAPPER.
     */
    private final ObjectWriter requestWriter = OBJECT_MAPPER.writer();
    private final ObjectReader responseReader;
    private final NetHttpTransport netHttpTransport;
    private final HttpRetryPolicy httpRetryPolicy;
    private static final String DATE = "Date";
    private static final String AUTHORIZATION = "Authorization";
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // Lets java.time values such as Duration, and Jdk8 types such as Optional, be written and
        // read as JSON.
        OBJECT_MAPPER.registerModule(new JavaTimeModule());
        OBJECT_MAPPER.registerModule(new Jdk8Module());
    }

    private final Class<R> responseType;

    public RetryableHttpClient(Class<R> responseClass) {
        this(responseClass, HttpRetryPolicy.DEFAULT_RETRY_POLICY);
    }

    public RetryableHttpClient(Class<R> responseClass, HttpRetryPolicy retryPolicy) {
        // A null response class fails here with a NullPointerException that carries this message.
        responseReader = OBJECT_MAPPER.readerFor(Preconditions.checkNotNull(responseClass, "Response class cannot be null"));
        netHttpTransport = new NetHttpTransport();
        httpRetryPolicy = Preconditions.checkNotNull(retryPolicy, "Retry policy cannot be null");
        responseType = responseClass;
    }

    @Override
    public R getResponse(final URI endpoint, final HttpClient.RequestType requestType, final Optional<T> requestObject, final Optional<Map<String, String>> headers)
            throws IOException {
        // Both checks throw Guava's VerifyException; a relative URI such as "/path" has no scheme
        // and is rejected.
        Verify.verify(endpoint != null, "Endpoint cannot be null");
        Verify.verify(endpoint.isAbsolute(), "Endpoint has to be an absolute uri");
        log.debug("Target endpoint '{}'", endpoint);

        final HttpRequest request = createRequest(endpoint, requestType, requestObject, headers);
        // Retries on 5xx responses and on I/O errors happen inside execute through the handlers
        // set in createRequest. If execute throws, no response exists, so nothing needs to be
        // disconnected.
        HttpResponse response = request.execute();
        try {
            final String body = IOUtils.toString(response.getContent(), Charsets.UTF_8);
            // A String response type skips JSON parsing and returns the body as is; the cast holds
            // because R is String in this case.
            if (responseType == String.class) {
                return (R) body;
            }
            return responseReader.readValue(body);
        } finally {
            // Releases the connection even when reading or parsing the body throws.
            response.disconnect();
        }
    }

    /**
     * POST and PUT must carry a body, which is sent as JSON with type application/json. GET and
     * DELETE ignore requestObject. A null requestType makes the switch throw NullPointerException
     * before any case is reached.
     */
    private HttpRequest getRequest(final URI requestUri, final HttpClient.RequestType requestType, final Optional<T> requestObject) throws IOException {
        final HttpRequestFactory requestFactory = netHttpTransport.createRequestFactory();
        final HttpRequest request;
        switch (requestType) {
            case POST:
                // A serialization failure on the next line raises JsonProcessingException, which
                // createRequest turns into IllegalArgumentException.
                if (!requestObject.isPresent()) throw new IllegalArgumentException("Request object is missing");
                request = requestFactory.buildPostRequest(
                        new GenericUrl(requestUri),
                        ByteArrayContent.fromString("application/json", requestWriter.writeValueAsString(requestObject.get())));
                break;
            case PUT:
                if (!requestObject.isPresent()) throw new IllegalArgumentException("Request object is missing");
                request = requestFactory.buildPutRequest(
                        new GenericUrl(requestUri),
                        ByteArrayContent.fromString("application/json", requestWriter.writeValueAsString(requestObject.get())));
                break;
            case GET:
                request = requestFactory.buildGetRequest(new GenericUrl(requestUri));
                break;
            case DELETE:
                request = requestFactory.buildDeleteRequest(new GenericUrl(requestUri));
                break;
            default:
                throw new IllegalArgumentException(String.format("Unsupported request type '%s'", requestType));
        }
        return request;
    }

    /**
     * Gets the outgoing/downstream request id. If there is not RID is available locally, this method will generate
     * a new one.
     */
    protected Optional<String> getRequestId() {
        // When the holder yields no downstream id, a new id is generated. Because of this the
        // result is always present, unless a subclass overrides the method to return empty, which
        // skips the header.
        String rid = RequestIdUtils.getDownStreamRequestId(RequestIdHolder.get());
        if (rid == null) {
            rid = RequestIdUtils.generateDownStreamRequestId();
            log.debug("Generated downstream request ID {}", rid);
        }
        return Optional.of(rid);
    }

    protected HttpRequest createRequest(final URI endpoint, final HttpClient.RequestType requestType, final Optional<T> requestObject, final Optional<Map<String, String>> headers)
            throws IOException {
        try {
            // Build the request
            final HttpRequest request = getRequest(endpoint, requestType, requestObject);
            // One back-off object is shared by both handlers, so retries after server errors and
            // after I/O failures count against the same elapsed-time limit. The maximum interval
            // equals the elapsed limit, so a single wait can grow up to that limit. Each duration
            // is cast to int milliseconds and must fit in that range.
            final ExponentialBackOff backOff = new ExponentialBackOff.Builder()
                    .setInitialIntervalMillis((int) httpRetryPolicy.getInitialBackOff().toMillis())
                    .setMaxElapsedTimeMillis((int) httpRetryPolicy.getMaxElapsedTime().toMillis())
                    .setMaxIntervalMillis((int) httpRetryPolicy.getMaxElapsedTime().toMillis())
                    .setMultiplier(httpRetryPolicy.getMultiplier())
                    .setRandomizationFactor(httpRetryPolicy.getRandomizationFactor())
                    .build();
            final HttpBackOffUnsuccessfulResponseHandler handler = new HttpBackOffUnsuccessfulResponseHandler(backOff);
            final HttpBackOffIOExceptionHandler ioExceptionHandler = new HttpBackOffIOExceptionHandler(backOff);
            // Set the backoff policy
            handler.setBackOffRequired(HttpBackOffUnsuccessfulResponseHandler.BackOffRequired.ON_SERVER_ERROR);
            request.setUnsuccessfulResponseHandler(handler);
            // The same limit applies separately to connecting and to each read, on every attempt.
            request.setConnectTimeout((int) httpRetryPolicy.getTimeOut().toMillis());
            request.setReadTimeout((int) httpRetryPolicy.getTimeOut().toMillis());
            request.setIOExceptionHandler(ioExceptionHandler);

            // Add the outgoing request's request ID (not the original request ID), even in the event of a passthru
            final Optional<String> requestId = getRequestId();
            if (requestId.isPresent()) {
                // Set before the caller's headers, so a caller entry with this name replaces it at
                // the generic set below.
                request.getHeaders().set("opc-request-id", requestId.get());
            }
            if (headers.isPresent()) {
                for (Map.Entry<String, String> entry : headers.get().entrySet()) {
                    // Keys are matched case-insensitively; a null key throws NullPointerException
                    // here.
                    if (DATE.equalsIgnoreCase(entry.getKey().toString())) {
                        request.getHeaders().setDate(entry.getValue().toString());
                    } else if (AUTHORIZATION.equalsIgnoreCase(entry.getKey().toString())) {
                        request.getHeaders().setAuthorization(entry.getValue().toString());
                    } else if (CONTENT_LENGTH.equalsIgnoreCase(entry.getKey().toString())) {
                        // no need to set content length. httpTransport computes it for us
                    } else if (CONTENT_TYPE.equalsIgnoreCase(entry.getKey().toString())) {
                        // Set on the JSON body when there is one, so only one Content-Type is sent.
                        if (request.getContent() != null) {
                            ((ByteArrayContent) request.getContent()).setType(entry.getValue().toString());
                        } else {
                            // Used when there is no body (GET or DELETE); with a body, the type is
                            // set on the content instead, so only one Content-Type is sent. The
                            // cast above holds because getRequest creates only ByteArrayContent
                            // bodies.
                            request.getHeaders().setContentType(entry.getValue().toString());
                        }
                    } else {
                        // Any other header is copied as is, replacing an earlier value of the same
                        // name.
                        request.getHeaders().set(entry.getKey().toString(), entry.getValue());
                    }
                }
            }
            // Set after the caller's headers, so these values win over any Accept or
            // Accept-Encoding the caller passes.
            request.getHeaders().setAccept("*/*");
            request.getHeaders().setAcceptEncoding("*");
            // The guard avoids building the header text when debug logging is off.
            if (log.isDebugEnabled()) {
                log.debug("Request headers '{}'", request.getHeaders());
            }
            return request;
        } catch (JsonProcessingException e) {
            log.debug("Exception happened while serializing request.", e);
            throw new IllegalArgumentException(e);
        }
    }
}
