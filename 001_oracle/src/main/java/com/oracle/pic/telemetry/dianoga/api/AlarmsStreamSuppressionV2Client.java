/*
 * Blocking HTTP client for alarm stream suppressions, on the RestClient base. It builds the same
 * paths, Accept header and JSON bodies as the async client, but returns the decoded result, or
 * that result with response headers, straight from an inherited helper. Add and remove PUT a
 * details body to action paths under alarms/actions; listing GETs with an optional compartmentId
 * filter. The class holds no state of its own apart from a static logger.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmStreamSuppressionDetails;
import com.oracle.pic.telemetry.dianoga.model.AlarmStreamSuppressionRecord;

import java.net.URI;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client implementation for AlarmsStreamSuppressionV2.
 */
public class AlarmsStreamSuppressionV2Client extends RestClient implements AlarmsStreamSuppressionV2 {
    /**
     * Static logger, used only to record the verb and URI of each request at debug level.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsStreamSuppressionV2Client.class);

    /**
     * The constructors only forward an endpoint string, a config, or a JAX-RS Client plus URI to
     * RestClient.
     */
    public AlarmsStreamSuppressionV2Client(String endpoint) {
        super(endpoint);
    }

    public AlarmsStreamSuppressionV2Client(OracleHttpClientConfig config) {
        super(config);
    }

    public AlarmsStreamSuppressionV2Client(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public AlarmStreamSuppressionRecord addAlarmStreamSuppression(AlarmStreamSuppressionDetails addAlarmStreamSuppressionDetails) {
        // The body is required, so a null fails here with a named message before any request is
        // built.
        if (addAlarmStreamSuppressionDetails == null) {
            throw new NullPointerException("addAlarmStreamSuppressionDetails is required");
        }
        // Only the final segment separates add from remove; both use PUT.
        WebTarget target = baseTarget.path("alarms").path("actions").path("addStreamSuppressions");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "PUT", target.getUri());
        // put serializes the details as JSON, sends them and decodes the reply into a single
        // record.
        return put(ib, addAlarmStreamSuppressionDetails, MediaType.APPLICATION_JSON, AlarmStreamSuppressionRecord.class);
    }

    @Override
    public WithHeaders<AlarmStreamSuppressionRecord> addAlarmStreamSuppressionWithHeaders(AlarmStreamSuppressionDetails addAlarmStreamSuppressionDetails) {
        if (addAlarmStreamSuppressionDetails == null) {
            throw new NullPointerException("addAlarmStreamSuppressionDetails is required");
        }
        WebTarget target = baseTarget.path("alarms").path("actions").path("addStreamSuppressions");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "PUT", target.getUri());
        return putWithHeaders(ib, addAlarmStreamSuppressionDetails, MediaType.APPLICATION_JSON, AlarmStreamSuppressionRecord.class);
    }

    @Override
    public List<AlarmStreamSuppressionRecord> getAlarmStreamSuppressions(String compartmentId) {
        // A GET on an action path; a null compartmentId sends no filter.
        WebTarget target = baseTarget.path("alarms").path("actions").path("getStreamSuppressions");
        if (compartmentId != null) {
            target = target.queryParam("compartmentId", compartmentId);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "GET", target.getUri());
        // list returns a plain List with no Page wrapper, and this call takes no page or limit.
        return list(ib, new GenericType<List<AlarmStreamSuppressionRecord>>() {});
    }

    @Override
    public WithHeaders<List<AlarmStreamSuppressionRecord>> getAlarmStreamSuppressionsWithHeaders(String compartmentId) {
        WebTarget target = baseTarget.path("alarms").path("actions").path("getStreamSuppressions");
        if (compartmentId != null) {
            target = target.queryParam("compartmentId", compartmentId);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "GET", target.getUri());
        return listWithHeaders(ib, new GenericType<List<AlarmStreamSuppressionRecord>>() {});
    }

    @Override
    public AlarmStreamSuppressionRecord removeAlarmStreamSuppression(AlarmStreamSuppressionDetails removeAlarmStreamSuppressionDetails) {
        // Same required-body check as the add methods.
        if (removeAlarmStreamSuppressionDetails == null) {
            throw new NullPointerException("removeAlarmStreamSuppressionDetails is required");
        }
        WebTarget target = baseTarget.path("alarms").path("actions").path("removeStreamSuppressions");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "PUT", target.getUri());
        // The reply decodes into the same record type as the add call.
        return put(ib, removeAlarmStreamSuppressionDetails, MediaType.APPLICATION_JSON, AlarmStreamSuppressionRecord.class);
    }

    @Override
    public WithHeaders<AlarmStreamSuppressionRecord> removeAlarmStreamSuppressionWithHeaders(AlarmStreamSuppressionDetails removeAlarmStreamSuppressionDetails) {
        if (removeAlarmStreamSuppressionDetails == null) {
            throw new NullPointerException("removeAlarmStreamSuppressionDetails is required");
        }
        WebTarget target = baseTarget.path("alarms").path("actions").path("removeStreamSuppressions");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "PUT", target.getUri());
        return putWithHeaders(ib, removeAlarmStreamSuppressionDetails, MediaType.APPLICATION_JSON, AlarmStreamSuppressionRecord.class);
    }
}
