/*
 * Implements AlarmsVersionsAsync on top of RestAsyncClient. Each method checks its required ids
 * and builds a WebTarget under the inherited baseTarget, for alarms/{alarmId}/versions or one
 * version beneath it. It then asks for JSON, logs the URI at debug level, and passes the builder
 * with the caller's onSuccess and onError consumers to an inherited async helper. The methods
 * return nothing themselves, so a result reaches the caller only through those consumers, apart
 * from the argument checks.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Alarm;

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

public class AlarmsVersionsAsyncClient extends RestAsyncClient implements AlarmsVersionsAsync {
    /**
     * The shared logger records only the method and URI of each request at debug level.
     */
    private static final Logger log = LoggerFactory.getLogger(AlarmsVersionsAsyncClient.class);

    public AlarmsVersionsAsyncClient(String endpoint) {
        super(endpoint);
    }

    public AlarmsVersionsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public AlarmsVersionsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public void alarmsAlarmIdVersionsAlarmVersionIdGetAsync(String alarmId,
                                                            Long alarmVersionId,
                                                            Consumer<Alarm> onSuccess,
                                                            Consumer<Throwable> onError) {
        // These checks throw straight to the caller rather than through onError, because they run
        // before any async helper is invoked; callers must handle both paths.
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        if (alarmVersionId == null) {
            throw new NullPointerException("alarmVersionId is required");
        }

        // alarmVersionId is a Long turned into a path segment, so alarm "a1" with version 7 gives
        // alarms/a1/versions/7.
        WebTarget target = baseTarget.path("alarms").path(alarmId.toString()).path("versions").path(alarmVersionId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        getAsync(ib, Alarm.class, onSuccess, onError);
    }

    /**
     * Sends the same request as the method above; the Alarm reaches onSuccess wrapped in
     * WithHeaders.
     */
    public void alarmsAlarmIdVersionsAlarmVersionIdGetWithHeadersAsync(String alarmId, Long alarmVersionId,
                                                                       Consumer<WithHeaders<Alarm>> onSuccess,
                                                                       Consumer<Throwable> onError) {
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
        getWithHeadersAsync(ib, Alarm.class, onSuccess, onError);
    }

    /**
     * Pages through the versions of one alarm. limit and page are optional, and each is added only
     * when non-null; queryParam returns a new target, so the result must be reassigned.
     */
    public void alarmsAlarmIdVersionsGetAsync(String alarmId, Integer limit, String page, Consumer<Page<Alarm>> onSuccess, Consumer<Throwable> onError) {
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
        // The anonymous GenericType keeps the List<Alarm> type argument past erasure so that
        // listPageAsync receives it.
        listPageAsync(ib, new GenericType<List<Alarm>>() {}, onSuccess, onError);
    }

    /**
     * Builds the same versions request as alarmsAlarmIdVersionsGetAsync, with the page delivered
     * to onSuccess inside WithHeaders.
     */
    public void alarmsAlarmIdVersionsGetWithHeadersAsync(String alarmId, Integer limit, String page, Consumer<WithHeaders<Page<Alarm>>> onSuccess, Consumer<Throwable> onError) {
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
        listPageWithHeadersAsync(ib, new GenericType<List<Alarm>>() {}, onSuccess, onError);
    }

}
