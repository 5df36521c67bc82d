/*
 * Sends a NotificationDownstreamStatus as a JSON POST to notifications/feedback under the
 * inherited baseTarget, and hands the ResponseWithId reply to caller-supplied callbacks instead of
 * returning it. Both request methods follow the same order: reject a null body, build the target,
 * ask for JSON, log the call at debug level, then pass everything to the inherited async post
 * helper. They differ only in whether onSuccess receives the bare ResponseWithId or one wrapped in
 * WithHeaders. The three constructors pass their arguments straight to RestAsyncClient.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationDownstreamStatus;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetNotificationDownstreamStatusAsyncClient extends RestAsyncClient
        implements SetNotificationDownstreamStatusAsync {

    private static final Logger log = LoggerFactory.getLogger(SetNotificationDownstreamStatusAsyncClient.class);

    /**
     * @param endpoint endpoint to send rest requests to
     */
    public SetNotificationDownstreamStatusAsyncClient(String endpoint) {
        super(endpoint);
    }

    /**
     * @param config client configuration
     */
    public SetNotificationDownstreamStatusAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * @param httpClient client to send rest requests with
     * @param endpoint endpoint to send rest requests to
     */
    public SetNotificationDownstreamStatusAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void setNotificationDownstreamStatusAsync(NotificationDownstreamStatus notificationDownstreamStatus,
                                                     Consumer<ResponseWithId> onSuccess, Consumer<Throwable> onError) {
        // The check runs before anything is built or sent. A missing body therefore reaches the
        // caller as a thrown NullPointerException, and onError is never called for it.
        if (notificationDownstreamStatus == null) {
            throw new NullPointerException("notificationDownstreamStatus is required");
        }

        WebTarget target = baseTarget
            .path("notifications")
            .path("feedback");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        // The URI is computed for this argument even when debug is off; SLF4J skips only the
        // message formatting.
        log.debug("Client request: {} {}", "POST", target.getUri());
        postAsync(ib, notificationDownstreamStatus, "application/json",  ResponseWithId.class, onSuccess, onError);
    }

    /**
     * Sends the same request as the method above; only the success callback changes, receiving the
     * ResponseWithId together with the response headers.
     */
    @Override
    public void setNotificationDownstreamStatusWithHeadersAsync(NotificationDownstreamStatus notificationDownstreamStatus,
                                                     Consumer<WithHeaders<ResponseWithId>> onSuccess, Consumer<Throwable> onError) {
        if (notificationDownstreamStatus == null) {
            throw new NullPointerException("notificationDownstreamStatus is required");
        }

        WebTarget target = baseTarget
            .path("notifications")
            .path("feedback");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        postWithHeadersAsync(ib, notificationDownstreamStatus, "application/json",  ResponseWithId.class, onSuccess, onError);
    }

}
