/*
 * Synchronous HTTP client for alarm history, alarm events and alarm transition summaries, built on
 * the shared RestClient base, whose baseTarget every method extends with a fixed path. Each call
 * runs the same sequence: append path segments, add a query parameter only for each argument that
 * is not null, ask for JSON, log the verb and full URI at debug level, then hand the builder to an
 * inherited helper that performs the GET and decodes the body. Operations come in pairs: one
 * returns only the decoded body, the other also returns the response headers through the
 * WithHeaders form of the helper.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmEvent;
import com.oracle.pic.telemetry.dianoga.model.AlarmHistoryCollection;
import com.oracle.pic.telemetry.dianoga.model.AlarmsTransitionsSummary;

import java.net.URI;
import java.util.Date;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client implementation for AlarmsHistoryV2.
 */
public class AlarmsHistoryV2Client extends RestClient implements AlarmsHistoryV2 {
    /**
     * Static logger shared by all instances; used only for the debug line written before each
     * request.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsHistoryV2Client.class);

    /**
     * The three constructors differ only in what they pass to RestClient: an endpoint string, a
     * client config, or a ready JAX-RS Client plus endpoint URI.
     */
    public AlarmsHistoryV2Client(String endpoint) {
        super(endpoint);
    }

    public AlarmsHistoryV2Client(OracleHttpClientConfig config) {
        super(config);
    }

    public AlarmsHistoryV2Client(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Get Alarm history entries.
     */
    @Override
    public AlarmHistoryCollection alarmsAlarmIdHistoryGet(String alarmId, String alarmHistoryType, String page, Integer limit, Date timestampGreaterThanOrEqualTo, Date timestampLessThan) {
        // alarmId is the only required argument here; checking it first fails with a named message
        // before any URI is built.
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        // A JAX-RS WebTarget is immutable, so path and queryParam each return a new target that
        // must be reassigned; losing an assignment silently drops that segment or parameter.
        // Example: alarmId "a1" and limit 10, everything else null, gives
        // alarms/a1/history?limit=10 under the base URI.
        WebTarget target = baseTarget.path("alarms").path(alarmId.toString()).path("history");
        // Each optional filter is added only when non-null, so a null leaves the parameter off the
        // URI entirely; parameters appear in the order of these checks.
        if (alarmHistoryType != null) {
            target = target.queryParam("alarmHistoryType", alarmHistoryType);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        // The two timestamp bounds are independent: either, both or neither may be sent.
        if (timestampGreaterThanOrEqualTo != null) {
            target = target.queryParam("timestampGreaterThanOrEqualTo", timestampGreaterThanOrEqualTo);
        }
        if (timestampLessThan != null) {
            target = target.queryParam("timestampLessThan", timestampLessThan);
        }
        // The Accept header asks for JSON, the form the decoding helper below expects.
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        // The full URI is logged before the call, so a debug log shows exactly what was requested
        // even if the call then fails.
        LOG.debug("Client request: {} {}", "GET", target.getUri());
        // get performs the GET and decodes the body into an AlarmHistoryCollection; status and
        // error handling live in the base class.
        return get(ib, AlarmHistoryCollection.class);
    }

    /**
     * Get Alarm history entries.
     */
    @Override
    public WithHeaders<AlarmHistoryCollection> alarmsAlarmIdHistoryGetWithHeaders(String alarmId, String alarmHistoryType, String page, Integer limit, Date timestampGreaterThanOrEqualTo, Date timestampLessThan) {
        // Builds the same request as alarmsAlarmIdHistoryGet; only the final helper call differs,
        // so keep both in step when adding parameters.
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        WebTarget target = baseTarget.path("alarms").path(alarmId.toString()).path("history");
        if (alarmHistoryType != null) {
            target = target.queryParam("alarmHistoryType", alarmHistoryType);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (timestampGreaterThanOrEqualTo != null) {
            target = target.queryParam("timestampGreaterThanOrEqualTo", timestampGreaterThanOrEqualTo);
        }
        if (timestampLessThan != null) {
            target = target.queryParam("timestampLessThan", timestampLessThan);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "GET", target.getUri());
        // getWithHeaders returns the same decoded collection together with the response headers.
        return getWithHeaders(ib, AlarmHistoryCollection.class);
    }

    /**
     * Get Events.
     */
    @Override
    public Page<AlarmEvent> getEvents(String alarmId, String eventStatus, String project, String compartmentId, String dedupeKey, Integer severity, Boolean hasTicketId, Date timestampGreaterThanOrEqualTo, Date timestampLessThan, String page, Integer limit) {
        // No argument is required here: with every argument null this sends a bare GET to
        // alarms/events.
        WebTarget target = baseTarget.path("alarms").path("events");
        if (alarmId != null) {
            target = target.queryParam("alarmId", alarmId);
        }
        if (eventStatus != null) {
            target = target.queryParam("eventStatus", eventStatus);
        }
        if (project != null) {
            target = target.queryParam("project", project);
        }
        if (compartmentId != null) {
            target = target.queryParam("compartmentId", compartmentId);
        }
        if (dedupeKey != null) {
            target = target.queryParam("dedupeKey", dedupeKey);
        }
        // severity and hasTicketId are boxed so null can mean "no filter"; a primitive would
        // always send a value.
        if (severity != null) {
            target = target.queryParam("severity", severity);
        }
        if (hasTicketId != null) {
            target = target.queryParam("hasTicketId", hasTicketId);
        }
        if (timestampGreaterThanOrEqualTo != null) {
            target = target.queryParam("timestampGreaterThanOrEqualTo", timestampGreaterThanOrEqualTo);
        }
        if (timestampLessThan != null) {
            target = target.queryParam("timestampLessThan", timestampLessThan);
        }
        // page and limit go last in the query, after every filter.
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "GET", target.getUri());
        // The anonymous GenericType subclass keeps the List<AlarmEvent> element type at runtime,
        // which List.class could not; listPage turns the decoded list into a Page.
        return listPage(ib, new GenericType<List<AlarmEvent>>() {});
    }

    /**
     * Get Events.
     */
    @Override
    public WithHeaders<Page<AlarmEvent>> getEventsWithHeaders(String alarmId, String eventStatus, String project, String compartmentId, String dedupeKey, Integer severity, Boolean hasTicketId, Date timestampGreaterThanOrEqualTo, Date timestampLessThan, String page, Integer limit) {
        // Mirror of getEvents, including the optional filters and their order; only the final
        // helper differs, adding response headers.
        WebTarget target = baseTarget.path("alarms").path("events");
        if (alarmId != null) {
            target = target.queryParam("alarmId", alarmId);
        }
        if (eventStatus != null) {
            target = target.queryParam("eventStatus", eventStatus);
        }
        if (project != null) {
            target = target.queryParam("project", project);
        }
        if (compartmentId != null) {
            target = target.queryParam("compartmentId", compartmentId);
        }
        if (dedupeKey != null) {
            target = target.queryParam("dedupeKey", dedupeKey);
        }
        if (severity != null) {
            target = target.queryParam("severity", severity);
        }
        if (hasTicketId != null) {
            target = target.queryParam("hasTicketId", hasTicketId);
        }
        if (timestampGreaterThanOrEqualTo != null) {
            target = target.queryParam("timestampGreaterThanOrEqualTo", timestampGreaterThanOrEqualTo);
        }
        if (timestampLessThan != null) {
            target = target.queryParam("timestampLessThan", timestampLessThan);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "GET", target.getUri());
        return listPageWithHeaders(ib, new GenericType<List<AlarmEvent>>() {});
    }

    /**
     * Lists alarm transition summaries, optionally narrowed to one compartment, with page and
     * limit passed through as in the event listing; nothing is required.
     */
    @Override
    public Page<AlarmsTransitionsSummary> listAlarmsTransitionHistory(String compartmentId, String page, Integer limit) {
        WebTarget target = baseTarget.path("alarms").path("transitions");
        if (compartmentId != null) {
            target = target.queryParam("compartmentId", compartmentId);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "GET", target.getUri());
        return listPage(ib, new GenericType<List<AlarmsTransitionsSummary>>() {});
    }

    /**
     * Headers-returning twin of listAlarmsTransitionHistory; it builds the identical URI.
     */
    @Override
    public WithHeaders<Page<AlarmsTransitionsSummary>> listAlarmsTransitionHistoryWithHeaders(String compartmentId, String page, Integer limit) {
        WebTarget target = baseTarget.path("alarms").path("transitions");
        if (compartmentId != null) {
            target = target.queryParam("compartmentId", compartmentId);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        LOG.debug("Client request: {} {}", "GET", target.getUri());
        return listPageWithHeaders(ib, new GenericType<List<AlarmsTransitionsSummary>>() {});
    }
}
