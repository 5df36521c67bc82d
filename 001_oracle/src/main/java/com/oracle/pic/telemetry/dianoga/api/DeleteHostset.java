/*
 * Declares blocking deletion of a host set by id, with a variant that returns the response
 * headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Interface for the REST API
 */
public interface DeleteHostset extends AutoCloseable {


    void deleteHostset(
        String hostsetId
    );

    MultivaluedMap<String, String> deleteHostsetWithHeaders(
        String hostsetId
    );

}
