/*
 * One state of a resource: name, details, terminal flag, forward and backward moves, and abort
 * with details.
 */
package com.oracle.pic.rhino.statemachine;

public interface ResourceState {
    String getState();

    String getStateDetails();

    boolean isTerminal();

    ResourceState next();

    ResourceState next(String dataStamp);

    ResourceState prev();

    ResourceState prev(String datastamp);

    ResourceState abort(String stateDetails);

    void traceRoute();
}
