/*
 * Blocking client that POSTs a ManualSuppression as JSON to
 * notifications/{notificationName}/suppression under the inherited baseTarget and returns the
 * ManualSuppression reply. Both methods validate the name and the spec, build the per-notification
 * target, request JSON and log at debug before calling the inherited post helper. One returns the
 * result alone and the other wraps it in WithHeaders. The constructors only forward to RestClient.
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

public class SetSuppressionForNotificationClient extends RestClient implements SetSuppressionForNotification {

    private static final Logger log = LoggerFactory.getLogger(SetSuppressionForNotificationClient.class);

    /**
     * @param endpoint endpoint to send rest requests to
     */
    public SetSuppressionForNotificationClient(String endpoint) {
        super(endpoint);
    }

    /**
     * @param config client configuration
     */
    public SetSuppressionForNotificationClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * @param httpClient client to send rest requests with
     * @param endpoint endpoint to send rest requests to
     */
    public SetSuppressionForNotificationClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public ManualSuppression setSuppressionForNotification(String notificationName,ManualSuppression suppressionSpec
        ) {
        // The name is checked first, so a call with both arguments null reports notificationName;
        // nothing is built or sent when either check fails.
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
        // The value returned by post is passed straight back, typed as ManualSuppression.
        return post(ib, suppressionSpec, "application/json",  ManualSuppression.class);
    }

    /**
     * Identical request; the response headers come back alongside the ManualSuppression.
     */
    @Override
    public WithHeaders<ManualSuppression> setSuppressionForNotificationWithHeaders(String notificationName,ManualSuppression suppressionSpec
        ) {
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
        return postWithHeaders(ib, suppressionSpec, "application/json",  ManualSuppression.class);
    }

}
