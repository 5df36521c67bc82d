package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.util.function.Consumer;

/**
 * Callback form of ListRulesByManager. Responses are delivered through onSuccess and onError, but
 * a null manager is rejected by throwing at the call. Extends AutoCloseable, so an instance can be
 * used in try-with-resources; close() is declared to throw Exception.
 */
public interface ListRulesByManagerAsync extends AutoCloseable {

    /**
     * List the rule IDs covered by specific manager and component.
     * You can filter by component.
     *
     * @param manager path param (required)
     * @param component query param
     * @param limit query param
     * @param page query param
     * @param onSuccess to handle IdList
     * @param onError to handle Throwable
     * @throws NullPointerException if manager is null. Expected to be thrown immediately.
     */

    void listRulesByManagerAsync(
        String manager
        , String component
        , Integer limit
        , String page
        , Consumer<IdList> onSuccess
        , Consumer<Throwable> onError);

    /**
     * List the rule IDs covered by specific manager and component.
     * You can filter by component.
     *
     * @param manager path param (required)
     * @param component query param
     * @param limit query param
     * @param page query param
     * @param onSuccess to handle WithHeaders of IdList
     * @param onError to handle Throwable
     * @throws NullPointerException if manager is null. Expected to be thrown immediately.
     */

    void listRulesByManagerWithHeadersAsync(
        String manager
        , String component
        , Integer limit
        , String page
        , Consumer<WithHeaders<IdList>> onSuccess
        , Consumer<Throwable> onError);
}
