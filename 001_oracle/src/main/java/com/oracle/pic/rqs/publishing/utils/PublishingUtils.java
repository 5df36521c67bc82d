package com.oracle.pic.rqs.publishing.utils;

import com.oracle.bmc.model.BmcException;

import java.net.ConnectException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class PublishingUtils {

    /**
     * Checks if an ingestion SDK error is retryable given the expected Throwables or statuscodes.
     */
    public static boolean isIngestionExceptionRetryable(Throwable throwable) {

        // indexOfThrowable searches the whole cause chain, so a wrapped ConnectException still
        // counts. It matches the exact class only, not subclasses.
        if (ExceptionUtils.indexOfThrowable(throwable, ConnectException.class) >= 0) {
            return true;
        }

        if (ExceptionUtils.indexOfThrowable(throwable, SSLHandshakeException.class) >= 0) {
            return true;
        }

        // Only the top-level throwable is checked here. A BmcException nested as a cause is not
        // examined.
        if (throwable instanceof BmcException) {
            BmcException bmcException = (BmcException) throwable;
            if (bmcException.isTimeout() || isHttpStatusCodeRetryable(bmcException.getStatusCode())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if the HTTP status code is retryable.
     */
    public static boolean isHttpStatusCodeRetryable(int statusCode) {
        // Throttling (429) and every 5xx are retried. Other codes are not: 503 gives true, 404
        // gives false.
        return statusCode == 429 || statusCode >= 500;
    }

}
