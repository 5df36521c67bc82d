/*
 * Fetches the manual suppression for one notification with a blocking HTTP GET on
 * notifications/{notificationName}/suppression under the inherited baseTarget. Both methods repeat
 * the same steps: reject a null name, build the path, request JSON and log the URI. They then read
 * the body as a ManualSuppression through an inherited helper; the WithHeaders form also returns
 * the response headers. No query parameters are sent, so there is no paging.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ManualSuppression;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSuppressionForNotificationClient extends RestClient implements GetSuppressionForNotification {

    private static final Logger log = LoggerFactory.getLogger(GetSuppressionForNotificationClient.class);

    /**
     * Create a GetSuppressionForNotificationClient with a given endpoint.
     */
    public GetSuppressionForNotificationClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Create a GetSuppressionForNotificationClient with a given HTTP client configuration.
     */
    public GetSuppressionForNotificationClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Create a GetSuppressionForNotificationClient to use a given HTTP client and HTTP endpoint URI.
     */
    public GetSuppressionForNotificationClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public ManualSuppression getSuppressionForNotification(String notificationName) {
        // A null name is rejected with NullPointerException before any request is built, because
        // the name is a path segment and the URI cannot be formed without it.
        if (notificationName == null) throw new NullPointerException("notificationName is required");
        WebTarget target = baseTarget
                .path("notifications")
                .path(notificationName.toString())
                .path("suppression");
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        // The logged URI is the full target, so a debug log shows which notification was
        // requested.
        log.debug("Client request: {} {}", "GET", target.getUri());
        return this.get(ib,
                ManualSuppression.class);
    }

    @Override
    public WithHeaders<ManualSuppression> getSuppressionForNotificationWithHeaders(String notificationName) {
        if (notificationName == null) throw new NullPointerException("notificationName is required");
        WebTarget target = baseTarget
                .path("notifications")
                .path(notificationName.toString())
                .path("suppression");
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());
        // getWithHeaders receives a builder built the same way as the one passed to get; only the
        // shape of the return differs.
        return this.getWithHeaders(ib,
                ManualSuppression.class);
    }
}
