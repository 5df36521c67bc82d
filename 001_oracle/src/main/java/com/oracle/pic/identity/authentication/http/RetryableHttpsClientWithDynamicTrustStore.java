package com.oracle.pic.identity.authentication.http;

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
import com.google.api.client.util.Charsets;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.client.util.Preconditions;
import com.google.common.base.Verify;
import com.oracle.pic.commons.http.HttpClient;
import com.oracle.pic.commons.http.HttpRetryPolicy;
import com.oracle.pic.commons.rid.RequestIdHolder;
import com.oracle.pic.commons.rid.RequestIdUtils;
import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Jackson-based HttpClient whose HTTPS trust store is reloaded from a bundle file while the
 * client is in use.
 */
public class RetryableHttpsClientWithDynamicTrustStore<T, R> implements HttpClient<T, R> {

    private static final Logger log = LoggerFactory.getLogger(RetryableHttpsClientWithDynamicTrustStore.class);

    private final ObjectWriter requestWriter = OBJECT_MAPPER.writer();

    private final ObjectReader responseReader;

    private final DynamicNetHttpTransportProvider netHttpTransportProvider;

    private final HttpRetryPolicy httpRetryPolicy;

    private static final String DATE = "Date";
    private static final String AUTHORIZATION = "Authorization";
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String USER_AGENT = "User-Agent";

    /**
     * Static and configured in the static block below, so the modules are registered before any
     * instance takes its writer or reader.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    static {
        OBJECT_MAPPER.registerModule(new JavaTimeModule());
        // Allow for using Java 8 Optionals in Jackson
        OBJECT_MAPPER.registerModule(new Jdk8Module());
    }

    private final Class<R> responseType;

    /**
     * One shared config object, so every client built with the default trust root maps to one
     * manager entry and one thread checking the bundle every 10 minutes.
     */
    private static DynamicSslContextProviderConfig PKI_TRUST_STORE_CONFIG;
    static {
        PKI_TRUST_STORE_CONFIG =  new DynamicSslContextProviderConfig(null ,null,
                null, "/etc/oci-pki/ca-bundle.pem", Duration.ofMinutes(10));
    }

    /**
     * Constructor to initialize an object which can send HTTP requests, receive HTTP responses and deserialize the
     * response. This class uses Jackson ObjectMapper to serialize and deserialize the request and response data model.
     *
     * @param responseClass    the response class to deserialize the response content to
     */
    public RetryableHttpsClientWithDynamicTrustStore(Class<R> responseClass) {
        this(responseClass, HttpRetryPolicy.DEFAULT_RETRY_POLICY, PKI_TRUST_STORE_CONFIG);
    }

    public RetryableHttpsClientWithDynamicTrustStore(Class<R> responseClass, HttpRetryPolicy httpRetryPolicy) {
        this(responseClass, httpRetryPolicy, PKI_TRUST_STORE_CONFIG);
    }

    /**
     * Constructor to initialize an object which can send HTTP requests, receive HTTP responses and deserialize the
     * response. This class uses Jackson ObjectMapper to serialize and deserialize the request and response data model.
     *
     * @param responseClass    the response class to deserialize the response content to
     * @param retryPolicy      the retry policy to use
     * @param trustRootConfig  the trust root configuration to use when communicating over HTTPS, if null, PKI cert
     *                         bundle is used
     */
    public RetryableHttpsClientWithDynamicTrustStore(Class<R> responseClass, HttpRetryPolicy retryPolicy,
                                                     DynamicSslContextProviderConfig trustRootConfig) {
        this.responseReader = OBJECT_MAPPER.readerFor(Preconditions.checkNotNull(responseClass,
                        "Response class cannot be null"));
        this.netHttpTransportProvider = new DynamicNetHttpTransportProvider();
        // A null trustRootConfig falls back to the PKI bundle.
        netHttpTransportProvider.initialize(trustRootConfig == null ? PKI_TRUST_STORE_CONFIG : trustRootConfig);
        this.httpRetryPolicy = Preconditions.checkNotNull(retryPolicy, "Retry policy cannot be null");
        responseType = responseClass;
    }

    @Override
    public R getResponse(URI endpoint, RequestType requestType, Optional<T> requestObject,
                                Optional<Map<String, String>> headers) throws IOException {
        Verify.verify(endpoint != null, "Endpoint cannot be null");
        Verify.verify(endpoint.isAbsolute(), "Endpoint has to be an absolute uri");
        log.debug("Target endpoint '{}'", endpoint);
        HttpRequest request = createRequest(endpoint, requestType, requestObject, headers);
        // execute runs the retries configured in createRequest.
        HttpResponse response = request.execute();
        try {
            String body = IOUtils.toString(response.getContent(), Charsets.UTF_8);
            // The raw body is returned without JSON parsing; the unchecked cast holds because R is
            // String here.
            if (responseType == String.class) {
                return (R) body;
            }
            return responseReader.readValue(body);
        } finally {
            response.disconnect();
        }
    }

    /**
     * Returns an HttpRequest.
     *
     * @param requestUri     the request uri
     * @param requestType    the request type
     * @param requestObject  the optional request object for post and put http request
     * @return the http request
     * @throws IOException thrown if JSON processing failed
     */
    private HttpRequest getRequest(URI requestUri, RequestType requestType, Optional<T> requestObject)
            throws IOException {
        // The transport is fetched per request, so a reloaded trust bundle applies to the next
        // request without rebuilding this client.
        HttpRequestFactory requestFactory = netHttpTransportProvider.getNetHttpTransport().createRequestFactory();
        HttpRequest request;
        // POST and PUT need a body, sent as JSON; GET and DELETE ignore requestObject. A null
        // requestType throws NullPointerException at the switch.
        switch (requestType) {
            case POST:
                if (!requestObject.isPresent()) {
                    throw new IllegalArgumentException("Request object is missing");
                }
                request = requestFactory.buildPostRequest(new GenericUrl(requestUri),
                        ByteArrayContent.fromString("application/json",
                                requestWriter.writeValueAsString(requestObject.get())));
                break;
            case PUT:
                if (!requestObject.isPresent()) {
                    throw new IllegalArgumentException("Request object is missing");
                }
                request = requestFactory.buildPutRequest(new GenericUrl(requestUri),
                        ByteArrayContent.fromString("application/json",
                                requestWriter.writeValueAsString(requestObject.get())));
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
     * Retrieves the downstream request ID to pass along to our downstream service.
     *
     * If a request ID is set on the {@code RequestIdHolder}, that will be used as the downstream ID. If not, a new
     * downstream request ID will be generated and used.
     *
     * @return ID used to track this request to a downstream service.
     */
    protected Optional<String> getRequestId() {
        // Always returns a present Optional; createRequest still checks, so an override may return
        // empty to send no request ID.
        String rid = RequestIdUtils.getDownStreamRequestId(RequestIdHolder.get());
        if (rid == null) {
            rid = RequestIdUtils.generateDownStreamRequestId();
            log.debug("Generated downstream request ID {}", rid);
        }
        return Optional.of(rid);
    }

    /**
     * This will construct a HttpRequest to the given endpoint with request type and optional header and request object.
     *
     * @param endpoint      the endpoint to send http request to.
     * @param requestType   the request type.
     * @param requestObject the optional request object to serialize as JSON.
     * @param headers       the optional request header.
     * @return an HttpRequest with predefined properties
     * @throws IOException any I/O exceptions
     */
    protected HttpRequest createRequest(URI endpoint, RequestType requestType, Optional<T> requestObject,
                                        Optional<Map<String, String>> headers) throws IOException {
        try {
            HttpRequest request = getRequest(endpoint, requestType, requestObject);
            // Millisecond values are cast to int, e.g. a 500 ms initial back-off becomes 500. One
            // back-off object feeds both handlers, so server errors and I/O failures draw on the
            // same elapsed-time budget.
            ExponentialBackOff backOff = new ExponentialBackOff.Builder()
                    .setInitialIntervalMillis((int) httpRetryPolicy.getInitialBackOff().toMillis())
                    .setMaxElapsedTimeMillis((int) httpRetryPolicy.getMaxElapsedTime().toMillis())
                    .setMaxIntervalMillis((int) httpRetryPolicy.getMaxElapsedTime().toMillis())
                    .setMultiplier(httpRetryPolicy.getMultiplier())
                    .setRandomizationFactor(httpRetryPolicy.getRandomizationFactor())
                    .build();
            HttpBackOffUnsuccessfulResponseHandler handler = new HttpBackOffUnsuccessfulResponseHandler(backOff);
            HttpBackOffIOExceptionHandler ioExceptionHandler = new HttpBackOffIOExceptionHandler(backOff);
            // Only 5xx responses are retried; other unsuccessful responses go straight to the
            // caller.
            handler.setBackOffRequired(HttpBackOffUnsuccessfulResponseHandler.BackOffRequired.ON_SERVER_ERROR);
            request.setUnsuccessfulResponseHandler(handler);
            // Connect and read timeouts are separate, so one attempt can take up to twice the
            // policy timeout before it fails as an I/O error.
            request.setConnectTimeout((int) this.httpRetryPolicy.getTimeOut().toMillis());
            request.setReadTimeout((int) this.httpRetryPolicy.getTimeOut().toMillis());
            request.setIOExceptionHandler(ioExceptionHandler);
            // Set before the caller headers, so a caller-supplied opc-request-id replaces the
            // generated one.
            Optional<String> requestId = getRequestId();
            if (requestId.isPresent()) {
                request.getHeaders().set("opc-request-id", requestId.get());
            }
            if (headers.isPresent()) {
                for (Map.Entry<String, String> entry : headers.get().entrySet()) {
                    // Keys match case-insensitively so well-known names go through the typed
                    // setters.
                    if (DATE.equalsIgnoreCase(entry.getKey().toString())) {
                        request.getHeaders().setDate(entry.getValue().toString());
                    } else if (AUTHORIZATION.equalsIgnoreCase(entry.getKey().toString())) {
                        request.getHeaders().setAuthorization(entry.getValue().toString());
                    } else if (CONTENT_LENGTH.equalsIgnoreCase(entry.getKey().toString())) {
                        // Dropped: the length comes from the content built in getRequest, and a
                        // caller value could disagree with it.
                        continue;
                    } else if (CONTENT_TYPE.equalsIgnoreCase(entry.getKey().toString())) {
                        // Set on the JSON body when there is one, so only one Content-Type is sent.
                        if (request.getContent() != null) {
                            ((ByteArrayContent) request.getContent()).setType(entry.getValue().toString());
                        } else {
                            request.getHeaders().setContentType(entry.getValue().toString());
                        }
                    } else if (USER_AGENT.equalsIgnoreCase(entry.getKey().toString())) {
                        request.getHeaders().setUserAgent(entry.getValue().toString());
                    } else {
                        request.getHeaders().set(entry.getKey().toString(), entry.getValue());
                    }
                }
            }
            // Set after the caller loop, so any caller-supplied Accept or Accept-Encoding is
            // overwritten.
            request.getHeaders().setAccept("*/*");
            request.getHeaders().setAcceptEncoding("*");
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
