/*
 * Carries the query parameters for listing the events of an alarm, with filters by status,
 * project, compartment, dedupe key, severity, ticket presence and a half-open time window, plus
 * page and limit for paging. Values are collected on the nested Builder, and
 * buildWithoutInvocationCallback copies them into a fresh request. build then adds the invocation
 * callback and retry configuration, which live in the BmcRequest base class. toBuilder and copy go
 * the other way, from a request back to a builder, and EventStatus converts between wire strings
 * and constants through a static lookup map. The Void type argument means the request has no body.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * Every filter field is a boxed type or reference, so a field that was never set on the builder
 * stays null in the request.
 */
public class GetEventsRequest extends BmcRequest<Void> {
    /**
     * The ID of the alarm.
     *
     */
    private String alarmId;
    
    public String getAlarmId() {
        return alarmId;
    }
    
    /**
     * Status filter when listing events.
     *
     */
    private EventStatus eventStatus;
    
    /**
     * Status of an event.
     *
     */
    public enum EventStatus {
        /**
         * The constructor argument is the serialized form, and create matches it exactly: "OPEN"
         * resolves to Open, while "open" is rejected.
         */
        Open("OPEN"),
        Closed("CLOSED");
        
        private final String value;
        /**
         * This map is filled once by the static block below and is only read afterwards, by
         * create.
         */
        private static Map<String, EventStatus> map;
        
        EventStatus(String value) {
            this.value = value;
        }
        
        static {
            // The static block runs after both constants are constructed, so values() already
            // returns Open and Closed here. If two constants shared a value string, the later put
            // would replace the earlier one.
            map = new HashMap<>();
            for (EventStatus v : EventStatus.values()) {
                map.put(v.getValue(), v);
            }
        }
        
        /**
         * Jackson writes the value string rather than the constant name, so Closed is serialized
         * as "CLOSED".
         */
        @JsonValue
        public String getValue() {
            return value;
        }
        
        /**
         * Jackson calls create when reading an EventStatus. No null key is ever stored, so a null
         * key also fails containsKey and ends in the exception with the message "Invalid
         * EventStatus: null".
         */
        @JsonCreator
        public static EventStatus create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException("Invalid EventStatus: " + key);
        }
    }
    
    public EventStatus getEventStatus() {
        return eventStatus;
    }
    
    /**
     * Name of the project associated with the event.
     *
     */
    private String project;
    
    public String getProject() {
        return project;
    }
    
    /**
     * Compartment Identifier.
     *
     */
    private String compartmentId;
    
    public String getCompartmentId() {
        return compartmentId;
    }
    
    /**
     * Dedupe key for a particular event.
     *
     */
    private String dedupeKey;
    
    public String getDedupeKey() {
        return dedupeKey;
    }
    
    /**
     * Severity of the event.
     *
     */
    private Double severity;
    
    /**
     * This is a boxed Double, so an unset severity stays null instead of defaulting to 0.0.
     */
    public Double getSeverity() {
        return severity;
    }
    
    /**
     * Events contain a ticket ID or not.
     *
     */
    private Boolean hasTicketId;
    
    public Boolean getHasTicketId() {
        return hasTicketId;
    }
    
    /**
     * Filter events which happened after input timestamp(included).
     *
     */
    private Date timestampGreaterThanOrEqualTo;
    
    /**
     * The Date is stored and returned by reference, so a caller that later mutates the same Date
     * object changes this request's lower bound.
     */
    public Date getTimestampGreaterThanOrEqualTo() {
        return timestampGreaterThanOrEqualTo;
    }
    
    /**
     * Filter events which happened before input timestamp.
     *
     */
    private Date timestampLessThan;
    
    /**
     * The comparison here is exclusive, unlike the inclusive lower bound. A window from t1 up to
     * but not including t2 is therefore set as timestampGreaterThanOrEqualTo(t1) plus
     * timestampLessThan(t2).
     */
    public Date getTimestampLessThan() {
        return timestampLessThan;
    }
    
    /**
     * For list pagination.
     *
     */
    private String page;
    
    public String getPage() {
        return page;
    }
    
    /**
     * The maximum number of items to return in a paginated "List" call.
     *
     */
    private Integer limit;
    
    public Integer getLimit() {
        return limit;
    }
    
    /**
     * Builder class for {@link GetEventsRequest}.
     */
    public static class Builder implements BmcRequest.Builder<GetEventsRequest, Void> {
        /**
         * The callback and the retry configuration are held only on the builder. They reach the
         * request in build, because buildWithoutInvocationCallback does not copy them.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;
        
        private String alarmId = null;
        public GetEventsRequest.Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            return this;
        }
        
        private EventStatus eventStatus = null;
        public GetEventsRequest.Builder eventStatus(EventStatus eventStatus) {
            this.eventStatus = eventStatus;
            return this;
        }
        
        private String project = null;
        public GetEventsRequest.Builder project(String project) {
            this.project = project;
            return this;
        }
        
        private String compartmentId = null;
        public GetEventsRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }
        
        private String dedupeKey = null;
        public GetEventsRequest.Builder dedupeKey(String dedupeKey) {
            this.dedupeKey = dedupeKey;
            return this;
        }
        
        private Double severity = null;
        public GetEventsRequest.Builder severity(Double severity) {
            this.severity = severity;
            return this;
        }
        
        private Boolean hasTicketId = null;
        public GetEventsRequest.Builder hasTicketId(Boolean hasTicketId) {
            this.hasTicketId = hasTicketId;
            return this;
        }
        
        private Date timestampGreaterThanOrEqualTo = null;
        public GetEventsRequest.Builder timestampGreaterThanOrEqualTo(Date timestampGreaterThanOrEqualTo) {
            this.timestampGreaterThanOrEqualTo = timestampGreaterThanOrEqualTo;
            return this;
        }
        
        private Date timestampLessThan = null;
        public GetEventsRequest.Builder timestampLessThan(Date timestampLessThan) {
            this.timestampLessThan = timestampLessThan;
            return this;
        }
        
        private String page = null;
        public GetEventsRequest.Builder page(String page) {
            this.page = page;
            return this;
        }
        
        private Integer limit = null;
        public GetEventsRequest.Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }
        
        
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public GetEventsRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }
        
        /**
         * Set the retry configuration for the request to be built.
         * @param retryConfiguration the retry configuration to be used for the request
         * @return this builder instance
         */
        public GetEventsRequest.Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }
        
        /**
         * This method overwrites every builder field, including the callback and the retry
         * configuration, with the values from o, even when those values are null. Anything set on
         * this builder earlier is therefore lost.
         */
        @Override
        public GetEventsRequest.Builder copy(GetEventsRequest o) {
            alarmId(o.getAlarmId());
            eventStatus(o.getEventStatus());
            project(o.getProject());
            compartmentId(o.getCompartmentId());
            dedupeKey(o.getDedupeKey());
            severity(o.getSeverity());
            hasTicketId(o.getHasTicketId());
            timestampGreaterThanOrEqualTo(o.getTimestampGreaterThanOrEqualTo());
            timestampLessThan(o.getTimestampLessThan());
            page(o.getPage());
            limit(o.getLimit());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }
        
        /**
         * Build the instance of {@link GetEventsRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link GetEventsRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link GetEventsRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * @return instance of {@link GetEventsRequest}
         */
        @Override
        public GetEventsRequest build() {
            // The fields are built first, and the base-class state is set afterwards on the new
            // instance. The retry configuration is also applied only here, so
            // buildWithoutInvocationCallback skips both.
            GetEventsRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }
        
        /**
         * Alternative build method that provides access to the internal request object without having
         * to explicitly pass in or set an invocation callback.
         *
         * @return instance of {@link GetEventsRequest}
         */
        public GetEventsRequest buildWithoutInvocationCallback() {
            // The nested Builder can assign the request's private fields directly, which is why
            // the request itself needs no setters.
            GetEventsRequest request = new GetEventsRequest();
            request.alarmId = alarmId;
            request.eventStatus = eventStatus;
            request.project = project;
            request.compartmentId = compartmentId;
            request.dedupeKey = dedupeKey;
            request.severity = severity;
            request.hasTicketId = hasTicketId;
            request.timestampGreaterThanOrEqualTo = timestampGreaterThanOrEqualTo;
            request.timestampLessThan = timestampLessThan;
            request.page = page;
            request.limit = limit;
            return request;
        }
    }
    
    /**
     * Return a new builder for the request, pre-populated from the current request.
     * @return a new builder
     */
    public GetEventsRequest.Builder toBuilder() {
        // This copies only the eleven query fields, unlike Builder.copy, which also copies the
        // callback and retry configuration. Calling toBuilder().build() gives a request whose
        // callback and retry configuration come from the new builder's null defaults, unless they
        // are set again.
        return new GetEventsRequest.Builder().alarmId(alarmId).eventStatus(eventStatus).project(project).compartmentId(compartmentId).dedupeKey(dedupeKey).severity(severity).hasTicketId(hasTicketId).timestampGreaterThanOrEqualTo(timestampGreaterThanOrEqualTo).timestampLessThan(timestampLessThan).page(page).limit(limit);
    }
    
    /**
     * Return a new builder for the request
     * @return a new builder
     */
    public static GetEventsRequest.Builder builder() {
        return new GetEventsRequest.Builder();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
            // The base-class state is printed first, so the output reads
            // "(super=...,alarmId=...,...)".
            sb.append("super=").append(super.toString());
        // String.valueOf renders an unset field as the text "null" instead of throwing.
        sb.append(",alarmId=").append(String.valueOf(this.alarmId));
        sb.append(",eventStatus=").append(String.valueOf(this.eventStatus));
        sb.append(",project=").append(String.valueOf(this.project));
        sb.append(",compartmentId=").append(String.valueOf(this.compartmentId));
        sb.append(",dedupeKey=").append(String.valueOf(this.dedupeKey));
        sb.append(",severity=").append(String.valueOf(this.severity));
        sb.append(",hasTicketId=").append(String.valueOf(this.hasTicketId));
        sb.append(",timestampGreaterThanOrEqualTo=").append(String.valueOf(this.timestampGreaterThanOrEqualTo));
        sb.append(",timestampLessThan=").append(String.valueOf(this.timestampLessThan));
        sb.append(",page=").append(String.valueOf(this.page));
        sb.append(",limit=").append(String.valueOf(this.limit));
        sb.append(")");
        return sb.toString();
    }
    
    @Override
    public boolean equals(Object o) {
        // This identity check returns early without comparing any fields.
        if (this == o) return true;
        // The instanceof test also rejects a null argument, so equals(null) returns false.
        if (!(o instanceof GetEventsRequest)) {
            return false;
        }
        GetEventsRequest other = (GetEventsRequest) o;
        // Two requests with identical filters are still unequal if their base-class state differs.
        // This depends on what super.equals compares.
        return super.equals(o)
            && Objects.equals(this.alarmId, other.alarmId)
            && Objects.equals(this.eventStatus, other.eventStatus)
            && Objects.equals(this.project, other.project)
            && Objects.equals(this.compartmentId, other.compartmentId)
            && Objects.equals(this.dedupeKey, other.dedupeKey)
            && Objects.equals(this.severity, other.severity)
            && Objects.equals(this.hasTicketId, other.hasTicketId)
            && Objects.equals(this.timestampGreaterThanOrEqualTo, other.timestampGreaterThanOrEqualTo)
            && Objects.equals(this.timestampLessThan, other.timestampLessThan)
                    && Objects.equals(this.page, other.page)
                    && Objects.equals(this.limit, other.limit);
    }
    
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.alarmId == null ? 43 : this.alarmId.hashCode());
        // Enum.hashCode is the identity hash, so this term can differ between JVM runs even for
        // the same constant. The hash is therefore stable only within a single process.
        result = result * PRIME + (this.eventStatus == null ? 43 : this.eventStatus.hashCode());
        result = result * PRIME + (this.project == null ? 43 : this.project.hashCode());
        result = result * PRIME + (this.compartmentId == null ? 43 : this.compartmentId.hashCode());
        result = result * PRIME + (this.dedupeKey == null ? 43 : this.dedupeKey.hashCode());
        result = result * PRIME + (this.severity == null ? 43 : this.severity.hashCode());
        result = result * PRIME + (this.hasTicketId == null ? 43 : this.hasTicketId.hashCode());
        result = result * PRIME + (this.timestampGreaterThanOrEqualTo == null ? 43 : this.timestampGreaterThanOrEqualTo.hashCode());
        result = result * PRIME + (this.timestampLessThan == null ? 43 : this.timestampLessThan.hashCode());
        result = result * PRIME + (this.page == null ? 43 : this.page.hashCode());
        // Integer.hashCode is the int value itself, so limit 25 adds 25 to the running product at
        // this step.
        result = result * PRIME + (this.limit == null ? 43 : this.limit.hashCode());
        return result;
    }
}
