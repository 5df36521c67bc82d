/*
 * Asynchronous HTTP client for alarm stream suppressions, built on RestAsyncClient. Add and remove
 * send the details object as a JSON PUT body to separate action paths under alarms/actions, while
 * listing sends a GET with an optional compartmentId filter. Each method builds the target, asks
 * for JSON, logs the verb and URI at debug level, and passes the builder together with both
 * callbacks to an inherited async helper, returning nothing itself. Argument checks run
 * synchronously, so their exceptions reach the caller directly and never the callbacks.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmStreamSuppressionDetails;
import com.oracle.pic.telemetry.dianoga.model.AlarmStreamSuppressionRecord;

import java.net.URI;
import java.util.List;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Async client implementation for AlarmsStreamSuppressionV2.
 */
public class AlarmsStreamSuppressionV2AsyncClient extends RestAsyncClient implements AlarmsStreamSuppressionV2Async {
    /**
     * Static logger used only for the per-request debug lines.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsStreamSuppressionV2AsyncClient.class);

    /**
     * The constructors only forward an endpoint string, a config, or a JAX-RS Client plus URI to
     * RestAsyncClient.
     */
    public AlarmsStreamSuppressionV2AsyncClient(String endpoint) {
        super(endpoint);
    }

    public AlarmsStreamSuppressionV2AsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public AlarmsStreamSuppressionV2AsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void addAlarmStreamSuppressionAsync(AlarmStreamSuppressionDetails addAlarmStreamSuppressionDetails, Consumer<AlarmStreamSuppressionRecord> onSuccess, Consumer<Throwable> onError) {
        // Thrown on the calling thread before any request is built; onError is not invoked in this
        // case.
        if (addAlarmStreamSuppressionDetails == null) {
            throw new NullPointerException("addAlarmStreamSuppressionDetails is required");
        }
        // Add and remove are both PUTs and differ only in the last path segment,
        // addStreamSuppressions versus removeStreamSuppressions, so that segment alone selects the
        // action.
        WebTarget target = baseTarget.path("alarms").path("actions").path("addStreamSuppressions");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        // "PUT" appears only as text in the log line; the verb actually sent comes from calling
        // putAsync, so change both together.
        LOG.debug("Client request: {} {}", "PUT", target.getUri());
        // The details object becomes the JSON request body; the decoded
        // AlarmStreamSuppressionRecord, or the failure, is passed on to the callbacks through the
        // base class.
        putAsync(ib, addAlarmStreamSuppressionDetails, MediaType.APPLICATION_JSON, AlarmStreamSuppressionRecord.class, onSuccess, onError);
    }

    @Override
    public void addAlarmStreamSuppressionWithHeadersAsync(AlarmStreamSuppressionDetails addAlarmStreamSuppressionDetails, Consumer<WithHeaders<AlarmStreamSuppressionRecord>> onSuccess, Consumer<Throwable> onError) {
        if (addAlarmStreamSuppressionDetails == null) {
            throw new NullPointerException("addAlarmStreamSuppressionDetails is required");
        }
        WebTarget target = baseTarget.path("alarms").path("actions").path("addStreamSuppressions");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "PUT", target.getUri());
        // putWithHeadersAsync passes onSuccess the record wrapped with the response headers.
        putWithHeadersAsync(ib, addAlarmStreamSuppressionDetails, MediaType.APPLICATION_JSON, AlarmStreamSuppressionRecord.class, onSuccess, onError);
    }

    @Override
    public void getAlarmStreamSuppressionsAsync(String compartmentId, Consumer<List<AlarmStreamSuppressionRecord>> onSuccess, Consumer<Throwable> onError) {
        // Listing is a GET on an action path; a null compartmentId sends no filter and no other
        // query parameters exist.
        WebTarget target = baseTarget.path("alarms").path("actions").path("getStreamSuppressions");
        if (compartmentId != null) {
            target = target.queryParam("compartmentId", compartmentId);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "GET", target.getUri());
        // GenericType keeps the record element type at runtime so the JSON array decodes into
        // typed records.
        listAsync(ib, new GenericType<List<AlarmStreamSuppressionRecord>>() {}, onSuccess, onError);
    }

    @Override
    public void getAlarmStreamSuppressionsWithHeadersAsync(String compartmentId, Consumer<WithHeaders<List<AlarmStreamSuppressionRecord>>> onSuccess, Consumer<Throwable> onError) {
        WebTarget target = baseTarget.path("alarms").path("actions").path("getStreamSuppressions");
        if (compartmentId != null) {
            target = target.queryParam("compartmentId", compartmentId);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "GET", target.getUri());
        listWithHeadersAsync(ib, new GenericType<List<AlarmStreamSuppressionRecord>>() {}, onSuccess, onError);
    }

    @Override
    public void removeAlarmStreamSuppressionAsync(AlarmStreamSuppressionDetails removeAlarmStreamSuppressionDetails, Consumer<AlarmStreamSuppressionRecord> onSuccess, Consumer<Throwable> onError) {
        // Same synchronous null check as the add methods, with the argument named in the message.
        if (removeAlarmStreamSuppressionDetails == null) {
            throw new NullPointerException("removeAlarmStreamSuppressionDetails is required");
        }
        WebTarget target = baseTarget.path("alarms").path("actions").path("removeStreamSuppressions");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "PUT", target.getUri());
        putAsync(ib, removeAlarmStreamSuppressionDetails, MediaType.APPLICATION_JSON, AlarmStreamSuppressionRecord.class, onSuccess, onError);
    }

    @Override
    public void removeAlarmStreamSuppressionWithHeadersAsync(AlarmStreamSuppressionDetails removeAlarmStreamSuppressionDetails, Consumer<WithHeaders<AlarmStreamSuppressionRecord>> onSuccess, Consumer<Throwable> onError) {
        if (removeAlarmStreamSuppressionDetails == null) {
            throw new NullPointerException("removeAlarmStreamSuppressionDetails is required");
        }
        WebTarget target = baseTarget.path("alarms").path("actions").path("removeStreamSuppressions");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "PUT", target.getUri());
        putWithHeadersAsync(ib, removeAlarmStreamSuppressionDetails, MediaType.APPLICATION_JSON, AlarmStreamSuppressionRecord.class, onSuccess, onError);
    }
}
