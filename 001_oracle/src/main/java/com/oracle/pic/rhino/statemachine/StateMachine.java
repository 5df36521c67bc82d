/*
 * Entry point for a state machine: its initial state, route graph and version.
 */
package com.oracle.pic.rhino.statemachine;

import com.oracle.pic.rhino.statemachine.utils.StateMachineGraph;

public interface StateMachine {
    ResourceState start();

    StateMachineGraph traceRoute();

    String getVersion();
}
