/*
 * Blocking rule search by query, with optional limit and page, that yields an IdList bare or in
 * WithHeaders; AutoCloseable permits try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.IdList;

public interface SearchRules extends AutoCloseable {
    IdList searchRules(String query, Integer limit, String page);

    WithHeaders<IdList> searchRulesWithHeaders(String query, Integer limit, String page);

}
