/*
 * Unchecked exception that carries the index name, the bucket name and the duplicated key values
 * inside its message string. The field constructor writes them as JSON between the markers
 * DuplicateKeyExceptionStart and DuplicateKeyExceptionEnd. The message constructor uses a regex to
 * find that block and reads it back with a shared Jackson mapper. If the markers are missing or
 * the JSON cannot be read, every getter returns null instead of the constructor throwing.
 */
package com.oracle.pic.kiev.exceptions;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.pic.kiev.ColumnValueSet;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DuplicateKeyException extends RuntimeException {
    /**
     * Same text as the start marker that toJson writes and the regex searches for.
     */
    public static final String MESSAGE_START = "DuplicateKeyExceptionStart ";
    private final ExceptionFields exceptionFields;
    private static final ObjectMapper OBJECT_MAPPER =
            new ObjectMapper().configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);

    public DuplicateKeyException(String message) {
        super(message);
        this.exceptionFields = parseExceptionFields(message);
    }

    public DuplicateKeyException(String indexName, String bucketName, ColumnValueSet keyValues) {
        // The message is built in the marked format that parseExceptionFields searches for.
        super(new DuplicateKeyException.ExceptionFields(indexName, bucketName, keyValues).toJson());
        this.exceptionFields = new DuplicateKeyException.ExceptionFields(indexName, bucketName, keyValues);
    }

    public ColumnValueSet getKeyValues() {
        return exceptionFields.getKeyValues();
    }

    public String getIndexName() {
        return exceptionFields.getIndexName();
    }

    public String getBucketName() {
        return exceptionFields.getBucketName();
    }

    private ExceptionFields parseExceptionFields(String jsonString) {
        // The lazy .*? skips text after the start marker up to a '{'. The lazy brace group stops
        // at the first '}' followed by the end marker, and . does not cross line breaks. For
        // example, "x DuplicateKeyExceptionStart {'indexName':'i1'} DuplicateKeyExceptionEnd"
        // yields {'indexName':'i1'}.
        Pattern pattern = Pattern.compile("DuplicateKeyExceptionStart .*?(\\{.*?}) DuplicateKeyExceptionEnd");
        Matcher matcher = pattern.matcher(jsonString);
        if (!matcher.find()) {
            return new DuplicateKeyException.ExceptionFields();
        }
        jsonString = matcher.group(1);
        try {
            ExceptionFields exceptionFields = OBJECT_MAPPER.readValue(jsonString, ExceptionFields.class);
            return exceptionFields;
        } catch (IOException e) {
            return new DuplicateKeyException.ExceptionFields();
        }
    }

    /**
     * Immutable holder whose public getters supply the JSON property names used in both
     * directions.
     */
    private static class ExceptionFields {
        private final String indexName;
        private final String bucketName;

        public ColumnValueSet getKeyValues() {
            return keyValues;
        }

        private final ColumnValueSet keyValues;

        public ExceptionFields() {
            this.indexName = null;
            this.bucketName = null;
            this.keyValues = null;
        }

        public ExceptionFields(String indexName, String bucketName, ColumnValueSet keyValues) {
            this.indexName = indexName;
            this.bucketName = bucketName;
            this.keyValues = keyValues;
        }

        public String toJson() {
            String errMsg = "DuplicateKeyExceptionStart ";
            try {
                errMsg += OBJECT_MAPPER.writeValueAsString(this);
            } catch (JsonProcessingException ex) {
                // Falling back to {} keeps the markers present, so a later parse gives all-null
                // fields instead of no match.
                errMsg += "{}";
            }
            errMsg += " DuplicateKeyExceptionEnd";
            return errMsg;
        }

        public String getIndexName() {
            return indexName;
        }

        public String getBucketName() {
            return bucketName;
        }
    }
}
