/*
 * Submits an Event by POSTing it as JSON to the events path under the inherited baseTarget, and
 * delivers the ResponseWithId reply through callbacks. Each method rejects a null event, builds
 * the target, requests JSON, logs at debug and passes the work to the inherited async post helper.
 * The two differ only in whether onSuccess receives the ResponseWithId alone or wrapped in
 * WithHeaders. The constructors forward to RestAsyncClient.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmitEventAsyncClient extends RestAsyncClient
        implements SubmitEventAsync {

    private static final Logger log = LoggerFactory.getLogger(SubmitEventAsyncClient.class);

    /**
     * @param endpoint endpoint to send rest requests to
     */
    public SubmitEventAsyncClient(String endpoint) {
        super(endpoint);
    }

    /**
     * @param config client configuration
     */
    public SubmitEventAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * @param httpClient client to send rest requests with
     * @param endpoint endpoint to send rest requests to
     */
    public SubmitEventAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void submitEventAsync(Event notificationSpec,
                                                     Consumer<ResponseWithId> onSuccess, Consumer<Throwable> onError) {
        // The check is synchronous, so a null event throws to the caller straight away and onError
        // is not invoked.
        if (notificationSpec == null) {
            throw new NullPointerException("notificationSpec is required");
        }

        WebTarget target = baseTarget
            .path("events");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        // getUri is evaluated for this argument even when debug logging is disabled.
        log.debug("Client request: {} {}", "POST", target.getUri());
        postAsync(ib, notificationSpec, "application/json",  ResponseWithId.class, onSuccess, onError);
    }

    /**
     * Same POST to events; onSuccess also receives the response headers.
     */
    @Override
    public void submitEventWithHeadersAsync(Event notificationSpec,
                                                     Consumer<WithHeaders<ResponseWithId>> onSuccess, Consumer<Throwable> onError) {
        if (notificationSpec == null) {
            throw new NullPointerException("notificationSpec is required");
        }

        WebTarget target = baseTarget
            .path("events");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        postWithHeadersAsync(ib, notificationSpec, "application/json",  ResponseWithId.class, onSuccess, onError);
    }

}
