/*
 * Blocking contract for reading fleets. It offers a page of all fleets, a page filtered by name,
 * or a single Fleet looked up by a string, each either plain or wrapped in WithHeaders.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Fleet;

public interface Fleets extends AutoCloseable {
    Page<Fleet> fleetsFilteredGet(Integer limit, String page, String name);

    WithHeaders<Page<Fleet>> fleetsFilteredGetWithHeaders(Integer limit, String page, String name);

    Fleet fleetsFleetGet(String fleet);

    WithHeaders<Fleet> fleetsFleetGetWithHeaders(String fleet);

    Page<Fleet> fleetsGet(Integer limit, String page);

    WithHeaders<Page<Fleet>> fleetsGetWithHeaders(Integer limit, String page);
}
