/*
 * Synchronous JAX-RS client for the alarms resource. Each public method checks its required
 * arguments, builds a WebTarget under the inherited baseTarget, asks for JSON, logs the HTTP
 * method and URI at debug level, and passes the builder to an inherited RestClient helper whose
 * result it returns. The targets are alarms, alarms/{alarmId}, alarms/status or
 * alarms/{alarmId}/actions/... Methods come in pairs. The plain form returns the body or nothing.
 * The WithHeaders form returns a WithHeaders wrapper, or a MultivaluedMap where the plain form is
 * void. The class adds no instance fields of its own.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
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

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsV2Client extends RestClient implements AlarmsV2 {
    /**
     * One logger is shared by all instances; the calls in this class pass it only the HTTP method
     * and the request URI, never a request body.
     */
    private static final Logger log = LoggerFactory.getLogger(AlarmsV2Client.class);

    /**
     * The three constructors differ only in what they forward to RestClient: an endpoint string, a
     * client config, or an existing JAX-RS Client with its endpoint URI. None does any setup of
     * its own.
     */
    public AlarmsV2Client(String endpoint) {
        super(endpoint);
    }

    public AlarmsV2Client(OracleHttpClientConfig config) {
        super(config);
    }

    public AlarmsV2Client(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Deletes one alarm by id. Whatever the inherited delete call yields is dropped, so the caller
     * learns only whether it throws.
     */
    public void alarmsAlarmIdDelete(String alarmId) {
        // Required-argument checks run before any WebTarget is built, so a null id fails at once
        // with NullPointerException and no request is sent.
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        // WebTarget is immutable and each path call yields a new target; with alarmId "a1" this
        // resolves to baseTarget's URI plus /alarms/a1.
        WebTarget target = baseTarget.path("alarms").path(
                alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        // The placeholder form defers building the message until debug logging is enabled, but
        // getUri() is still evaluated on every call.
        log.debug("Client request: {} {}", "DELETE", target.getUri());
        delete(ib);
    }

    /**
     * Sends the same request as alarmsAlarmIdDelete, but returns the MultivaluedMap from
     * deleteWithHeaders instead of nothing.
     */
    public MultivaluedMap<String, String> alarmsAlarmIdDeleteWithHeaders(String alarmId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        WebTarget target = baseTarget.path("alarms").path(
                alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "DELETE", target.getUri());
        return deleteWithHeaders(ib);
    }

    /**
     * Fetches one alarm; the inherited get call is told to read the body as AlarmV2.
     */
    public AlarmV2 alarmsAlarmIdGet(String alarmId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        WebTarget target = baseTarget.path("alarms").path(
                alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        return get(ib, AlarmV2.class);
    }

    /**
     * Sends the same GET as alarmsAlarmIdGet; the AlarmV2 comes back wrapped in WithHeaders by
     * getWithHeaders.
     */
    public WithHeaders<AlarmV2> alarmsAlarmIdGetWithHeaders(String alarmId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        WebTarget target = baseTarget.path("alarms").path(
                alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        return getWithHeaders(ib, AlarmV2.class);
    }

    /**
     * Sends a PUT to /alarms/{alarmId}. Both arguments are required and are checked in order, so a
     * call with both null reports alarmId.
     */
    public AlarmV2 alarmsAlarmIdPut(String alarmId, UpdateAlarmDetails updateAlarmDetails) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        if (updateAlarmDetails == null) {
            throw new NullPointerException("updateAlarmDetails is required");
        }
        WebTarget target = baseTarget.path("alarms").path(
                alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "PUT", target.getUri());
        // The update is sent as a JSON body, and the reply is read as AlarmV2.
        return put(ib, updateAlarmDetails, MediaType.APPLICATION_JSON, AlarmV2.class);
    }

    /**
     * Sends the same PUT as alarmsAlarmIdPut and returns the result through putWithHeaders.
     */
    public WithHeaders<AlarmV2> alarmsAlarmIdPutWithHeaders(String alarmId,
            UpdateAlarmDetails updateAlarmDetails) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        if (updateAlarmDetails == null) {
            throw new NullPointerException("updateAlarmDetails is required");
        }
        WebTarget target = baseTarget.path("alarms").path(
                alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "PUT", target.getUri());
        return putWithHeaders(ib, updateAlarmDetails, MediaType.APPLICATION_JSON,
                AlarmV2.class);
    }

    /**
     * Lists alarm summaries one page at a time. Every filter is optional, and a null argument
     * leaves its parameter off the URI entirely.
     */
    public Page<AlarmV2Summary> alarmsGet(String compartmentId, String project, String fleet, String alarmName, String managerName, String managedComponent, String lifecycleState, String sortBy, String sortOrder, Integer limit, String page) {
        // queryParam returns a new WebTarget rather than changing this one, so target must be
        // reassigned after each call or the filter is lost.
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
        // limit is an Integer so that it can be absent; a value of 10 is added as limit=10.
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        // Parameters appear in the order of the checks above. With compartmentId "c1",
        // lifecycleState "s" and limit 10 the request is GET
        // alarms?compartmentId=c1&lifecycleState=s&limit=10.
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        // The anonymous GenericType subclass keeps the List<AlarmV2Summary> type argument past
        // erasure, which a class literal cannot do, so listPage receives the full element type.
        return listPage(ib, new GenericType<List<AlarmV2Summary>>() {
        });
    }

    /**
     * Builds exactly the same filtered URI as alarmsGet. The two query-building blocks share no
     * code, so a new filter must be added to both.
     */
    public WithHeaders<Page<AlarmV2Summary>> alarmsGetWithHeaders(String compartmentId,
            String project, String fleet, String alarmName, String managerName, String managedComponent, String lifecycleState, String sortBy, String sortOrder, Integer limit, String page) {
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
        return listPageWithHeaders(ib, new GenericType<List<AlarmV2Summary>>() {
        });
    }

    /**
     * Creates an alarm by POSTing the details as JSON to /alarms; the reply is read as AlarmV2.
     */
    public AlarmV2 alarmsPost(CreateAlarmDetails createAlarmDetails) {
        if (createAlarmDetails == null) {
            throw new NullPointerException("createAlarmDetails is required");
        }
        WebTarget target = baseTarget.path("alarms");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        return post(ib, createAlarmDetails, MediaType.APPLICATION_JSON, AlarmV2.class);
    }

    /**
     * Sends the same POST as alarmsPost and returns the result through postWithHeaders.
     */
    public WithHeaders<AlarmV2> alarmsPostWithHeaders(CreateAlarmDetails createAlarmDetails) {
        if (createAlarmDetails == null) {
            throw new NullPointerException("createAlarmDetails is required");
        }
        WebTarget target = baseTarget.path("alarms");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        return postWithHeaders(ib, createAlarmDetails, MediaType.APPLICATION_JSON,
                AlarmV2.class);
    }

    /**
     * Lists alarm status summaries from /alarms/status. It takes the filters of alarmsGet except
     * lifecycleState, and its page argument comes before limit, the reverse of alarmsGet.
     */
    public Page<AlarmStatusSummary> listAlarmsStatus(
        String compartmentId, String project, String fleet, String alarmName, String managerName,
        String managedComponent, String sortBy, String sortOrder, String page, Integer limit) {
        // With compartmentId "c1" and page "p2" the request is GET
        // alarms/status?compartmentId=c1&page=p2. Here page is added before limit, following the
        // argument order.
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
        return listPage(ib, new GenericType<List<AlarmStatusSummary>>() {
        });
    }

    /**
     * Builds the same query as listAlarmsStatus, parameter by parameter; only the final helper
     * differs, wrapping the page in WithHeaders.
     */
    public WithHeaders<Page<AlarmStatusSummary>> listAlarmsStatusWithHeaders(
        String compartmentId,
        String project, String fleet, String alarmName, String managerName, String managedComponent,
        String sortBy, String sortOrder, String page, Integer limit) {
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
        return listPageWithHeaders(ib, new GenericType<List<AlarmStatusSummary>>() {
        });
    }

    /**
     * Invokes the removeManagedBy action on one alarm by POSTing to
     * /alarms/{alarmId}/actions/removeManagedBy.
     */
    public void removeAlarmManagedBy(String alarmId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        WebTarget target = baseTarget.path("alarms").path(
                alarmId.toString()).path("actions").path("removeManagedBy");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        // An empty string is posted because the caller supplies no data for this action, and the
        // method returns nothing.
        post(ib, "");
    }

    /**
     * Invokes the same action as removeAlarmManagedBy, but declares the empty body as JSON and
     * returns the map from postWithHeadersOnly.
     */
    public MultivaluedMap<String, String> removeAlarmManagedByWithHeaders(String alarmId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        WebTarget target = baseTarget.path("alarms").path(
                alarmId.toString()).path("actions").path("removeManagedBy");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        return postWithHeadersOnly(ib, "", MediaType.APPLICATION_JSON);
    }

    /**
     * Invokes the removeSuppression action with an empty POST body to
     * /alarms/{alarmId}/actions/removeSuppression and returns nothing.
     */
    public void removeAlarmSuppression(String alarmId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        WebTarget target = baseTarget.path("alarms").path(
                alarmId.toString()).path("actions").path("removeSuppression");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        post(ib, "");
    }

    /**
     * Invokes the same action as removeAlarmSuppression, declaring the empty body as JSON and
     * returning the map from postWithHeadersOnly.
     */
    public MultivaluedMap<String, String> removeAlarmSuppressionWithHeaders(String alarmId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        WebTarget target = baseTarget.path("alarms").path(
                alarmId.toString()).path("actions").path("removeSuppression");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());
        return postWithHeadersOnly(ib, "", MediaType.APPLICATION_JSON);
    }

}
