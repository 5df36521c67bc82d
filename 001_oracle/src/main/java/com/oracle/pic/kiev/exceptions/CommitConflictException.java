/*
 * Carries the details of a commit conflict (conflicting transaction id, bucket id and name,
 * transaction key) inside a plain message string. The field constructor serialises the fields to
 * JSON and wraps them between the markers CommitConflictExceptionStart and
 * CommitConflictExceptionEnd to form the message. The message constructor reverses this by finding
 * the marked block with a regex and reading it back with Jackson. If the markers or readable JSON
 * are absent, the constructor does not fail, and every getter returns null.
 */
package com.oracle.pic.kiev.exceptions;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This exception encapsulates commit conflict detail information including
 * conflicting transaction id, bucket id, transaction key.
 */
public class CommitConflictException extends Exception {
    private final ExceptionFields exceptionFields;
    /**
     * One static mapper both writes and reads the fields, and ALLOW_SINGLE_QUOTES lets it parse
     * JSON whose names and strings are quoted with ' as well as ".
     */
    private static final ObjectMapper OBJECT_MAPPER =
            new ObjectMapper().configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);

    public CommitConflictException(String message) {
        super(message);
        // The fields come only from the text of the message, so a message without the marked block
        // still builds, with all details null.
        this.exceptionFields = parseExceptionFields(message);
    }

    public CommitConflictException(long conflictingTransactionId, long bucketId, String bucketName,
                                   String transactionKey) {
        // The message uses the same marker format that parseExceptionFields searches for, and the
        // long arguments are boxed to Long in the holder.
        super(new ExceptionFields(conflictingTransactionId, bucketId, bucketName, transactionKey).toJson());
        this.exceptionFields = new ExceptionFields(conflictingTransactionId, bucketId, bucketName, transactionKey);
    }

    /**
     * Returns null when the exception was built from a message whose fields could not be parsed.
     */
    public Long getConflictingTransactionId() {
        return exceptionFields.getConflictingTransactionId();
    }

    public Long getBucketId() {
        return exceptionFields.getBucketId();
    }

    public String getBucketName() {
        return exceptionFields.getBucketName();
    }

    public String getTransactionKey() {
        return exceptionFields.getTransactionKey();
    }

    private ExceptionFields parseExceptionFields(String jsonString) {
        // The lazy .*? skips any text after the start marker up to a '{', and the lazy brace group
        // then grows only until it is followed by the end marker. Since . does not match line
        // breaks, the whole block must sit on one line. For example, "rpc failed:
        // CommitConflictExceptionStart {'bucketId':7} CommitConflictExceptionEnd" yields group 1 =
        // {'bucketId':7}.
        Pattern pattern = Pattern.compile("CommitConflictExceptionStart .*?(\\{.*?}) CommitConflictExceptionEnd");
        Matcher matcher = pattern.matcher(jsonString);
        // find() searches anywhere in the message, so text before or after the markers is allowed.
        if (!matcher.find()) {
            return new ExceptionFields();
        }
        jsonString = matcher.group(1);
        try {
            ExceptionFields exceptionFields = OBJECT_MAPPER.readValue(jsonString, ExceptionFields.class);
            return exceptionFields;
        } catch (IOException e) {
            return new ExceptionFields();
        }
    }

    /**
     * Immutable holder shared by both constructors, whose public getters give the JSON property
     * names.
     */
    private static class ExceptionFields {
        private final Long conflictingTransactionId;
        private final Long bucketId;
        private final String bucketName;
        private final String transactionKey;

        public ExceptionFields() {
            this.conflictingTransactionId = null;
            this.bucketId = null;
            this.bucketName = null;
            this.transactionKey = null;
        }

        public ExceptionFields(Long conflictingTransactionId, Long bucketId, String bucketName, String transactionKey) {
            this.conflictingTransactionId = conflictingTransactionId;
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.transactionKey = transactionKey;
        }

        public String toJson() {
            String errMsg = "CommitConflictExceptionStart ";
            try {
                errMsg += OBJECT_MAPPER.writeValueAsString(this);
            } catch (JsonProcessingException ex) {
                // Writing {} keeps both markers present, so parsing such a message still matches
                // and gives an all-null holder.
                errMsg += "{}";
            }
            errMsg += " CommitConflictExceptionEnd";
            return errMsg;
        }

        public Long getConflictingTransactionId() {
            return conflictingTransactionId;
        }

        public Long getBucketId() {
            return bucketId;
        }

        public String getBucketName() {
            return bucketName;
        }

        public String getTransactionKey() {
            return transactionKey;
        }
    }
}
