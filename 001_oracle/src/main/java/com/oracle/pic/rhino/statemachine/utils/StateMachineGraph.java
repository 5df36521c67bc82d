/*
 * Directed graph of state names, held as a map from each vertex to the list of vertices it routes
 * to. Vertices compare by name only, so a fresh StateMachineVertex built from a string finds the
 * stored key. A state must be added before any route can leave it.
 */
package com.oracle.pic.rhino.statemachine.utils;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;

public class StateMachineGraph {
    private Map<StateMachineVertex, List<StateMachineVertex>> adjacentStates = new HashMap<>();

    public void addState(String state) {
        adjacentStates.putIfAbsent(new StateMachineVertex(state), new ArrayList<>());
    }

    public void removeState(String state) {
        StateMachineVertex v = new StateMachineVertex(state);
        // Drops incoming routes first, then the state's own entry; List.remove takes only the
        // first matching entry in each list, so a route added twice leaves one copy.
        adjacentStates.values().stream().forEach(stateMachineVertices -> stateMachineVertices.remove(v));
        adjacentStates.remove(new StateMachineVertex(state));
    }

    public void addRoute(String fromState, String toState) {
        StateMachineVertex from = new StateMachineVertex(fromState);
        StateMachineVertex to = new StateMachineVertex(toState);
        // Throws NullPointerException if fromState was never added; toState need not be added, and
        // repeating a route adds a duplicate entry.
        adjacentStates.get(from).add(to);
    }

    public void removeRoute(String fromState, String toState) {
        StateMachineVertex from = new StateMachineVertex(fromState);
        StateMachineVertex to = new StateMachineVertex(toState);
        List<StateMachineVertex> fromsList = adjacentStates.get(from);
        if (fromsList != null) {
            fromsList.remove(to);
        }
    }

    public Map<StateMachineVertex, List<StateMachineVertex>> getAdjacentStates() {
        // Returns the live map, so changes made by the caller alter this graph.
        return adjacentStates;
    }

    public void setAdjacentStates(Map<StateMachineVertex, List<StateMachineVertex>> adjacentStates) {
        this.adjacentStates = adjacentStates;
    }

    @Getter
    public static class StateMachineVertex {
        private String name;

        @Override
        public boolean equals(Object that) {
            if (this == that) {
                return true;
            }
            if (that == null || getClass() != that.getClass()) {
                return false;
            }
            StateMachineVertex thatVertex = (StateMachineVertex) that;
            return Objects.equals(name, thatVertex.name);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(name);
        }

        @ConstructorProperties({"name"})
        public StateMachineVertex(String name) {
            this.name = name;
        }
    }
}
