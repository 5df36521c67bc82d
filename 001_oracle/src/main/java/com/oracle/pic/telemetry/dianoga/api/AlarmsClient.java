/*
 * Implements the blocking Alarms operations as HTTP calls on paths under "alarms", starting from
 * the base target inherited from RestClient. Each operation comes in two forms that build the same
 * request. The plain form returns the decoded body, and the WithHeaders form also returns the
 * response headers. Every method takes the same steps in order: it rejects null required arguments
 * with NullPointerException, extends the base target with path segments and any non-null optional
 * query parameters, asks for JSON, logs the method and URI at debug level, and then passes the
 * builder to an inherited RestClient helper that sends the request and decodes the reply. The
 * class declares no fields except a static logger, so all per-call state lives in local targets
 * and builders.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Alarm;
import com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationRequest;
import com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationResult;
import com.oracle.pic.telemetry.dianoga.model.AlarmExpansion;
import com.oracle.pic.telemetry.dianoga.model.CreateUpdateAlarmRequest;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client implementation for the Alarms service.
 */
public class AlarmsClient extends RestClient implements Alarms {

    /**
     * One logger is shared by all instances and is used only to record each outgoing request at
     * debug level.
     */
    private static final Logger log = LoggerFactory.getLogger(AlarmsClient.class);

    /**
     * Create a client that talks to the specified endpoint.
     *
     * @param endpoint Endpoint to talk to, e.g. "https://host:port".
     */
    public AlarmsClient(String endpoint) {
        // The endpoint string goes to RestClient unchanged, and this class adds no setup of its
        // own.
        super(endpoint);
    }

    /**
     * Create a client that talks to the specified
     * {@link OracleHttpClientConfig}.
     *
     * @param config HTTP client configuration to use.
     */
    public AlarmsClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Create a client that talks to the specified endpoint.
     *
     * @param httpClient JAX-RS Client instance to use.
     * @param endpoint   Endpoint to talk to.
     */
    public AlarmsClient(Client httpClient, URI endpoint) {
        // The caller supplies both the JAX-RS Client and the endpoint, and both are forwarded
        // unchanged to RestClient.
        super(httpClient, endpoint);
    }

    /**
     * Sends DELETE to alarms/{alarmId}, so alarmId "a1" gives base/alarms/a1. The method returns
     * void, so no response body or headers reach the caller.
     */
    @Override
    public void alarmsAlarmIdDelete(String alarmId) {
        // This check stops the call before any target is built and gives the exception a named
        // message. Without it, alarmId.toString() below would throw a NullPointerException with no
        // message.
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        // WebTarget is immutable, so each path() call returns a new target that must be kept.
        // baseTarget itself stays unchanged and can be reused by later calls.
        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString());
        Invocation.Builder ib = target.request();
        // Asks for a JSON response through the Accept header. Every method in this class sets the
        // same media type.
        ib.accept(MediaType.APPLICATION_JSON);

        // Arguments to log.debug are evaluated even when debug logging is off, so target.getUri()
        // builds the full URI on every call.
        log.debug("Client request: {} {}", "DELETE", target.getUri());
        delete(ib);
    }

    /**
     * Sends the same DELETE as alarmsAlarmIdDelete. Instead of returning nothing, it returns the
     * response headers that deleteWithHeaders yields, as a multivalued map of header names to
     * values.
     */
    @Override
    public javax.ws.rs.core.MultivaluedMap<String, String> alarmsAlarmIdDeleteWithHeaders(String alarmId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        // The path must match alarmsAlarmIdDelete exactly. Only the helper called at the end
        // differs between the two forms.
        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "DELETE", target.getUri());
        return deleteWithHeaders(ib);
    }

    /**
     * Sends GET to alarms/{alarmId}/expansion and decodes the JSON body into an AlarmExpansion, so
     * alarmId "a1" gives base/alarms/a1/expansion.
     */
    @Override
    public AlarmExpansion alarmsAlarmIdExpansionGet(String alarmId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString())
            .path("expansion");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());
        // The class literal tells the inherited get helper which type to decode the body into.
        return get(ib, AlarmExpansion.class);
    }

    /**
     * Builds the same request as alarmsAlarmIdExpansionGet. The result of getWithHeaders pairs the
     * decoded AlarmExpansion with the response headers.
     */
    @Override
    public WithHeaders<AlarmExpansion> alarmsAlarmIdExpansionGetWithHeaders(String alarmId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString())
            .path("expansion");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());
        return getWithHeaders(ib, AlarmExpansion.class);
    }

    /**
     * Sends GET for one alarm at alarms/{alarmId} and decodes the body as Alarm. This is the same
     * URI that the DELETE and PUT methods use.
     */
    @Override
    public Alarm alarmsAlarmIdGet(String alarmId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());
        return get(ib, Alarm.class);
    }

    /**
     * Builds the same request as alarmsAlarmIdGet and returns the Alarm wrapped together with the
     * response headers.
     */
    @Override
    public WithHeaders<Alarm> alarmsAlarmIdGetWithHeaders(String alarmId) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());
        return getWithHeaders(ib, Alarm.class);
    }

    /**
     * Updates an alarm with PUT to alarms/{alarmId}. Both arguments are required and are checked
     * in parameter order, so when both are null the exception names alarmId.
     */
    @Override
    public Alarm alarmsAlarmIdPut(String alarmId, CreateUpdateAlarmRequest createUpdateAlarmRequest) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        if (createUpdateAlarmRequest == null) {
            throw new NullPointerException("createUpdateAlarmRequest is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "PUT", target.getUri());
        // The request object is sent as the body with content type application/json, and the reply
        // is decoded as Alarm.
        return put(ib, createUpdateAlarmRequest, MediaType.APPLICATION_JSON, Alarm.class);
    }

    /**
     * Sends the same PUT as alarmsAlarmIdPut and returns the decoded Alarm together with the
     * response headers.
     */
    @Override
    public WithHeaders<Alarm> alarmsAlarmIdPutWithHeaders(String alarmId, CreateUpdateAlarmRequest createUpdateAlarmRequest) {
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }
        if (createUpdateAlarmRequest == null) {
            throw new NullPointerException("createUpdateAlarmRequest is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "PUT", target.getUri());
        return putWithHeaders(ib, createUpdateAlarmRequest, MediaType.APPLICATION_JSON, Alarm.class);
    }

    /**
     * Lists alarms with GET on the collection path "alarms". All three arguments are optional, and
     * a null one is left out of the query string entirely rather than sent empty.
     */
    @Override
    public Page<Alarm> alarmsGet(String metricName, Integer limit, String page) {
        WebTarget target = baseTarget.path("alarms");
        if (metricName != null) {
            // queryParam also returns a new WebTarget, so target must be reassigned. Dropping the
            // assignment would lose the parameter without any error.
            target = target.queryParam("metricName", metricName);
        }
        if (limit != null) {
            // JAX-RS turns the Integer into its decimal text and appends parameters in call order.
            // With no metricName, limit 25 and page "p2", the URI is alarms?limit=25&page=p2.
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }


        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());
        // The anonymous GenericType subclass keeps List<Alarm> as a runtime type despite erasure,
        // so listPage can decode the JSON array into Alarm elements before building the Page.
        return listPage(ib, new GenericType<java.util.List<Alarm>>() {});
    }

    /**
     * Builds the same request as alarmsGet. listPageWithHeaders returns the Page together with the
     * response headers.
     */
    @Override
    public WithHeaders<Page<Alarm>> alarmsGetWithHeaders(String metricName, Integer limit, String page) {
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
        return listPageWithHeaders(ib, new GenericType<java.util.List<Alarm>>() {});
    }

    /**
     * Lists alarms under alarms/managedBy/{managerName}. managerName is a required path segment,
     * while managedComponent, limit and page are optional query parameters. For example,
     * managerName "m1" with managedComponent "c" and nothing else gives
     * alarms/managedBy/m1?managedComponent=c.
     */
    @Override
    public Page<Alarm> alarmsManagedByManagerNameGet(String managerName, String managedComponent, Integer limit, String page) {
        if (managerName == null) {
            throw new NullPointerException("managerName is required");
        }

        WebTarget target = baseTarget.path("alarms")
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
        // The reply is decoded the same way as the plain listing, into a Page of Alarm.
        return listPage(ib, new GenericType<java.util.List<Alarm>>() {});
    }

    /**
     * Builds the same request as alarmsManagedByManagerNameGet and returns the Page with the
     * response headers.
     */
    @Override
    public WithHeaders<Page<Alarm>> alarmsManagedByManagerNameGetWithHeaders(String managerName, String managedComponent, Integer limit, String page) {
        if (managerName == null) {
            throw new NullPointerException("managerName is required");
        }

        WebTarget target = baseTarget.path("alarms")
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
        return listPageWithHeaders(ib, new GenericType<java.util.List<Alarm>>() {});
    }

    /**
     * Creates an alarm with POST to the collection path "alarms". Unlike the PUT, there is no id
     * in the path.
     */
    @Override
    public Alarm alarmsPost(CreateUpdateAlarmRequest createUpdateAlarmRequest) {
        if (createUpdateAlarmRequest == null) {
            throw new NullPointerException("createUpdateAlarmRequest is required");
        }

        WebTarget target = baseTarget.path("alarms");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The request object is serialized as application/json, and the reply is decoded as Alarm.
        return post(ib, createUpdateAlarmRequest, MediaType.APPLICATION_JSON, Alarm.class);
    }

    /**
     * Sends the same POST as alarmsPost and returns the decoded Alarm with the response headers.
     */
    @Override
    public WithHeaders<Alarm> alarmsPostWithHeaders(CreateUpdateAlarmRequest createUpdateAlarmRequest) {
        if (createUpdateAlarmRequest == null) {
            throw new NullPointerException("createUpdateAlarmRequest is required");
        }

        WebTarget target = baseTarget.path("alarms");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "POST", target.getUri());
        return postWithHeaders(ib, createUpdateAlarmRequest, MediaType.APPLICATION_JSON, Alarm.class);
    }

    /**
     * Searches with GET on alarms/search. project is the only required argument and is always
     * sent, while the other ten are optional and skipped when null. Parameters are appended in a
     * fixed order whatever the argument order, so hostname "h1", project "p" and limit 10 give
     * alarms/search?hostname=h1&project=p&limit=10.
     */
    @Override
    public Page<Alarm> alarmsSearchGet(String metricName, String alarmName, String alarmDescription, String hostname, String project, String fleet, String availabilityDomain, Integer granularity, String faultDomain, Integer limit, String page) {
        if (project == null) {
            throw new NullPointerException("project is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path("search");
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
        // No null check is needed here, because a null project was already rejected above.
        target = target.queryParam("project", project);
        if (fleet != null) {
            target = target.queryParam("fleet", fleet);
        }
        if (availabilityDomain != null) {
            target = target.queryParam("availabilityDomain", availabilityDomain);
        }
        if (granularity != null) {
            // granularity is an Integer and is converted to decimal text in the same way as limit.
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
        return listPage(ib, new GenericType<java.util.List<Alarm>>() {});
    }

    /**
     * Builds the same search request as alarmsSearchGet, with the same required project and
     * parameter order, and returns the Page with the response headers.
     */
    @Override
    public WithHeaders<Page<Alarm>> alarmsSearchGetWithHeaders(String metricName, String alarmName, String alarmDescription, String hostname, String project, String fleet, String availabilityDomain, Integer granularity, String faultDomain, Integer limit, String page) {
        if (project == null) {
            throw new NullPointerException("project is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path("search");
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
        return listPageWithHeaders(ib, new GenericType<java.util.List<Alarm>>() {});
    }

    /**
     * Sends an AlarmEvaluationRequest as a JSON POST to alarms/testEvaluation. The reply is
     * decoded as AlarmEvaluationResult rather than as Alarm.
     */
    @Override
    public AlarmEvaluationResult alarmsTestEvaluationPost(AlarmEvaluationRequest alarmEvaluationRequest) {
        if (alarmEvaluationRequest == null) {
            throw new NullPointerException("alarmEvaluationRequest is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path("testEvaluation");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "POST", target.getUri());
        return post(ib, alarmEvaluationRequest, MediaType.APPLICATION_JSON, AlarmEvaluationResult.class);
    }

    /**
     * Sends the same POST as alarmsTestEvaluationPost and returns the AlarmEvaluationResult
     * together with the response headers.
     */
    @Override
    public WithHeaders<AlarmEvaluationResult> alarmsTestEvaluationPostWithHeaders(AlarmEvaluationRequest alarmEvaluationRequest) {
        if (alarmEvaluationRequest == null) {
            throw new NullPointerException("alarmEvaluationRequest is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path("testEvaluation");
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "POST", target.getUri());
        return postWithHeaders(ib, alarmEvaluationRequest, MediaType.APPLICATION_JSON, AlarmEvaluationResult.class);
    }
}
