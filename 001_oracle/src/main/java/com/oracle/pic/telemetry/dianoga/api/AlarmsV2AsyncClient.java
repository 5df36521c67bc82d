/*
 * Implements the callback-style alarm operations over JAX-RS by building one request per call and
 * handing it to asynchronous helpers inherited from RestAsyncClient. Every method follows the same
 * path: it checks the required arguments, derives a WebTarget from the inherited baseTarget by
 * adding path segments and any non-null query parameters, and creates an Invocation.Builder that
 * accepts JSON. It then logs the HTTP method and URI at debug level and passes the builder and the
 * caller's callbacks to the matching helper. The class declares no field except its logger, so
 * each call builds a fresh target and nothing is shared between calls. A missing required argument
 * is reported by a thrown NullPointerException before any helper is called.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmStatusSummary;
import com.oracle.pic.telemetry.dianoga.model.AlarmV2;
import com.oracle.pic.telemetry.dianoga.model.AlarmV2Summary;
import com.oracle.pic.telemetry.dianoga.model.CreateAlarmDetails;
import com.oracle.pic.telemetry.dianoga.model.UpdateAlarmDetails;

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

public class AlarmsV2AsyncClient extends RestAsyncClient implements AlarmsV2Async {
    /**
     * One logger for the class, used only at debug level to record each outgoing method and URI
     * before the request is handed off.
     */
    private static final Logger log = LoggerFactory.getLogger(AlarmsV2AsyncClient.class);

    /**
     * Each constructor only forwards its arguments to the matching RestAsyncClient constructor;
     * this one takes the endpoint as a string.
     */
    public AlarmsV2AsyncClient(String endpoint) {
        super(endpoint);
    }

    public AlarmsV2AsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Takes a ready JAX-RS Client and an endpoint URI, instead of an endpoint string or an
     * OracleHttpClientConfig.
     */
    public AlarmsV2AsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void alarmsAlarmIdDeleteAsync(String alarmId, Consumer<Void> onSuccess, Consumer<Throwable> onError) {
        // The check throws on the caller's thread, so a null id never reaches onError and no
        // request is built.
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        // A JAX-RS WebTarget is immutable and path returns a new target. For id a1 this gives the
        // base URI followed by /alarms/a1.
        WebTarget target = baseTarget.path("alarms").path(alarmId.toString());
        Invocation.Builder ib = target.request();
        // Sets the Accept header to JSON even though the callback here is a Consumer<Void>,
        // keeping the builder the same as in the other single-alarm methods.
        ib.accept(MediaType.APPLICATION_JSON);
        // Logs the full URI as built, including any query string; nothing here logs when the
        // request completes.
        log.debug("Client request: {} {}", "DELETE", target.getUri());
        // The builder carries no HTTP method; which inherited helper is called decides it, here
        // deleteAsync for DELETE.
        deleteAsync(ib, onSuccess, onError);
    }

    @Override
    public void alarmsAlarmIdGetAsync(String alarmId, Consumer<AlarmV2> onSuccess, Consumer<Throwable> onError) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        WebTarget target = baseTarget.path("alarms").path(alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        // AlarmV2.class tells the helper which type to read the response as for onSuccess.
        getAsync(ib, AlarmV2.class, onSuccess, onError);
    }

    @Override
    public void alarmsAlarmIdGetWithHeadersAsync(String alarmId, Consumer<WithHeaders<AlarmV2>> onSuccess, Consumer<Throwable> onError) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        WebTarget target = baseTarget.path("alarms").path(alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        // Builds the same request as alarmsAlarmIdGetAsync; only the helper differs, and it
        // delivers the alarm wrapped in WithHeaders.
        getWithHeadersAsync(ib, AlarmV2.class, onSuccess, onError);
    }

    @Override
    public void alarmsAlarmIdPutAsync(String alarmId, UpdateAlarmDetails updateAlarmDetails, Consumer<AlarmV2> onSuccess, Consumer<Throwable> onError) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        // Both arguments are checked before any target is built, so a null body fails at once even
        // when the id is valid.
        if (updateAlarmDetails == null) {
            throw new NullPointerException("updateAlarmDetails is required");
        }
        WebTarget target = baseTarget.path("alarms").path(alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "PUT", target.getUri());
        // The body goes out with a JSON content type, which is separate from the Accept header set
        // above, and the reply is read as AlarmV2.
        putAsync(ib, updateAlarmDetails, MediaType.APPLICATION_JSON, AlarmV2.class, onSuccess, onError);
    }

    @Override
    public void alarmsAlarmIdPutWithHeadersAsync(String alarmId, UpdateAlarmDetails updateAlarmDetails, Consumer<WithHeaders<AlarmV2>> onSuccess, Consumer<Throwable> onError) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        if (updateAlarmDetails == null) {
            throw new NullPointerException("updateAlarmDetails is required");
        }
        WebTarget target = baseTarget.path("alarms").path(alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "PUT", target.getUri());
        // Same request as alarmsAlarmIdPutAsync; the WithHeaders helper wraps the AlarmV2 result
        // for onSuccess.
        putWithHeadersAsync(ib, updateAlarmDetails, MediaType.APPLICATION_JSON, AlarmV2.class, onSuccess, onError);
    }

    @Override
    public void alarmsGetAsync(String compartmentId,
                               String project, String fleet, String alarmName,
                               String managerName,
                               String managedComponent,
                               String lifecycleState,
                               String sortBy,
                               String sortOrder,
                               Integer limit,
                               String page, Consumer<Page<AlarmV2Summary>> onSuccess, Consumer<Throwable> onError) {
        // No argument is required here. Each filter below becomes a query parameter only when it
        // is non-null, so a null means the filter is left out.
        WebTarget target = baseTarget.path("alarms");
        if (compartmentId != null) {
            // queryParam returns a new WebTarget, so the reassignment is needed; without it the
            // parameter would be dropped and the request would go out unfiltered.
            target = target.queryParam("compartmentId", compartmentId);
        }
        if (project != null) {
            target = target.queryParam("project", project);
        }
        if (fleet != null) {
            target = target.queryParam("fleet", fleet);
        }
        if (alarmName != null) {
            target = target.queryParam("alarmName", alarmName);
        }
        if (managerName != null) {
            target = target.queryParam("managerName", managerName);
        }
        if (managedComponent != null) {
            target = target.queryParam("managedComponent", managedComponent);
        }
        if (lifecycleState != null) {
            target = target.queryParam("lifecycleState", lifecycleState);
        }
        if (sortBy != null) {
            target = target.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            target = target.queryParam("sortOrder", sortOrder);
        }
        if (limit != null) {
            // limit is an Integer and goes into the URI in its string form. With compartmentId c1,
            // limit 10 and every other argument null, the request goes to
            // /alarms?compartmentId=c1&limit=10.
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            // page is a String passed through unchanged. Parameters appear in the URI in the order
            // of these checks, so here page comes last.
            target = target.queryParam("page", page);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        // The anonymous GenericType subclass keeps the element type List<AlarmV2Summary> at
        // runtime, which a plain class literal cannot do because of erasure. It is given to
        // listPageAsync, and onSuccess is typed to receive a Page of AlarmV2Summary.
        listPageAsync(ib, new GenericType<List<AlarmV2Summary>>() {
        }, onSuccess, onError);
    }

    @Override
    public void alarmsGetWithHeadersAsync(String compartmentId,
                                          String project, String fleet, String alarmName,
                                          String managerName,
                                          String managedComponent,
                                          String lifecycleState,
                                          String sortBy,
                                          String sortOrder,
                                          Integer limit,
                                          String page, Consumer<WithHeaders<Page<AlarmV2Summary>>> onSuccess, Consumer<Throwable> onError) {
        // Builds exactly the same URI as alarmsGetAsync. When adding a filter, keep the two lists
        // of checks in step.
        WebTarget target = baseTarget.path("alarms");
        if (compartmentId != null) {
            target = target.queryParam("compartmentId", compartmentId);
        }
        if (project != null) {
            target = target.queryParam("project", project);
        }
        if (fleet != null) {
            target = target.queryParam("fleet", fleet);
        }
        if (alarmName != null) {
            target = target.queryParam("alarmName", alarmName);
        }
        if (managerName != null) {
            target = target.queryParam("managerName", managerName);
        }
        if (managedComponent != null) {
            target = target.queryParam("managedComponent", managedComponent);
        }
        if (lifecycleState != null) {
            target = target.queryParam("lifecycleState", lifecycleState);
        }
        if (sortBy != null) {
            target = target.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            target = target.queryParam("sortOrder", sortOrder);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        // Same element type as alarmsGetAsync; the WithHeaders helper wraps the Page before it
        // reaches onSuccess.
        listPageWithHeadersAsync(ib, new GenericType<List<AlarmV2Summary>>() {
        }, onSuccess, onError);
    }

    @Override
    public void alarmsPostAsync(CreateAlarmDetails createAlarmDetails, Consumer<AlarmV2> onSuccess, Consumer<Throwable> onError) {
        // The create body is required; there is no id, because the target is the collection path
        // /alarms.
        if (createAlarmDetails == null) {
            throw new NullPointerException("createAlarmDetails is required");
        }
        WebTarget target = baseTarget.path("alarms");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        // Posts the details as JSON to /alarms and reads the reply as AlarmV2.
        postAsync(ib, createAlarmDetails, MediaType.APPLICATION_JSON, AlarmV2.class, onSuccess, onError);
    }

    @Override
    public void alarmsPostWithHeadersAsync(CreateAlarmDetails createAlarmDetails, Consumer<WithHeaders<AlarmV2>> onSuccess, Consumer<Throwable> onError) {
        if (createAlarmDetails == null) {
            throw new NullPointerException("createAlarmDetails is required");
        }
        WebTarget target = baseTarget.path("alarms");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        postWithHeadersAsync(ib, createAlarmDetails, MediaType.APPLICATION_JSON, AlarmV2.class, onSuccess, onError);
    }

    @Override
    public void listAlarmsStatusAsync(String compartmentId,
                                      String project,
                                      String fleet,
                                      String alarmName,
                                      String managerName,
                                      String managedComponent,
                                      String sortBy,
                                      String sortOrder,
                                      String page,
                                      Integer limit,
                                      Consumer<Page<AlarmStatusSummary>> onSuccess,
                                      Consumer<Throwable> onError) {
        // Targets the fixed path /alarms/status. The filters mirror alarmsGetAsync, without
        // lifecycleState.
        WebTarget target = baseTarget.path("alarms").path("status");
        if (compartmentId != null) {
            target = target.queryParam("compartmentId", compartmentId);
        }
        if (project != null) {
            target = target.queryParam("project", project);
        }
        if (fleet != null) {
            target = target.queryParam("fleet", fleet);
        }
        if (alarmName != null) {
            target = target.queryParam("alarmName", alarmName);
        }
        if (managerName != null) {
            target = target.queryParam("managerName", managerName);
        }
        if (managedComponent != null) {
            target = target.queryParam("managedComponent", managedComponent);
        }
        if (sortBy != null) {
            target = target.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            target = target.queryParam("sortOrder", sortOrder);
        }
        if (page != null) {
            // Here page is added before limit, the reverse of alarmsGetAsync, so with page p2 and
            // limit 5 the URI ends in ?page=p2&limit=5.
            target = target.queryParam("page", page);
        }
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        // Uses the same list helper as alarmsGetAsync, but with AlarmStatusSummary as the element
        // type.
        listPageAsync(ib, new GenericType<List<AlarmStatusSummary>>() {
        }, onSuccess, onError);
    }

    @Override
    public void listAlarmsStatusWithHeadersAsync(String compartmentId,
                                                 String project,
                                                 String fleet,
                                                 String alarmName,
                                                 String managerName,
                                                 String managedComponent,
                                                 String sortBy,
                                                 String sortOrder,
                                                 String page,
                                                 Integer limit,
                                                 Consumer<WithHeaders<Page<AlarmStatusSummary>>> onSuccess,
                                                 Consumer<Throwable> onError) {
        // Builds the same target as listAlarmsStatusAsync; only the helper at the end differs.
        WebTarget target = baseTarget.path("alarms").path("status");
        if (compartmentId != null) {
            target = target.queryParam("compartmentId", compartmentId);
        }
        if (project != null) {
            target = target.queryParam("project", project);
        }
        if (fleet != null) {
            target = target.queryParam("fleet", fleet);
        }
        if (alarmName != null) {
            target = target.queryParam("alarmName", alarmName);
        }
        if (managerName != null) {
            target = target.queryParam("managerName", managerName);
        }
        if (managedComponent != null) {
            target = target.queryParam("managedComponent", managedComponent);
        }
        if (sortBy != null) {
            target = target.queryParam("sortBy", sortBy);
        }
        if (sortOrder != null) {
            target = target.queryParam("sortOrder", sortOrder);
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
        listPageWithHeadersAsync(ib, new GenericType<List<AlarmStatusSummary>>() {
        }, onSuccess, onError);
    }

    @Override
    public void removeAlarmManagedByAsync(String alarmId, Consumer<Void> onSuccess, Consumer<Throwable> onError) {
        // The id is required because it forms the second path segment of the action URI.
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        // Builds /alarms/{alarmId}/actions/removeManagedBy, for example
        // /alarms/a1/actions/removeManagedBy for id a1.
        WebTarget target = baseTarget.path("alarms").path(alarmId.toString()).path("actions").path("removeManagedBy");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        // Uses the postAsync overload that takes a body and a Void callback with no content type
        // or response class, since this action sends no details object and returns no result.
        postAsync(ib, "", onSuccess, onError);
    }

    @Override
    public void removeAlarmSuppressionAsync(String alarmId, Consumer<Void> onSuccess, Consumer<Throwable> onError) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        // Same action shape as removeAlarmManagedByAsync, with removeSuppression as the last
        // segment.
        WebTarget target = baseTarget.path("alarms").path(alarmId.toString()).path("actions").path("removeSuppression");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        // Same request form as removeAlarmManagedByAsync: a POST with no details object, where
        // onSuccess only signals completion.
        postAsync(ib, "", onSuccess, onError);
    }
}
