/*
 * Runs a yakq failure consumer over previously failed records, logging any exception it throws
 * instead of passing it on.
 */
package com.oracle.pic.rqs.publishing.kiev.tools;

import com.oracle.pic.yakq.FailureConsumer;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class FailedRecordReprocessor {
    private static final Logger log = LoggerFactory.getLogger(FailedRecordReprocessor.class);

    private final FailureConsumer<Object> consumer;

    public void reprocess() {
        try {
            consumer.runWithExceptions();
        } catch (Exception e) {
            log.error("Failed to reprocess failed records", e);
        }
    }
}
