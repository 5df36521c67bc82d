/*
 * Blocking counterpart of the async feedback client: POSTs a NotificationDownstreamStatus as JSON
 * to notifications/feedback under the inherited baseTarget and returns the ResponseWithId that
 * post yields. Both methods reject a null body, build the target, request JSON and log at debug
 * before calling the inherited helper. One returns the body alone and the other returns it wrapped
 * in WithHeaders. The constructors only forward to RestClient.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationDownstreamStatus;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetNotificationDownstreamStatusClient extends RestClient implements SetNotificationDownstreamStatus {

    private static final Logger log = LoggerFactory.getLogger(SetNotificationDownstreamStatusClient.class);

    /**
     * @param endpoint endpoint to send rest requests to
     */
    public SetNotificationDownstreamStatusClient(String endpoint) {
        super(endpoint);
    }

    /**
     * @param config client configuration
     */
    public SetNotificationDownstreamStatusClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * @param httpClient client to send rest requests with
     * @param endpoint endpoint to send rest requests to
     */
    public SetNotificationDownstreamStatusClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public ResponseWithId setNotificationDownstreamStatus(NotificationDownstreamStatus notificationDownstreamStatus
        ) {
        // Failing here, before the target is built, gives a NullPointerException that names the
        // argument instead of one raised deeper in the request call.
        if (notificationDownstreamStatus == null) {
            throw new NullPointerException("notificationDownstreamStatus is required");
        }

        WebTarget target = baseTarget
            .path("notifications")
            .path("feedback");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The ResponseWithId produced by post is returned unchanged; this method adds no handling
        // of its own for failures raised there.
        return post(ib, notificationDownstreamStatus, "application/json",  ResponseWithId.class);
    }

    /**
     * Same request as above, but the caller also gets the response headers through the WithHeaders
     * wrapper.
     */
    @Override
    public WithHeaders<ResponseWithId> setNotificationDownstreamStatusWithHeaders(NotificationDownstreamStatus notificationDownstreamStatus
        ) {
        if (notificationDownstreamStatus == null) {
            throw new NullPointerException("notificationDownstreamStatus is required");
        }

        WebTarget target = baseTarget
            .path("notifications")
            .path("feedback");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        return postWithHeaders(ib, notificationDownstreamStatus, "application/json",  ResponseWithId.class);
    }

}
