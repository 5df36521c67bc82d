/*
 * Blocking client for alarm version history built on RestClient. Each method checks its required
 * arguments, builds a WebTarget under the inherited baseTarget, asks for JSON, logs the URI at
 * debug level, and returns what the inherited get or listPage helper yields. It issues the same
 * requests as AlarmsVersionsAsyncClient, but returns results instead of passing them to callbacks.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Alarm;

import java.net.URI;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsVersionsClient extends RestClient implements AlarmsVersions {
    private static final Logger log = LoggerFactory.getLogger(AlarmsVersionsClient.class);

    public AlarmsVersionsClient(String endpoint) {
        super(endpoint);
    }

    public AlarmsVersionsClient(OracleHttpClientConfig config) {
        super(config);
    }

    public AlarmsVersionsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Fetches one version of an alarm. Both ids are required and alarmId is checked first, so a
     * call with both null reports alarmId.
     */
    public Alarm alarmsAlarmIdVersionsAlarmVersionIdGet(String alarmId, Long alarmVersionId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        if (alarmVersionId == null) {
            throw new NullPointerException("alarmVersionId is required");
        }

        // For alarm "a1" and version 3 the target is alarms/a1/versions/3 beneath baseTarget.
        WebTarget target = baseTarget.path("alarms").path(alarmId.toString()).path("versions").path(alarmVersionId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        return get(ib, Alarm.class);
    }

    public WithHeaders<Alarm> alarmsAlarmIdVersionsAlarmVersionIdGetWithHeaders(String alarmId, Long alarmVersionId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        if (alarmVersionId == null) {
            throw new NullPointerException("alarmVersionId is required");
        }

        WebTarget target = baseTarget.path("alarms").path(alarmId.toString()).path("versions").path(alarmVersionId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        return getWithHeaders(ib, Alarm.class);
    }

    /**
     * Lists versions one page at a time. With limit 20 and page "p" the request is
     * alarms/{alarmId}/versions?limit=20&page=p, and a null limit or page leaves that parameter
     * out.
     */
    public Page<Alarm> alarmsAlarmIdVersionsGet(String alarmId, Integer limit, String page) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms").path(alarmId.toString()).path("versions");
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        // GenericType is subclassed so the List<Alarm> element type survives erasure and reaches
        // listPage.
        return listPage(ib, new GenericType<List<Alarm>>() {});
    }

    /**
     * Builds the same versions URI as alarmsAlarmIdVersionsGet; only the helper differs, returning
     * the page inside WithHeaders.
     */
    public WithHeaders<Page<Alarm>> alarmsAlarmIdVersionsGetWithHeaders(String alarmId, Integer limit, String page) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms").path(alarmId.toString()).path("versions");
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        return listPageWithHeaders(ib, new GenericType<List<Alarm>>() {});
    }

}
