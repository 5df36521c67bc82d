package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

/**
 * ListNotificationsByManager interface
 */

public interface ListNotificationsByManager extends AutoCloseable {

    /**
     * List the notification IDs covered by specific manager and component.
     * You can filter by component.
     *
     * @param manager path param (required)
     * @param component query param
     * @param limit query param
     * @param page query param
     * @return IdList
     * @throws NullPointerException if manager is null
     *
     */

    IdList listNotificationsByManager(
        String manager
        , String component
        , Integer limit
        , String page
    );

    /**
     * List the notification IDs covered by specific manager and component.
     * You can filter by component.
     *
     * @param manager path param (required)
     * @param component query param
     * @param limit query param
     * @param page query param
     * @return IdList and return headers
     * @throws NullPointerException if manager is null
     *
     */

    WithHeaders<IdList> listNotificationsByManagerWithHeaders(
        String manager
        , String component
        , Integer limit
        , String page
    );
}
