/*
 * Registry that hands out a prebuilt StateMachine for a resource type and version, from two static
 * maps filled once when the class initializes.
 */
package com.oracle.pic.rhino.statemachine;

import com.oracle.pic.rhino.statemachine.version1.ApplianceExportJobStateMachine;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StateMachineFactory {

    public enum SMVersions {
        v1
    }

    public enum ResourceTypes {
        ApplianceExportJob
    }

    private static Map<ResourceTypes, StateMachine> stateMachines = Stream.of(new Object[][]{
            {ResourceTypes.ApplianceExportJob, ApplianceExportJobStateMachine.getInstance("v1")},
    }).collect(Collectors.toMap(data -> (ResourceTypes) data[0], data -> (StateMachine) data[1]));

    private static Map<SMVersions, Map<ResourceTypes, StateMachine>> smVersions = Stream.of(new Object[][]{
            {SMVersions.v1, stateMachines},
    }).collect(Collectors.toMap(data -> (SMVersions)data[0], data -> (HashMap) data[1]));

    public static StateMachine load(ResourceTypes resourceType, SMVersions version) {
        // Looks up the version map first, then the resource type; every pair of enum values is
        // registered, so both return the single ApplianceExportJob v1 instance, while a null
        // version throws NullPointerException and a null resource type returns null.
        return smVersions.get(version).get(resourceType);
    }
}
