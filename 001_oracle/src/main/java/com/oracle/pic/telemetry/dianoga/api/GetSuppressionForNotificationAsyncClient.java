/*
 * Looks up the manual suppression for one notification without blocking. Each method checks that
 * notificationName is present, builds a GET on notifications/{notificationName}/suppression under
 * the inherited baseTarget, asks for JSON and logs the URI. It then hands the builder, the
 * ManualSuppression type and the callbacks to an inherited async helper. The request takes no
 * query parameters. The two methods differ only in whether the success callback also receives the
 * response headers.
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

public class GetSuppressionForNotificationAsyncClient extends RestAsyncClient implements GetSuppressionForNotificationAsync {
    private static final Logger log = LoggerFactory.getLogger(GetSuppressionForNotificationAsyncClient.class);

    /**
     * Create a GetSuppressionForNotificationAsyncClient with a given endpoint.
     */
    public GetSuppressionForNotificationAsyncClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Create a GetSuppressionForNotificationAsyncClient with a given HTTP client configuration.
     */
    public GetSuppressionForNotificationAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Create a GetSuppressionForNotificationAsyncClient to use a given HTTP client and HTTP endpoint URI.
     */
    public GetSuppressionForNotificationAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void getSuppressionForNotificationAsync(String notificationName, Consumer<ManualSuppression> onSuccess, Consumer<Throwable> onError) {
        // A missing name is thrown to the caller synchronously, before any request, rather than
        // passed to onError. Callers must catch it separately from the callback path.
        if (notificationName == null) throw new NullPointerException("notificationName is required");
        // The three path calls give three segments, so the name "cpu-high" yields
        // .../notifications/cpu-high/suppression.
        WebTarget target = baseTarget
                .path("notifications")
                .path(notificationName.toString())
                .path("suppression");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // ManualSuppression.class tells the helper to read the body as a single object.
        getAsync(ib, ManualSuppression.class, onSuccess, onError);
    }

    @Override
    public void getSuppressionForNotificationWithHeadersAsync(String notificationName, Consumer<WithHeaders<ManualSuppression>> onSuccess, Consumer<Throwable> onError) {
        // The same synchronous null check applies here, so both variants fail the same way on a
        // missing name.
        if (notificationName == null) throw new NullPointerException("notificationName is required");
        WebTarget target = baseTarget
                .path("notifications")
                .path(notificationName.toString())
                .path("suppression");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        getWithHeadersAsync(ib, ManualSuppression.class, onSuccess, onError);
    }
}
