/*
 * Synchronous client that updates a notification by POSTing the Notification as JSON to
 * notifications/{notificationName} under the inherited baseTarget and reading the reply as
 * ResponseWithId. Both methods reject null arguments, build the target, request JSON, log the
 * method and URI, and then call an inherited helper. updateNotification calls post and returns the
 * parsed body. updateNotificationWithHeaders calls postWithHeaders and returns
 * WithHeaders<ResponseWithId>. The three constructors only forward to RestClient, from which
 * baseTarget comes.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Notification;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sync client implementation for Dianoga.
 */
public class UpdateNotificationClient
        extends RestClient
        implements UpdateNotification {

    /**
     * Class-bound logger. The annotation silences only the field-hiding warning for this field.
     */
    @SuppressWarnings("hiding")
    private static final Logger log = LoggerFactory.getLogger(UpdateNotificationClient.class);

    public UpdateNotificationClient(String endpoint) {
        super(endpoint);

    }

    public UpdateNotificationClient(OracleHttpClientConfig config) {
        super(config);

    }

    public UpdateNotificationClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);

    }

    /**
     * Updates a notification by its identifier
     *
     * @param notificationName The notification identifier
     * @param notificationSpec The notification to be updated
     * @return {@link ResponseWithId}
     */
    @Override
    public ResponseWithId updateNotification(
                String notificationName,
                Notification notificationSpec) {
        // Checking both arguments first means a null surfaces as a NullPointerException with a
        // named message and no request is sent.
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }
        if (notificationSpec == null) {
            throw new NullPointerException("notificationSpec is required");
        }
        // For the name "n1" the target becomes <base>/notifications/n1. The new WebTarget leaves
        // the shared baseTarget untouched.
        WebTarget target = this.baseTarget.path("notifications").path(notificationName.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());

        // notificationSpec is sent as the application/json body, and ResponseWithId.class is the
        // type the response is read into.
        return post(ib, notificationSpec, MediaType.APPLICATION_JSON, ResponseWithId.class);
    }


    /**
     * Updates a notification by its identifier
     *
     * @param notificationName The notification identifier
     * @param notificationSpec The notification to be updated
     * @return {@link ResponseWithId}
     */
    @Override
    public WithHeaders<ResponseWithId> updateNotificationWithHeaders(
                String notificationName,
                Notification notificationSpec) {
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

        // This sends the same request as updateNotification; only the inherited helper, and so the
        // returned wrapper, differs.
        return postWithHeaders(ib, notificationSpec, MediaType.APPLICATION_JSON, ResponseWithId.class);
    }

}
