/*
 * PublishingException subtype that SyncResourcePublisher throws when its failure check marks the
 * cause as retryable.
 */
package com.oracle.pic.rqs.publishing;

public class RetryablePublishingException extends PublishingException {
    public RetryablePublishingException(String message) {
        super(message);
    }

    public RetryablePublishingException(String message, Throwable cause) {
        super(message, cause);
    }
}
