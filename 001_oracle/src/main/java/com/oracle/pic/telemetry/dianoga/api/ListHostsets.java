package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

/**
 * Blocking listing of hostset names, paged by limit and page. Close instances when done.
 */
public interface ListHostsets extends AutoCloseable {
    /**
     * Returns a list of hostset names.
     * @param limit For list pagination. The number of results to return in a page. (optional)
     * @param page For list pagination. The page to return. (optional)
     * @return the list of hostset names
     */
    IdList listHostsets(Integer limit, String page);

    /**
     * listHostsets plus the response headers.
     */
    WithHeaders<IdList> listHostsetsWithHeaders(Integer limit, String page);
}
