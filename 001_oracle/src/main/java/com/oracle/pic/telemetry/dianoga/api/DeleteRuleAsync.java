/*
 * Callback-based contract for deleting a rule by name; it extends AutoCloseable, so it can be used
 * in try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga.api;

import java.util.function.Consumer;

public interface DeleteRuleAsync extends AutoCloseable {
    void deleteRuleAsync(String ruleName, Consumer<Void> onSuccess, Consumer<Throwable> onError);
}
