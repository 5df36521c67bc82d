/*
 * Blocking contract for searching event sources by a query string with a limit and a page value.
 * It returns an IdList, either alone or with the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

public interface SearchEventSources extends AutoCloseable {
    public IdList searchEventSources(String query, Integer limit, String page);

    public WithHeaders<IdList> searchEventSourcesWithHeaders(String query, Integer limit, String page);
}
