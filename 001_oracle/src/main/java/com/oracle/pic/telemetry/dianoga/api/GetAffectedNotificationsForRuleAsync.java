package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.util.function.Consumer;

/**
 * Callback form of GetAffectedNotificationsForRule: results come through onSuccess or onError
 * instead of a return value. It is also AutoCloseable, so close it when done.
 */
public interface GetAffectedNotificationsForRuleAsync extends AutoCloseable {

    /**
     * Obtains the ids of the notifications affected by the given rule.
     *
     * @param ruleName The name of the rule.
     *
     * @param nextToken For list pagination. The boundary marker returned in a previous page response.
     *
     * @param limit For list pagination. The maximum number of records to return in a single page.
     *
     * @param onSuccess Consumer that handles a successful call, taking Instance of IdList
     * @param onError Consumer that handles an unsuccessful call
     */
    void getAffectedNotificationsForRuleAsync(String ruleName, String nextToken, Integer limit, Consumer<IdList> onSuccess, Consumer<Throwable> onError);

    /**
     * Same request; onSuccess receives the IdList together with the response headers.
     */
    void getAffectedNotificationsForRuleWithHeadersAsync(String ruleName, String nextToken, Integer limit, Consumer<WithHeaders<IdList>> onSuccess, Consumer<Throwable> onError);
}
