/*
 * Declares blocking deletion of a rule by name, with a variant that also returns the response
 * headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Interface for the REST API
 */
public interface DeleteRule extends AutoCloseable {


    void deleteRule(
        String ruleName
    );

    MultivaluedMap<String, String> deleteRuleWithHeaders(
        String ruleName
    );

}
