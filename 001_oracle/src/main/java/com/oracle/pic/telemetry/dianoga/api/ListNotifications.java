package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

/**
 * Blocking listing of notification names, paged by limit and page. Close instances when done.
 */
public interface ListNotifications extends AutoCloseable {
    /**
     * Returns a list of notification names.
     * @param limit For list pagination. The number of results to return in a page. (optional)
     * @param page For list pagination. The page to return. (optional)
     * @return the list of notification names
     */
    IdList listNotifications(Integer limit, String page);

    /**
     * listNotifications plus the response headers.
     */
    WithHeaders<IdList> listNotificationsWithHeaders(Integer limit, String page);
}
