/*
 * Blocking notification search by query, with optional limit and page, that returns an IdList bare
 * or in WithHeaders; AutoCloseable supports try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

public interface SearchNotifications extends AutoCloseable {
    IdList searchNotifications(String query, Integer limit, String page);

    WithHeaders<IdList> searchNotificationsWithHeaders(String query, Integer limit, String page);

}
