/*
 * Token-level checks and the parser for one row element,
 * {"values":{column:{"dataType":...,valueField:...}, ...}}, used by the response parsers. Each
 * helper either advances the parser or inspects its current token, and it throws
 * IllegalStateException on a mismatch. parseCvs reads each column's dataType and at most one
 * non-null value field. It then converts the value according to the ModelType that dataType names
 * and stores it under the matching DataType.
 */
package com.oracle.pic.kiev.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.ModelType;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

class JsonParsingUtils {
    /**
     * Expects milliseconds and a numeric offset, as in a time part of 12:30:00.000+0000. Text that
     * does not fit this pattern makes ZonedDateTime.parse throw DateTimeParseException.
     */
    static DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static final String VALUES_FIELD_NAME = "values";

    /**
     * Advances first and then compares, so the error message reports the token that was actually
     * read.
     */
    static void nextTokenOrThrow(JsonParser json, JsonToken token) throws IOException {
        Preconditions.checkState(json.nextToken() == token, "Parsing error. Expected token %s but got %s",
                token, json.getCurrentToken());
    }

    /**
     * Does not advance. It is used where the caller has already read the token, for example in a
     * loop condition.
     */
    static void currentTokenOrThrow(JsonParser json, JsonToken token) {
        Preconditions.checkState(json.getCurrentToken() == token, "Parsing error. Expected token %s but got %s",
                token, json.getCurrentToken());
    }

    static void currentFieldNameOrThrow(JsonParser json, String expectedName) throws IOException {
        Preconditions.checkState(
                expectedName.equals(json.getCurrentName()), "Parsing error. Expected field %s but got %s",
                expectedName, json.getCurrentName());
    }

    /**
     * Expects the parser on the element's opening {, which the caller has already checked. It
     * returns with the parser on the } that closes the inner values object and leaves the
     * element's own } for the caller to consume.
     */
    static ColumnValueSet parseCvs(JsonParser json) throws IOException {
        nextTokenOrThrow(json, JsonToken.FIELD_NAME);
        JsonParsingUtils.currentFieldNameOrThrow(json, VALUES_FIELD_NAME);
        nextTokenOrThrow(json, JsonToken.START_OBJECT);

        ColumnValueSet cvs = new ColumnValueSet();
        // Each pass handles one column name followed by its value object. A column map with no
        // entries gives an empty ColumnValueSet.
        while (json.nextToken() == JsonToken.FIELD_NAME) {
            // Column name
            String name = json.getCurrentName();
            // Should be another object holding the data type and the value
            nextTokenOrThrow(json, JsonToken.START_OBJECT);

            // Declared inside the column loop, so each column starts with every value null and
            // nothing carries over from the previous column.
            String dataType = null;
            String stringVal = null;
            Long longVal = null;
            String base64 = null;
            Timestamp timestamp = null;
            BigDecimal decimal = null;
            // Counts the value fields that hold a non-null value. The check after the loop allows
            // zero, in which case the column is stored as null. A second non-null field fails the
            // check, even when it repeats the same field, as two longValue entries would make the
            // count 2.
            int nonNullFields = 0;
            while (json.nextToken() == JsonToken.FIELD_NAME) {
                String field = json.getCurrentName();
                // The value token is read before the switch so each case can test it; the getters
                // then read this current token.
                final JsonToken value = json.nextToken();
                switch (field) {
                    case "dataType":
                        currentTokenOrThrow(json, JsonToken.VALUE_STRING);
                        dataType = json.getValueAsString();
                        break;
                    case "longValue":
                        // A JSON null leaves longVal null and is not counted. Any token other than
                        // an integer or null throws.
                        if (shouldReadToken(value, JsonToken.VALUE_NUMBER_INT)) {
                            nonNullFields++;
                            longVal = json.getLongValue();
                        }
                        break;
                    case "stringValue":
                        if (shouldReadToken(value, JsonToken.VALUE_STRING)) {
                            nonNullFields++;
                            stringVal = json.getValueAsString();
                        }
                        break;
                    case "decimalValue":
                        // Integers are accepted as well, so 3 is read as BigDecimal 3 just like
                        // 3.0.
                        if (shouldReadToken(value, JsonToken.VALUE_NUMBER_FLOAT, JsonToken.VALUE_NUMBER_INT)) {
                            nonNullFields++;
                            decimal = json.getDecimalValue();
                        }
                        break;
                    case "timestampValue":
                        if (shouldReadToken(value, JsonToken.VALUE_STRING)) {
                            nonNullFields++;
                            timestamp = Timestamp.from(ZonedDateTime.parse(json.getValueAsString(), DATE_FORMAT)
                                    .toInstant());
                        }
                        break;
                    case "base64byteValue":
                        if (shouldReadToken(value, JsonToken.VALUE_STRING)) {
                            nonNullFields++;
                            base64 = json.getValueAsString();
                        }
                        break;
                    // Any field not listed above throws rather than being skipped.
                    default:
                        throw new IllegalStateException(String.format("Invalid column value field name %s", field));
                }
            }
            // We should have only encountered one non-null field
            Preconditions.checkState(nonNullFields <= 1);

            final ModelType dt;
            try {
                // dataType must match a ModelType constant name exactly, for example INT4. An
                // unknown name is rethrown as UnsupportedOperationException with that name in the
                // message.
                dt = ModelType.valueOf(dataType);
            } catch (IllegalArgumentException e) {
                throw new UnsupportedOperationException("DataType '" + dataType + "' is not supported.");
            }

            // Only the local that matches dt is used and the others are ignored. For example, a
            // column with dataType INT8 and a non-null stringValue passes the count check but
            // stores null, because longVal stays null.
            switch (dt) {
                case TIMESTAMP:
                    cvs.setColumnValue(DataType.TIMESTAMP, name, timestamp);
                    break;
                case STRING:
                    cvs.setColumnValue(DataType.STRING, name, stringVal);
                    break;
                case CLOB:
                    cvs.setColumnValue(DataType.CLOB, name, stringVal);
                    break;
                case BLOB:
                    // The basic Base64 decoder turns the text into raw bytes and throws
                    // IllegalArgumentException on characters outside the standard alphabet.
                    if (base64 == null) {
                        cvs.setColumnValue(DataType.BLOB, name, null);
                    } else {
                        cvs.setColumnValue(DataType.BLOB, name, Base64.getDecoder().decode(base64));
                    }
                    break;
                case INT8:
                    cvs.setColumnValue(DataType.INT8, name, longVal);
                    break;
                case DOUBLE:
                    if (decimal == null) {
                        cvs.setColumnValue(DataType.DOUBLE, name, null);
                    } else {
                        cvs.setColumnValue(DataType.DOUBLE, name, decimal.doubleValue());
                    }
                    break;
                case INT4:
                    if (longVal == null) {
                        cvs.setColumnValue(DataType.INT4, name, null);
                    } else {
                        // intValue keeps only the low 32 bits, so 4294967297 is stored as 1 and
                        // 2147483648 as -2147483648.
                        cvs.setColumnValue(DataType.INT4, name, longVal.intValue());
                    }
                    break;
                case FLOAT:
                    if (decimal == null) {
                        cvs.setColumnValue(DataType.FLOAT, name, null);
                    } else {
                        // The value is converted to double and then narrowed to float, so digits
                        // beyond float precision are lost.
                        cvs.setColumnValue(DataType.FLOAT, name, (float) decimal.doubleValue());
                    }
                    break;
                case RAW:
                    if (base64 == null) {
                        cvs.setColumnValue(DataType.RAW, name, null);
                    } else {
                        cvs.setColumnValue(DataType.RAW, name, Base64.getDecoder().decode(base64));
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("DataType '" + dt + "' is not supported.");
            }


            // The column value object must end with its closing }
            currentTokenOrThrow(json, JsonToken.END_OBJECT);
        }

        // The column loop ends on the closing } of the "values" object
        currentTokenOrThrow(json, JsonToken.END_OBJECT);
        currentTokenOrThrow(json, JsonToken.END_OBJECT);
        return cvs;
    }

    /**
     * Passes a null alternate, which the three-argument form treats as having no alternate.
     */
    private static boolean shouldReadToken(JsonToken token, JsonToken expected) {
        return shouldReadToken(token, expected, null);
    }

    // Returns true for the expected (or alternate) token, false for a null value, and throws otherwise.
    private static boolean shouldReadToken(JsonToken token, JsonToken expected, JsonToken alternate) {
        if (token == expected || (alternate != null && token == alternate)) {
            return true;
        } else if (token == JsonToken.VALUE_NULL) {
            return false;
        }
        throw new IllegalStateException(String.format("Invalid non-null token %s found when expecting %s",
                token, expected));
    }
}
