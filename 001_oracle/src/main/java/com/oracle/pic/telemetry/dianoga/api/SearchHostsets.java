/*
 * Blocking hostset search by query, with optional limit and page, that returns an IdList bare or
 * wrapped in WithHeaders; AutoCloseable allows try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

public interface SearchHostsets extends AutoCloseable {
    IdList searchHostsets(String query, Integer limit, String page);

    WithHeaders<IdList> searchHostsetsWithHeaders(String query, Integer limit, String page);

}
