/*
 * Declares the callback way to create a rule: the ResponseWithId, plain or with headers, is passed
 * to onSuccess, and errors go to onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;
import com.oracle.pic.telemetry.dianoga.model.Rule;

import java.util.function.Consumer;

/**
 * Interface for the REST API
 */
public interface CreateRuleAsync extends AutoCloseable {


    void createRuleAsync(
        Rule ruleSpec,
        Consumer<ResponseWithId> onSuccess,
        Consumer<Throwable> onError
    );

    void createRuleWithHeadersAsync(
        Rule ruleSpec,
        Consumer<WithHeaders<ResponseWithId>> onSuccess,
        Consumer<Throwable> onError
    );

}
