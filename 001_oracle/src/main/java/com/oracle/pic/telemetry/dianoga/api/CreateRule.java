/*
 * Declares the blocking way to create a rule, which returns its ResponseWithId either alone or
 * with the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;
import com.oracle.pic.telemetry.dianoga.model.Rule;

/**
 * Interface for the REST API
 */
public interface CreateRule extends AutoCloseable {


    ResponseWithId createRule(
        Rule ruleSpec
    );

    WithHeaders<ResponseWithId> createRuleWithHeaders(
        Rule ruleSpec
    );

}
