package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

/**
 * ListRulesByManager interface.
 */

public interface ListRulesByManager extends AutoCloseable {

    /**
     * List the rule IDs covered by specific manager and component.
     * You can filter by component.
     *
     * @param manager path param (required)
     * @param component query param
     * @param limit query param
     * @param page query param
     * @return IdList
     * @throws NullPointerException for required field manager
     */

    IdList listRulesByManager(
        String manager
        , String component
        , Integer limit
        , String page
    );

    /**
     * List the rule IDs covered by specific manager and component.
     * You can filter by component.
     *
     * @param manager path param (required)
     * @param component query param
     * @param limit query param
     * @param page query param
     * @return IdList and return headers
     * @throws NullPointerException for required field manager
     */

    WithHeaders<IdList> listRulesByManagerWithHeaders(
        String manager
        , String component
        , Integer limit
        , String page
    );
}
