/*
 * Sends asynchronous GET requests for an alarm's history, for alarm events, and for compartment
 * transition summaries, with each outcome delivered to a success or an error consumer. Each public
 * method builds a JAX-RS target from the inherited baseTarget, appends fixed path segments, adds a
 * query parameter for each argument that is not null, asks for JSON, logs the full URI at debug
 * level, and then hands the request builder to an inherited RestAsyncClient helper. The plain and
 * WithHeaders variants of each operation build identical requests and differ only in which helper
 * they call. No state is shared between calls beyond the inherited client and base target.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmEvent;
import com.oracle.pic.telemetry.dianoga.model.AlarmHistoryCollection;
import com.oracle.pic.telemetry.dianoga.model.AlarmsTransitionsSummary;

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

public class AlarmsHistoryV2AsyncClient extends RestAsyncClient implements AlarmsHistoryV2Async {

    private static final Logger log = LoggerFactory.getLogger(AlarmsHistoryV2AsyncClient.class);

    /**
     * All three constructors only pass their arguments to RestAsyncClient, which sets up the HTTP
     * client and the baseTarget that every request method starts from.
     */
    public AlarmsHistoryV2AsyncClient(String endpoint) {
        super(endpoint);
    }

    public AlarmsHistoryV2AsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public AlarmsHistoryV2AsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Targets alarms/{alarmId}/history, so a call with alarmId "a1", limit 10 and every other
     * filter null requests alarms/a1/history?limit=10.
     */
    public void alarmsAlarmIdHistoryGetAsync(String alarmId, String alarmHistoryType, String page, Integer limit, java.util.Date timestampGreaterThanOrEqualTo, java.util.Date timestampLessThan, Consumer<AlarmHistoryCollection> onSuccess, Consumer<Throwable> onError) {
        // The check throws on the caller's thread before any request is built, so a missing
        // alarmId never reaches onError.
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        // JAX-RS targets are immutable, so path and queryParam return new instances; the shared
        // baseTarget is never changed, and each step must be reassigned to target.
        WebTarget target = baseTarget.path("alarms")
        .path(alarmId.toString())
        .path("history")
        ;
                // A null filter is skipped entirely rather than sent as an empty value, so the
                // server applies its own default for that parameter.
                if (alarmHistoryType != null) {
                    target = target.queryParam("alarmHistoryType", alarmHistoryType);
                }

                if (page != null) {
                    target = target.queryParam("page", page);
                }

                if (limit != null) {
                    target = target.queryParam("limit", limit);
                }

                // The Date object is passed unformatted, so its text on the wire depends on how
                // the JAX-RS client turns it into a string.
                if (timestampGreaterThanOrEqualTo != null) {
                    target = target.queryParam("timestampGreaterThanOrEqualTo", timestampGreaterThanOrEqualTo);
                }

                if (timestampLessThan != null) {
                    target = target.queryParam("timestampLessThan", timestampLessThan);
                }

        // Only the Accept header is set here; any other headers or authentication come from the
        // inherited client setup.
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());

        // Returns at once; the inherited helper runs the GET and later passes either the decoded
        // AlarmHistoryCollection to onSuccess or the failure to onError.
        getAsync(ib, AlarmHistoryCollection.class, onSuccess, onError);
    }

            /**
             * Builds exactly the same URI as alarmsAlarmIdHistoryGetAsync, including the
             * synchronous alarmId check; only the final helper differs, so the success consumer
             * receives the response headers along with the body.
             */
            public void alarmsAlarmIdHistoryGetWithHeadersAsync(String alarmId, String alarmHistoryType, String page, Integer limit, java.util.Date timestampGreaterThanOrEqualTo, java.util.Date timestampLessThan, Consumer<WithHeaders<AlarmHistoryCollection>> onSuccess, Consumer<Throwable> onError) {
                if (alarmId == null) {
                    throw new NullPointerException("alarmId is required");
                }
                WebTarget target = baseTarget.path("alarms")
                .path(alarmId.toString())
                .path("history")
                ;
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
                log.debug("Client request: {} {}", "GET", target.getUri());

                getWithHeadersAsync(ib, AlarmHistoryCollection.class, onSuccess, onError);
            }


    /**
     * Unlike the history calls, no argument is required: with every argument null the request is a
     * bare GET of alarms/events, and alarmId, when given, becomes a query parameter rather than a
     * path segment.
     */
    public void getEventsAsync(String alarmId, String eventStatus, String project, String compartmentId, String dedupeKey, Integer severity, Boolean hasTicketId, java.util.Date timestampGreaterThanOrEqualTo, java.util.Date timestampLessThan, String page, Integer limit, Consumer<Page<AlarmEvent>> onSuccess, Consumer<Throwable> onError) {
        WebTarget target = baseTarget.path("alarms")
        .path("events")
        ;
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

                // severity and hasTicketId are boxed so that null means no filter; a Boolean false
                // is still sent, asking for events without a ticket ID.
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

                // page carries the token from a previous list call, and it is appended like any
                // other filter, so paging through results means repeating the call with the same
                // filters plus the new token.
                if (page != null) {
                    target = target.queryParam("page", page);
                }

                if (limit != null) {
                    target = target.queryParam("limit", limit);
                }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());

        // The anonymous GenericType subclass keeps the element type List<AlarmEvent> available at
        // run time, which Java generics would otherwise erase; the inherited helper uses it to
        // decode the JSON array and wrap it in a Page.
        listPageAsync(ib, new GenericType<List<AlarmEvent>>() {}, onSuccess, onError);
    }

            /**
             * Mirrors getEventsAsync parameter for parameter, in the same order, so both variants
             * produce the same URI for the same arguments.
             */
            public void getEventsWithHeadersAsync(String alarmId, String eventStatus, String project, String compartmentId, String dedupeKey, Integer severity, Boolean hasTicketId, java.util.Date timestampGreaterThanOrEqualTo, java.util.Date timestampLessThan, String page, Integer limit, Consumer<WithHeaders<Page<AlarmEvent>>> onSuccess, Consumer<Throwable> onError) {
                WebTarget target = baseTarget.path("alarms")
                .path("events")
                ;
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
                log.debug("Client request: {} {}", "GET", target.getUri());

                // Same list decoding as getEventsAsync, with the response headers handed to
                // onSuccess alongside the page.
                listPageWithHeadersAsync(ib, new GenericType<List<AlarmEvent>>() {}, onSuccess, onError);
            }


    /**
     * Targets alarms/transitions; compartmentId is optional here, so with all three arguments null
     * the request carries no query string at all.
     */
    public void listAlarmsTransitionHistoryAsync(String compartmentId, String page, Integer limit, Consumer<Page<AlarmsTransitionsSummary>> onSuccess, Consumer<Throwable> onError) {
        WebTarget target = baseTarget.path("alarms")
        .path("transitions")
        ;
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
        log.debug("Client request: {} {}", "GET", target.getUri());

        // Decodes the body as a JSON array of transition summaries and delivers it as a Page
        // through the same listing helper used for events.
        listPageAsync(ib, new GenericType<List<AlarmsTransitionsSummary>>() {}, onSuccess, onError);
    }

            /**
             * Same URI construction as listAlarmsTransitionHistoryAsync; any change to its
             * parameters has to be made in both methods to keep the two variants consistent.
             */
            public void listAlarmsTransitionHistoryWithHeadersAsync(String compartmentId, String page, Integer limit, Consumer<WithHeaders<Page<AlarmsTransitionsSummary>>> onSuccess, Consumer<Throwable> onError) {
                WebTarget target = baseTarget.path("alarms")
                .path("transitions")
                ;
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
                log.debug("Client request: {} {}", "GET", target.getUri());

                // Success delivers the page together with the response headers, and failures go to
                // onError as with every other method here.
                listPageWithHeadersAsync(ib, new GenericType<List<AlarmsTransitionsSummary>>() {}, onSuccess, onError);
            }


}
