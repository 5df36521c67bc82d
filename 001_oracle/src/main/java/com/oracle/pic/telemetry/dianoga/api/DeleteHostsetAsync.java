/*
 * Declares non-blocking deletion of a host set by id, reporting completion or failure through the
 * two consumers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import java.util.function.Consumer;

/**
 * Interface for the REST API
 */
public interface DeleteHostsetAsync extends AutoCloseable {


    void deleteHostsetAsync(
        String hostsetId,
        Consumer<Void> onSuccess,
        Consumer<Throwable> onError
    );

}
