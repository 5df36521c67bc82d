/*
 * Wraps a REST alarm service in a non-blocking client whose methods create, read, update, delete,
 * list, search and test-evaluate alarms. Each method checks its required arguments, builds a
 * request URI under the "alarms" path from the inherited baseTarget, asks for a JSON reply, logs
 * the method and URI at debug level, then passes the builder and two callbacks to an inherited
 * helper that sends it. Each operation comes in two forms: a plain one that hands the decoded body
 * to onSuccess, and a WithHeaders one that wraps the result in WithHeaders. Methods share no
 * mutable state of their own.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Alarm;
import com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationRequest;
import com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationResult;
import com.oracle.pic.telemetry.dianoga.model.AlarmExpansion;
import com.oracle.pic.telemetry.dianoga.model.CreateUpdateAlarmRequest;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no fields beyond the logger, so every request is built from baseTarget, which is inherited
 * rather than declared here, together with the arguments of that single call.
 */
public class AlarmsAsyncClient extends RestAsyncClient implements AlarmsAsync {

    /**
     * Static and shared by all instances; the "{}" placeholders in the debug calls are only
     * formatted when debug logging is enabled, though target.getUri() is still evaluated on each
     * call.
     */
    private static final Logger log = LoggerFactory.getLogger(com.oracle.pic.telemetry.dianoga.api.AlarmsAsyncClient.class);

    /**
     * Each constructor passes its argument unchanged to the superclass, so how the endpoint or
     * HTTP client becomes baseTarget is decided there.
     */
    public AlarmsAsyncClient(String endpoint) {
        super(endpoint);
    }

    public AlarmsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Takes a caller-built JAX-RS Client and the endpoint URI instead of a string or config
     * object.
     */
    public AlarmsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Delete an alarm
     *
     *
     */
    @Override
    public void alarmsAlarmIdDeleteAsync(String alarmId, Consumer<Void> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (alarmId == null) {
            // A missing id throws synchronously in the caller's thread before any request is
            // built, so it never reaches onError; callers must be ready for both paths.
            throw new NullPointerException("alarmId is required");
        }

        // WebTarget.path returns a new target, so baseTarget itself is never changed by building
        // this URI; an id of "a1" gives the relative path alarms/a1.
        WebTarget target = baseTarget.path("alarms").path(alarmId.toString());
        Invocation.Builder ib = target.request();
        // Every method in this class sets only the Accept header to JSON here; request bodies get
        // their JSON media type later, as an argument to the send helper.
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "DELETE", target.getUri());

        // The success callback is typed Consumer<Void>, since a delete returns no body for the
        // caller.
        deleteAsync(ib, onSuccess, onError);
    }

    /**
     * Retrieve expanded alarm description
     *
     *
     */
    @Override
    public void alarmsAlarmIdExpansionGetAsync(
            String alarmId, Consumer<AlarmExpansion> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms").path(alarmId.toString()).path("expansion");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());

        // The plain form hands onSuccess only the decoded AlarmExpansion, while the WithHeaders
        // form below uses the same URI and delivers WithHeaders<AlarmExpansion>.
        getAsync(ib, AlarmExpansion.class, onSuccess, onError);
    }

    /**
     * Retrieve expanded alarm description
     *
     *
     */
    @Override
    public void alarmsAlarmIdExpansionGetWithHeadersAsync(String alarmId, Consumer<WithHeaders<AlarmExpansion>> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms").path(alarmId.toString()).path("expansion");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());

        getWithHeadersAsync(ib, AlarmExpansion.class, onSuccess, onError);
    }

    /**
     * Get a specific alarm by id
     *
     *
     */
    @Override
    public void alarmsAlarmIdGetAsync(
            String alarmId, Consumer<Alarm> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms").path(alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());

        // Same URI as the delete above (alarms/{alarmId}); only the HTTP verb and the expected
        // response type, Alarm, differ.
        getAsync(ib, Alarm.class, onSuccess, onError);
    }

    /**
     * Get a specific alarm by id
     *
     *
     */
    @Override
    public void alarmsAlarmIdGetWithHeadersAsync(String alarmId, Consumer<WithHeaders<Alarm>> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms").path(alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());

        getWithHeadersAsync(ib, Alarm.class, onSuccess, onError);
    }

    /**
     * Update an alarm
     *
     *
     */
    @Override
    public void alarmsAlarmIdPutAsync(String alarmId, CreateUpdateAlarmRequest createUpdateAlarmRequest, Consumer<Alarm> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        // Both the id and the body are required; the id is checked first, so when both are null
        // the message names alarmId.
        if (createUpdateAlarmRequest == null) {
            throw new NullPointerException("createUpdateAlarmRequest is required");
        }

        WebTarget target = baseTarget.path("alarms").path(alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "PUT", target.getUri());

        // The request body is sent as JSON and the reply is decoded as an Alarm for onSuccess.
        putAsync(ib, createUpdateAlarmRequest, MediaType.APPLICATION_JSON, Alarm.class, onSuccess, onError);
    }

    /**
     * Update an alarm
     *
     *
     */
    @Override
    public void alarmsAlarmIdPutWithHeadersAsync(String alarmId, CreateUpdateAlarmRequest createUpdateAlarmRequest, Consumer<WithHeaders<Alarm>> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        if (createUpdateAlarmRequest == null) {
            throw new NullPointerException("createUpdateAlarmRequest is required");
        }

        WebTarget target = baseTarget.path("alarms").path(alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "PUT", target.getUri());

        // Same request as alarmsAlarmIdPutAsync; only the helper differs, so onSuccess receives
        // WithHeaders<Alarm>.
        putWithHeadersAsync(ib, createUpdateAlarmRequest, MediaType.APPLICATION_JSON, Alarm.class, onSuccess, onError);
    }

    /**
     * List alarms, optionally filtered by metric name
     *
     *
     */
    @Override
    public void alarmsGetAsync(String metricName, Integer limit, String page, Consumer<Page<Alarm>> onSuccess, Consumer<Throwable> onError) {
        // This listing has no required arguments, so any mix of nulls is accepted and produces the
        // bare alarms path.
        WebTarget target = baseTarget.path("alarms");

        if (metricName != null) {
            // Each optional filter is added only when non-null, and queryParam returns a new
            // target, so the result must be reassigned or the parameter is lost.
            target = target.queryParam("metricName", metricName);
        }

        if (limit != null) {
            // The Integer is written into the query as its text form, so a limit of 50 becomes
            // limit=50; a null limit leaves the parameter out and lets the server pick its
            // default.
            target = target.queryParam("limit", limit);
        }

        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());

        // The anonymous GenericType subclass keeps the List<Alarm> element type at runtime despite
        // erasure, so the list helper can decode the JSON array into Alarm objects before wrapping
        // them in a Page.
        listPageAsync(ib, new GenericType<java.util.List<Alarm>>() {
        }, onSuccess, onError);
    }

    /**
     * List alarms, optionally filtered by metric name
     *
     *
     */
    @Override
    public void alarmsGetWithHeadersAsync(String metricName, Integer limit, String page, Consumer<WithHeaders<Page<Alarm>>> onSuccess, Consumer<Throwable> onError) {
        WebTarget target = baseTarget.path("alarms");

        if (metricName != null) {
            target = target.queryParam("metricName", metricName);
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

        // Matches alarmsGetAsync, including the page token passed back as the "page" query
        // parameter, but onSuccess receives the page wrapped in WithHeaders.
        listPageWithHeadersAsync(ib, new GenericType<java.util.List<Alarm>>() {
        }, onSuccess, onError);
    }

    /**
     * Get all alarms for a manager
     *
     *
     */
    @Override
    public void alarmsManagedByManagerNameGetAsync(
            String managerName, String managedComponent, Integer limit, String page, Consumer<Page<Alarm>> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (managerName == null) {
            throw new NullPointerException("managerName is required");
        }

        // The manager name is a path segment, not a query parameter, so "m1" yields
        // alarms/managedBy/m1.
        WebTarget target = baseTarget
                .path("alarms")
                .path("managedBy")
                .path(managerName.toString());

        // managedComponent, limit and page are all optional and are appended in that order when
        // present.
        if (managedComponent != null) {
            target = target.queryParam("managedComponent", managedComponent);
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

        // Returns a Page<Alarm> through the same list helper as the unfiltered listing; only the
        // path and the filter parameter differ.
        listPageAsync(ib, new GenericType<java.util.List<Alarm>>() {
        }, onSuccess, onError);
    }

    /**
     * Get all alarms for a manager
     *
     *
     */
    @Override
    public void alarmsManagedByManagerNameGetWithHeadersAsync(String managerName, String managedComponent, Integer limit, String page, Consumer<WithHeaders<Page<Alarm>>> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (managerName == null) {
            throw new NullPointerException("managerName is required");
        }

        WebTarget target = baseTarget
                .path("alarms")
                .path("managedBy")
                .path(managerName.toString());

        if (managedComponent != null) {
            target = target.queryParam("managedComponent", managedComponent);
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

        listPageWithHeadersAsync(ib, new GenericType<java.util.List<Alarm>>() {
        }, onSuccess, onError);
    }

    /**
     * Create an alarm.
     *
     */
    @Override
    public void alarmsPostAsync(CreateUpdateAlarmRequest createUpdateAlarmRequest, Consumer<Alarm> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (createUpdateAlarmRequest == null) {
            // Only the body is required for create; the target is the collection path alarms with
            // no id segment.
            throw new NullPointerException("createUpdateAlarmRequest is required");
        }

        WebTarget target = baseTarget.path("alarms");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "POST", target.getUri());

        // The response is decoded as the created Alarm, the same type the update methods return.
        postAsync(ib, createUpdateAlarmRequest, MediaType.APPLICATION_JSON, Alarm.class, onSuccess, onError);
    }

    /**
     * Create an alarm.
     *
     */
    @Override
    public void alarmsPostWithHeadersAsync(CreateUpdateAlarmRequest createUpdateAlarmRequest, Consumer<WithHeaders<Alarm>> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (createUpdateAlarmRequest == null) {
            throw new NullPointerException("createUpdateAlarmRequest is required");
        }

        WebTarget target = baseTarget.path("alarms");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "POST", target.getUri());

        postWithHeadersAsync(ib, createUpdateAlarmRequest, MediaType.APPLICATION_JSON, Alarm.class, onSuccess, onError);
    }

    /**
     * Alarm Search
     *
     */
    @Override
    public void alarmsSearchGetAsync(String metricName, String alarmName, String alarmDescription, String hostname, String project, String fleet, String availabilityDomain, Integer granularity, String faultDomain, Integer limit, String page, Consumer<Page<Alarm>> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (project == null) {
            // project is the only required search argument; every other filter, including limit
            // and page, may be null.
            throw new NullPointerException("project is required");
        }

        // Search uses its own path segment, alarms/search, so its parameters never mix with those
        // of the plain listing.
        WebTarget target = baseTarget.path("alarms").path("search");

        if (metricName != null) {
            target = target.queryParam("metricName", metricName);
        }

        if (alarmName != null) {
            target = target.queryParam("alarmName", alarmName);
        }

        if (alarmDescription != null) {
            target = target.queryParam("alarmDescription", alarmDescription);
        }

        if (hostname != null) {
            target = target.queryParam("hostname", hostname);
        }

        // Added without a null check because the check above guarantees a value; with metricName
        // "cpu", project "p1", limit 10 and the rest null the URI ends
        // alarms/search?metricName=cpu&project=p1&limit=10.
        target = target.queryParam("project", project);

        if (fleet != null) {
            target = target.queryParam("fleet", fleet);
        }

        if (availabilityDomain != null) {
            target = target.queryParam("availabilityDomain", availabilityDomain);
        }

        // granularity is the one Integer filter besides limit, and like it is written as its
        // decimal text.
        if (granularity != null) {
            target = target.queryParam("granularity", granularity);
        }

        if (faultDomain != null) {
            target = target.queryParam("faultDomain", faultDomain);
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

        // Search results are paged the same way as the listing methods and decoded with the same
        // List<Alarm> type token.
        listPageAsync(ib, new GenericType<java.util.List<Alarm>>() {
        }, onSuccess, onError);
    }

    /**
     * Alarm Search
     *
     */
    @Override
    public void alarmsSearchGetWithHeadersAsync(String metricName, String alarmName, String alarmDescription, String hostname, String project, String fleet, String availabilityDomain, Integer granularity, String faultDomain, Integer limit, String page, Consumer<WithHeaders<Page<Alarm>>> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (project == null) {
            throw new NullPointerException("project is required");
        }

        WebTarget target = baseTarget.path("alarms").path("search");

        if (metricName != null) {
            target = target.queryParam("metricName", metricName);
        }

        if (alarmName != null) {
            target = target.queryParam("alarmName", alarmName);
        }

        if (alarmDescription != null) {
            target = target.queryParam("alarmDescription", alarmDescription);
        }

        if (hostname != null) {
            target = target.queryParam("hostname", hostname);
        }

        target = target.queryParam("project", project);

        if (fleet != null) {
            target = target.queryParam("fleet", fleet);
        }

        if (availabilityDomain != null) {
            target = target.queryParam("availabilityDomain", availabilityDomain);
        }

        if (granularity != null) {
            target = target.queryParam("granularity", granularity);
        }

        if (faultDomain != null) {
            target = target.queryParam("faultDomain", faultDomain);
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

        // Same query building as alarmsSearchGetAsync; the two methods must be kept in step when a
        // filter is added or renamed.
        listPageWithHeadersAsync(ib, new GenericType<java.util.List<Alarm>>() {
        }, onSuccess, onError);
    }

    /**
     * Test an alarm with specified request
     *
     *
     */
    @Override
    public void alarmsTestEvaluationPostAsync(AlarmEvaluationRequest alarmEvaluationRequest, Consumer<AlarmEvaluationResult> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (alarmEvaluationRequest == null) {
            throw new NullPointerException("alarmEvaluationRequest is required");
        }

        // The evaluation request goes to alarms/testEvaluation as a POST body, and the reply is
        // decoded as an AlarmEvaluationResult, not as an Alarm.
        WebTarget target = baseTarget.path("alarms").path("testEvaluation");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "POST", target.getUri());

        postAsync(ib, alarmEvaluationRequest, MediaType.APPLICATION_JSON, AlarmEvaluationResult.class, onSuccess, onError);
    }

    /**
     * Test an alarm with specified request
     *
     *
     */
    @Override
    public void alarmsTestEvaluationPostWithHeadersAsync(AlarmEvaluationRequest alarmEvaluationRequest, Consumer<WithHeaders<AlarmEvaluationResult>> onSuccess, Consumer<Throwable> onError) {
        // Check all required parameters are present
        if (alarmEvaluationRequest == null) {
            throw new NullPointerException("alarmEvaluationRequest is required");
        }

        WebTarget target = baseTarget.path("alarms").path("testEvaluation");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "POST", target.getUri());

        // Only the helper differs from alarmsTestEvaluationPostAsync, so onSuccess gets
        // WithHeaders<AlarmEvaluationResult>.
        postWithHeadersAsync(ib, alarmEvaluationRequest, MediaType.APPLICATION_JSON, AlarmEvaluationResult.class, onSuccess, onError);
    }

}
