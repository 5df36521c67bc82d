package com.oracle.pic.commons.client.retry;

import lombok.NonNull;

/**
 * Implementations decide which failures repeat the action and how long they wait between attempts.
 */
public interface RetryHelper {

    /**
     * Runs a {@link HttpAction} with provided retry config
     *
     * @param action An action, as defined by the {@link HttpAction} interface, which performs some operation
     *               which may be retried in case of errors
     * @param <V>    Response Type
     * @return The value produced by the action
     *
     * @throws NullPointerException   if action is null.
     */
    <V> V retry(@NonNull RetryHelper.HttpAction<V> action);

    /**
     * doAction declares no checked exceptions, so actions must wrap checked failures in unchecked
     * ones.
     */
    @FunctionalInterface
    interface HttpAction<V> {
        V doAction();
    }

}
