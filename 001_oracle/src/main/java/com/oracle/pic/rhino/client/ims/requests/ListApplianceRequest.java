/*
 * Holds an optional appliance State for a request, and the nested State enum maps each constant to
 * an upper-case string. Jackson writes a State through getValue() and reads one through create().
 * create() looks the string up in a static map that is filled once when the enum class
 * initialises. Requests are made through Builder, whose build() creates the request from the state
 * and then attaches the optional invocation callback through the inherited setter.
 */
package com.oracle.pic.rhino.client.ims.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.client.Invocation;

public class ListApplianceRequest extends BmcRequest {
    public enum State {
        Onboarding("ONBOARDING"),
        Ready("READY"),
        Assigned("ASSIGNED"),
        Reserved("RESERVED"),
        Provisioned("PROVISIONED"),
        Lost("LOST"),
        Servicing("SERVICING"),
        Retired("RETIRED"),
        All("ALL");

        /**
         * The string returned by getValue(); for example, Ready holds "READY" and All holds "ALL".
         */
        private final String value;
        /**
         * Keyed by each constant's string and filled by the static block below, which runs only
         * after every constant exists, so lookups see the full set.
         */
        private static Map<String, State> map = new HashMap<String, State>();

        State(String value) {
            this.value = value;
        }

        static {
            // Every constant has a distinct string, so no put replaces an earlier entry and the
            // map ends with one entry per constant.
            for (State v : State.values()) {
                map.put(v.getValue(), v);
            }
        }

        @JsonValue // Use getValue() when serializing
        public String getValue() {
            return value;
        }

        @JsonCreator // Use create() when deserializing
        public static State create(String key) {
            // Matching is exact and case-sensitive. create("READY") returns Ready, while
            // create("ready") or create(null) falls through to the exception, because the map
            // holds no lowercase or null key.
            if (map.containsKey(key)) {
                return map.get(key);
            }
            // An unknown string raises an unchecked exception instead of yielding null, so a bad
            // value fails during deserialization.
            throw new RuntimeException("Invalid State: " + key);
        }
    }

    /**
     * Null when the builder never calls state(). All is a separate constant, so null and All are
     * different values here.
     */
    private State state;

    ListApplianceRequest(State state) {
        this.state = state;
    }

    public static ListApplianceRequest.Builder builder() {
        return new ListApplianceRequest.Builder();
    }

    public State getState() {
        return state;
    }

    public static class Builder {
        private State state;

        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         */
        public Builder copy(ListApplianceRequest o) {
            // Copies the state and the callback from the given request; later setter calls on this
            // builder override them.
            state(o.getState());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        public ListApplianceRequest build() {
            ListApplianceRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public Builder state(State state) {
            this.state = state;
            return this;
        }

        public ListApplianceRequest buildWithoutInvocationCallback() {
            return new ListApplianceRequest(state);
        }

        /**
         * Prints the enum constant name, for example "Ready", not its string "READY", because Java
         * enums print their constant name.
         */
        public String toString() {
            return "ListApplianceRequest.Builder(state=" + this.state + ")";
        }
    }
}
