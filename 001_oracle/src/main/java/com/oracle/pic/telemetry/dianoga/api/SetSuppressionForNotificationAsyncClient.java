/*
 * Creates a manual suppression for one notification by POSTing a ManualSuppression as JSON to
 * notifications/{notificationName}/suppression under the inherited baseTarget. The reply, read as
 * a ManualSuppression, goes to onSuccess rather than being returned. Both methods check their two
 * arguments, build the per-notification target, ask for JSON, log at debug and hand off to the
 * inherited async post helper. Only the success callback type differs: the bare result or one
 * wrapped in WithHeaders. The constructors forward to RestAsyncClient.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ManualSuppression;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetSuppressionForNotificationAsyncClient extends RestAsyncClient
        implements SetSuppressionForNotificationAsync {

    private static final Logger log = LoggerFactory.getLogger(SetSuppressionForNotificationAsyncClient.class);

    /**
     * @param endpoint endpoint to send rest requests to
     */
    public SetSuppressionForNotificationAsyncClient(String endpoint) {
        super(endpoint);
    }

    /**
     * @param config client configuration
     */
    public SetSuppressionForNotificationAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * @param httpClient client to send rest requests with
     * @param endpoint endpoint to send rest requests to
     */
    public SetSuppressionForNotificationAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void setSuppressionForNotificationAsync(String notificationName,ManualSuppression suppressionSpec,
                                                     Consumer<ManualSuppression> onSuccess, Consumer<Throwable> onError) {
        // Arguments are checked in order, so when both are null the exception names
        // notificationName. Either failure is thrown to the caller before any request exists, and
        // onError is not called.
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }
        if (suppressionSpec == null) {
            throw new NullPointerException("suppressionSpec is required");
        }

        // The name becomes its own path segment: "cpu-high" gives
        // .../notifications/cpu-high/suppression. Under JAX-RS a '/' inside the name is kept, so
        // it would span several segments.
        WebTarget target = baseTarget
            .path("notifications")
            .path(notificationName.toString())
            .path("suppression");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // ManualSuppression.class matches the onSuccess type, so the reply is delivered as the
        // same model type that was sent.
        postAsync(ib, suppressionSpec, "application/json",  ManualSuppression.class, onSuccess, onError);
    }

    /**
     * Same request as the method above; onSuccess receives the ManualSuppression together with the
     * response headers.
     */
    @Override
    public void setSuppressionForNotificationWithHeadersAsync(String notificationName,ManualSuppression suppressionSpec,
                                                     Consumer<WithHeaders<ManualSuppression>> onSuccess, Consumer<Throwable> onError) {
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }
        if (suppressionSpec == null) {
            throw new NullPointerException("suppressionSpec is required");
        }

        WebTarget target = baseTarget
            .path("notifications")
            .path(notificationName.toString())
            .path("suppression");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        postWithHeadersAsync(ib, suppressionSpec, "application/json",  ManualSuppression.class, onSuccess, onError);
    }

}
