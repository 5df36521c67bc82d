/*
 * Sends a non-blocking DELETE to notifications/{notificationName}/suppression. The method checks
 * the name, derives the target from the inherited base target, sets a JSON Accept header and logs
 * the verb and URI at debug level. It then passes the builder and the caller's callbacks to the
 * inherited deleteAsync.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteSuppressionForNotificationAsyncClient extends RestAsyncClient implements DeleteSuppressionForNotificationAsync {
    private static final Logger log = LoggerFactory.getLogger(DeleteSuppressionForNotificationAsyncClient.class);

    public DeleteSuppressionForNotificationAsyncClient(String endpoint) {
        super(endpoint);
    }

    public DeleteSuppressionForNotificationAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public DeleteSuppressionForNotificationAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void deleteSuppressionForNotificationAsync(
            String notificationName,
            Consumer<Void> onSuccess, Consumer<Throwable> onError
    ) {
        // This is thrown synchronously, before dispatch, so callers must handle it themselves;
        // onError never sees this case.
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        // Segments are appended in order, so for notification "n1" the target ends in
        // notifications/n1/suppression.
        WebTarget target = baseTarget
                .path("notifications")
                .path(notificationName.toString())
                .path("suppression");

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "DELETE", target.getUri());

        deleteAsync(
                ib,
                onSuccess, onError
        );
    }
}
