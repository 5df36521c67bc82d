package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

/**
 * Blocking listing of rule names, paged by limit and page. Close instances when done.
 */
public interface GetRules extends AutoCloseable {
    /**
     * Returns a list of rule names.
     * @param limit For list pagination. The number of results to return in a page. (optional)
     * @param page For list pagination. The page to return. (optional)
     * @return the list of rule names
     */
    IdList getRules(Integer limit, String page);

    /**
     * getRules plus the response headers.
     */
    WithHeaders<IdList> getRulesWithHeaders(Integer limit, String page);
}
