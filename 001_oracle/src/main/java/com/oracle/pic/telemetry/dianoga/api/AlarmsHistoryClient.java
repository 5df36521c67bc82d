package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmHistory;
import com.oracle.pic.telemetry.dianoga.model.PaginationTokenResponse;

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
 * Synchronous client for alarm history under alarms/{alarmId}/history. Every operation comes in
 * two forms that build the identical request. The WithHeaders form differs only in the base-class
 * call at the end, so a change to the path, query names or checks must be made in both.
 */
public class AlarmsHistoryClient extends RestClient implements AlarmsHistory{

    private static final Logger log = LoggerFactory.getLogger(AlarmsHistoryClient.class);

    public AlarmsHistoryClient(String endpoint) {
        super(endpoint);
    }

    public AlarmsHistoryClient(OracleHttpClientConfig config) {
        super(config);
    }

    public AlarmsHistoryClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Retrieve details of a historical record for an alarm.
     *
     * @param alarmId ID of alarm to return history for.
     * @param alarmHistoryId historical record ID to retrieve details for.
     * @return AlarmHistory
     */
    public AlarmHistory alarmsAlarmIdHistoryAlarmHistoryIdGet(String alarmId, String alarmHistoryId) {
        // Both IDs become path segments, so both are checked before anything is built. A null
        // fails fast with NullPointerException and no request is sent. An empty string passes the
        // check.
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        if (alarmHistoryId == null) {
            throw new NullPointerException("alarmHistoryId is required");
        }
        // WebTarget is immutable, so the path must be built in one chain or reassigned. path()
        // keeps any '/' inside a value as a separator, so each ID is expected to be a single
        // segment.
        WebTarget target = baseTarget.path("alarms")
        .path(alarmId.toString())
        .path("history")
        .path(alarmHistoryId.toString())
        ;
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        // Logged at debug with the full URI, including any query values.
        log.debug("Client request: {} {}", "GET", target.getUri());

        // Returns the body only. Use the WithHeaders form when response headers are needed.
        return get(ib, AlarmHistory.class);
    }

        /**
         * Same request as alarmsAlarmIdHistoryAlarmHistoryIdGet, with the result wrapped in
         * WithHeaders. Keep the two in step.
         */
        public WithHeaders<AlarmHistory> alarmsAlarmIdHistoryAlarmHistoryIdGetWithHeaders(String alarmId, String alarmHistoryId) {
            if (alarmId == null) {
                throw new NullPointerException("alarmId is required");
            }
            if (alarmHistoryId == null) {
                throw new NullPointerException("alarmHistoryId is required");
            }
            WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString())
            .path("history")
            .path(alarmHistoryId.toString())
            ;
            Invocation.Builder ib = target.request();
            ib.accept(MediaType.APPLICATION_JSON);
            log.debug("Client request: {} {}", "GET", target.getUri());

            return getWithHeaders(ib, AlarmHistory.class);
        }

/**
     * Retrieves the status of the specified alarm.
     *
     * @param alarmId ID of alarm to return history for.
     * @param limit The maximum number of items to return.
     * @param page The value of the `opc-next-page` response header from the previous \"List\" call.
     * @param status Return records for alarm status `FIRING`(Metric breached the rule threshold within the latest evaluation), `OK` Metric did not breach the rule threshold within the latest evaluation), `RESET` (Alarm metric data stopped for more than 24 hours to go into a reset state. Also, the alarm was either firing or suppressed when it entered the reset state)
     * @param from Return records for a time range beginning with this start time. The value represents the ISO 8601 format date/time using UTC ex. 2019-04-01T12:35:00Z.
     * @param to Return records for a time range ending with this end time. The value represents the ISO 8601 format date/time using UTC ex. 2019-04-01T12:35:00Z.
     * @return Page<AlarmHistory>
     */
    public Page<AlarmHistory> alarmsAlarmIdHistoryGet(String alarmId, Integer limit, String page, String status, String from, String to) {
        // Only alarmId is required. Every filter below is optional.
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        WebTarget target = baseTarget.path("alarms")
        .path(alarmId.toString())
        .path("history")
        ;
        // queryParam returns a new WebTarget, so the result must be reassigned; a bare call would
        // drop the filter. Null parameters are left out of the URI rather than sent empty. For
        // example, limit=25 with all else null gives alarms/{alarmId}/history?limit=25.
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        // Pass the opc-next-page value of the previous response unchanged to continue the listing.
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (status != null) {
            target = target.queryParam("status", status);
        }
        // from and to are forwarded as the caller's strings with no parsing here. The documented
        // form is UTC ISO 8601, e.g. 2019-04-01T12:35:00Z.
        if (from != null) {
            target = target.queryParam("from", from);
        }
        if (to != null) {
            target = target.queryParam("to", to);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());

        // The anonymous GenericType subclass keeps List<AlarmHistory> as the element type at
        // runtime; a plain List.class would lose it to erasure.
        return listPage(ib, new GenericType<List<AlarmHistory>>() {});
    }
/**
 * Same request as alarmsAlarmIdHistoryGet, with the page wrapped in WithHeaders. Parameter lists
 * and query names must stay identical.
 */
public WithHeaders<Page<AlarmHistory>> alarmsAlarmIdHistoryGetWithHeaders(String alarmId, Integer limit, String page, String status, String from, String to) {
    if (alarmId == null) {
        throw new NullPointerException("alarmId is required");
    }
    WebTarget target = baseTarget.path("alarms")
    .path(alarmId.toString())
    .path("history")
    ;
    if (limit != null) {
        target = target.queryParam("limit", limit);
    }
    if (page != null) {
        target = target.queryParam("page", page);
    }
    if (status != null) {
        target = target.queryParam("status", status);
    }
    if (from != null) {
        target = target.queryParam("from", from);
    }
    if (to != null) {
        target = target.queryParam("to", to);
    }
    Invocation.Builder ib = target.request();
    ib.accept(MediaType.APPLICATION_JSON);
    log.debug("Client request: {} {}", "GET", target.getUri());

    return listPageWithHeaders(ib, new GenericType<List<AlarmHistory>>() {});
}

    /**
     * Returns an array of pagination tokens to discover all the alarm status history of a specified alarm.
     *
     * @param alarmId ID of alarm to return history for.
     * @param status Return records for alarm status `FIRING`(Metric breached the rule threshold within the latest evaluation), `OK` Metric did not breach the rule threshold within the latest evaluation), `RESET` (Alarm metric data stopped for more than 24 hours to go into a reset state. Also, the alarm was either firing or suppressed when it entered the reset state)
     * @param from Return records for a time range beginning with this start time. The value represents the ISO 8601 format date/time using UTC ex. 2019-04-01T12:35:00Z.
     * @param to Return records for a time range ending with this end time. The value represents the ISO 8601 format date/time using UTC ex. 2019-04-01T12:35:00Z.
     * @param pageSize The maximum number of items to return in a response page.
     * @return PaginationTokenResponse
     */
    public PaginationTokenResponse alarmsAlarmIdHistoryPaginationTokensGet(String alarmId, String status, String from, String to, String pageSize) {
        // pageSize is a String here, unlike the Integer limit of the listing call. It is forwarded
        // without any numeric check.
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        // The extra paginationTokens segment separates this call from the plain history listing at
        // alarms/{alarmId}/history.
        WebTarget target = baseTarget.path("alarms")
        .path(alarmId.toString())
        .path("history")
        .path("paginationTokens")
        ;
        if (status != null) {
            target = target.queryParam("status", status);
        }
        if (from != null) {
            target = target.queryParam("from", from);
        }
        if (to != null) {
            target = target.queryParam("to", to);
        }
        if (pageSize != null) {
            target = target.queryParam("pageSize", pageSize);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());

        // Returns a single PaginationTokenResponse rather than a Page, so this call is not itself
        // paged.
        return get(ib, PaginationTokenResponse.class);
    }

    /**
     * Same request as alarmsAlarmIdHistoryPaginationTokensGet, with the result wrapped in
     * WithHeaders. Keep the two in step.
     */
    public WithHeaders<PaginationTokenResponse> alarmsAlarmIdHistoryPaginationTokensGetWithHeaders(String alarmId, String status, String from, String to, String pageSize) {
            if (alarmId == null) {
                throw new NullPointerException("alarmId is required");
            }
            WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString())
            .path("history")
            .path("paginationTokens")
            ;
            if (status != null) {
                target = target.queryParam("status", status);
            }
            if (from != null) {
                target = target.queryParam("from", from);
            }
            if (to != null) {
                target = target.queryParam("to", to);
            }
            if (pageSize != null) {
                target = target.queryParam("pageSize", pageSize);
            }
            Invocation.Builder ib = target.request();
            ib.accept(MediaType.APPLICATION_JSON);
            log.debug("Client request: {} {}", "GET", target.getUri());

            return getWithHeaders(ib, PaginationTokenResponse.class);
    }


}
