/*
 * Asynchronous client that updates a notification by POSTing the Notification as JSON to
 * notifications/{notificationName} under the inherited baseTarget. Each method checks its
 * arguments, builds the target, asks for a JSON response and logs the call at debug level. It then
 * hands the builder, the body and the caller's onSuccess and onError consumers to an inherited
 * async helper. Neither method returns a value, so the result of the request itself arrives only
 * through those consumers. The two methods differ only in the helper they use, postAsync or
 * postWithHeadersAsync, and so in what onSuccess receives.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Notification;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Async client implementation for Dianoga.
 */
public class UpdateNotificationAsyncClient
        extends RestAsyncClient
        implements UpdateNotificationAsync {

    /**
     * The logger carries this class's name. The annotation only suppresses the compiler's
     * field-hiding warning.
     */
    @SuppressWarnings("hiding")
    private static final Logger log = LoggerFactory.getLogger(UpdateNotificationAsyncClient.class);

    public UpdateNotificationAsyncClient(String endpoint) {
        super(endpoint);

    }

    public UpdateNotificationAsyncClient(OracleHttpClientConfig config) {
        super(config);

    }

    public UpdateNotificationAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);

    }

    /**
     * Updates a notification by its identifier
     *
     * @param notificationName The notification identifier
     * @param notificationSpec The notification to be updated
     */
    @Override
    public void updateNotificationAsync(
                String notificationName,
                Notification notificationSpec,
                Consumer<ResponseWithId> onSuccess,
                Consumer<Throwable> onError) {
        // A null name or spec is reported by throwing in the calling thread, not through onError,
        // because the check runs before the async helper is reached.
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }
        if (notificationSpec == null) {
            throw new NullPointerException("notificationSpec is required");
        }
        // The name "n1" gives <base>/notifications/n1. A slash inside the name is kept as a
        // segment separator, and path leaves baseTarget unchanged.
        WebTarget target = this.baseTarget.path("notifications").path(notificationName.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());

        postAsync(ib, notificationSpec, MediaType.APPLICATION_JSON, ResponseWithId.class, onSuccess, onError);
    }


    /**
     * Updates a notification by its identifier
     *
     * @param notificationName The notification identifier
     * @param notificationSpec The notification to be updated
     */
    @Override
    public void updateNotificationWithHeadersAsync(
                String notificationName,
                Notification notificationSpec,
                Consumer<WithHeaders<ResponseWithId>> onSuccess,
                Consumer<Throwable> onError) {
        // These are the same checks as in updateNotificationAsync; a caller of either variant sees
        // the same exception for the same missing argument.
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }
        if (notificationSpec == null) {
            throw new NullPointerException("notificationSpec is required");
        }
        WebTarget target = this.baseTarget.path("notifications").path(notificationName.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());

        postWithHeadersAsync(ib, notificationSpec, MediaType.APPLICATION_JSON, ResponseWithId.class, onSuccess, onError);
    }

}
