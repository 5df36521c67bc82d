/*
 * Turns a JSON scan result into a BucketScanResult by reading Jackson tokens one at a time.
 * fromJson walks the top-level object and hands the "values" object to parseValues. parseValues
 * reads the column names and data types arrays first and then each row through parseUntypedCvs,
 * which matches each cell to a column by its position. The rows are wrapped in a ReadResult backed
 * by an iterator. The helpers share the parser's position, so each one starts at a set token and
 * must leave the parser where the next step expects it.
 */
package com.oracle.pic.kiev.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.BucketScanResult;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.ModelType;
import com.oracle.pic.kiev.ReadResult;

import java.io.IOException;
import java.sql.Timestamp;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

class ScanResult20190208Parser {

    private static final String VALUES_FIELD = "values";
    private static final String LAST_KEY_FIELD = "lastKey";
    private static final String TRANSACTION_ID_FIELD = "transactionId";
    private static final String NAMES_FIELD = "names";
    private static final String DATA_TYPES_FIELD = "dataTypes";

    /**
     * Top-level fields may come in any order. "values" and "transactionId" are required, "lastKey"
     * is optional or null, and any other field name throws. A repeated field overwrites the
     * earlier value.
     */
    public static BucketScanResult fromJson(JsonParser json) throws IOException {
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.START_OBJECT);
        // Null here means "not seen yet"; the checks after the loop use it to report a missing
        // field.
        List<ColumnValueSet> list = null;
        Long transactionId = null;
        while (json.nextToken() == JsonToken.FIELD_NAME) {
            String fieldName = json.getCurrentName();
            switch (fieldName) {
                case VALUES_FIELD:
                    list = parseValues(json);
                    break;
                case LAST_KEY_FIELD:
                    // The last key is consumed but not kept in the result
                    if (json.nextToken() != JsonToken.VALUE_NULL) {
                        // A non-null last key must be an object, whose column values are parsed
                        // and then dropped.
                        JsonParsingUtils.currentTokenOrThrow(json, JsonToken.START_OBJECT);
                        JsonParsingUtils.parseCvs(json);
                        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.END_OBJECT);
                    }
                    break;
                case TRANSACTION_ID_FIELD:
                    JsonParsingUtils.nextTokenOrThrow(json, JsonToken.VALUE_NUMBER_INT);
                    transactionId = json.getLongValue();
                    break;
                default:
                    throw new IllegalStateException(String.format("Unexpected field in json object %s", fieldName));
            }
        }
        // The loop stops at the first token that is not a field name; anything other than the
        // closing brace is rejected here.
        JsonParsingUtils.currentTokenOrThrow(json, JsonToken.END_OBJECT);
        if (list == null) {
            throw new IllegalStateException("No values list found in scan result json");
        }
        if (transactionId == null) {
            throw new IllegalStateException("No transaction id found in scan result json");
        }
        return BucketScanResult.of(new ReadResultList(list), transactionId);
    }

    /**
     * Unlike the top level, this object must hold "names", "dataTypes" and "values" in exactly
     * that order, because each helper expects the field name that follows it. The method returns
     * with the parser on this object's END_OBJECT, which is where the loop in fromJson expects it.
     */
    private static List<ColumnValueSet> parseValues(JsonParser json) throws IOException {
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.START_OBJECT);
        List<String> names = parseColumnNames(json);
        List<ModelType> types = parseColumnTypes(json);
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.FIELD_NAME);
        JsonParsingUtils.currentFieldNameOrThrow(json, VALUES_FIELD);
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.START_ARRAY);
        List<ColumnValueSet> list = new ArrayList<>();
        // Each pass starts on a row's opening brace; an empty array gives an empty list.
        while (json.nextToken() != JsonToken.END_ARRAY) {
            list.add(parseUntypedCvs(json, names, types));
        }
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.END_OBJECT);
        return list;
    }

    /**
     * The names are taken in order, and their index is how each cell is matched to its column.
     * Duplicates are not checked, nor is the count compared with the types list.
     */
    private static List<String> parseColumnNames(JsonParser json) throws IOException {
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.FIELD_NAME);
        JsonParsingUtils.currentFieldNameOrThrow(json, NAMES_FIELD);
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.START_ARRAY);
        List<String> names = new ArrayList<>();
        while (json.nextToken() != JsonToken.END_ARRAY) {
            JsonParsingUtils.currentTokenOrThrow(json, JsonToken.VALUE_STRING);
            names.add(json.getValueAsString());
        }
        return names;
    }

    /**
     * ModelType.valueOf needs the exact enum constant name, case included. An unknown name is
     * rethrown as UnsupportedOperationException so the failure names the type.
     */
    private static List<ModelType> parseColumnTypes(JsonParser json) throws IOException {
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.FIELD_NAME);
        JsonParsingUtils.currentFieldNameOrThrow(json, DATA_TYPES_FIELD);
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.START_ARRAY);
        List<ModelType> types = new ArrayList<>();
        while (json.nextToken() != JsonToken.END_ARRAY) {
            JsonParsingUtils.currentTokenOrThrow(json, JsonToken.VALUE_STRING);
            String dt = json.getValueAsString();
            try {
                types.add(ModelType.valueOf(dt));
            } catch (IllegalArgumentException e) {
                throw new UnsupportedOperationException("DataType '" + dt + "' is not supported.");
            }
        }
        return types;
    }

    /**
     * A row has the form {"values":[cell,...]}, and the cell at index i belongs to column names[i]
     * with type types[i]. Each cell is an object whose field name must match the column type;
     * fields with other names are allowed only when their value is null.
     */
    private static ColumnValueSet parseUntypedCvs(JsonParser json, List<String> names, List<ModelType> types) throws IOException {
        JsonParsingUtils.currentTokenOrThrow(json, JsonToken.START_OBJECT);
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.FIELD_NAME);
        JsonParsingUtils.currentFieldNameOrThrow(json, VALUES_FIELD);
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.START_ARRAY);
        ColumnValueSet cvs = new ColumnValueSet();
        // With more cells than names, names.get throws IndexOutOfBoundsException; with fewer
        // cells, the check after the loop fails.
        int idx = 0;
        while (json.nextToken() != JsonToken.END_ARRAY) {
            JsonParsingUtils.currentTokenOrThrow(json, JsonToken.START_OBJECT);
            String name = names.get(idx);
            ModelType dt = types.get(idx);
            // This records whether the field expected for this type was seen, so a cell holding
            // only other null fields still gets an explicit null.
            boolean set = false;
            // Example for an INT8 column: given {"stringValue":null,"longValue":5}, the first
            // field is skipped because it is null, and the second stores 5L. Given {}, nothing is
            // stored here and setNull stores null.
            while (json.nextToken() == JsonToken.FIELD_NAME) {
                String field = json.getCurrentName();
                // The value token is read before the type switch so that shouldReadField and
                // nullOr can both see whether it is JSON null.
                final JsonToken valueToken = json.nextToken();
                switch (dt) {
                    case STRING:
                        if (shouldReadField(valueToken, field, "stringValue")) {
                            set = true;
                            cvs.setColumnValue(DataType.STRING, name, nullOr(valueToken, json::getValueAsString));
                        }
                        break;
                    case RAW:
                        if (shouldReadField(valueToken, field, "base64byteValue")) {
                            set = true;
                            // The text must be standard Base64; otherwise the decoder throws
                            // IllegalArgumentException.
                            byte[] bytes = nullOr(valueToken, () -> Base64.getDecoder().decode(json.getValueAsString()));
                            cvs.setColumnValue(DataType.RAW, name, bytes);
                        }
                        break;
                    case DOUBLE:
                        if (shouldReadField(valueToken, field, "decimalValue")) {
                            set = true;
                            cvs.setColumnValue(DataType.DOUBLE, name, nullOr(valueToken, () -> json.getDecimalValue().doubleValue()));
                        }
                        break;
                    case FLOAT:
                        if (shouldReadField(valueToken, field, "decimalValue")) {
                            set = true;
                            // The decimal is converted to double and then narrowed to float, so
                            // precision can drop twice.
                            cvs.setColumnValue(DataType.FLOAT, name, nullOr(valueToken, () -> (float) json.getDecimalValue().doubleValue()));
                        }
                        break;
                    case TIMESTAMP:
                        if (shouldReadField(valueToken, field, "timestampValue")) {
                            set = true;
                            Timestamp ts = nullOr(valueToken,
                                    () -> {
                                        // The parsed zone is kept only until the value becomes an
                                        // Instant, so the Timestamp carries no zone.
                                        ZonedDateTime date = ZonedDateTime.parse(json.getValueAsString(), JsonParsingUtils.DATE_FORMAT);
                                        return Timestamp.from(date.toInstant());
                                    });
                            cvs.setColumnValue(DataType.TIMESTAMP, name, ts);
                        }
                        break;
                    case INT4:
                        if (shouldReadField(valueToken, field, "longValue")) {
                            set = true;
                            // The cast keeps the low 32 bits of the long; for example, 4294967297
                            // becomes 1.
                            cvs.setColumnValue(DataType.INT4, name, nullOr(valueToken, () -> (int) json.getLongValue()));
                        }
                        break;
                    case INT8:
                        if (shouldReadField(valueToken, field, "longValue")) {
                            set = true;
                            cvs.setColumnValue(DataType.INT8, name, nullOr(valueToken, json::getLongValue));
                        }
                        break;
                    case CLOB:
                        if (shouldReadField(valueToken, field, "stringValue")) {
                            set = true;
                            cvs.setColumnValue(DataType.CLOB, name, nullOr(valueToken, json::getValueAsString));
                        }
                        break;
                    case BLOB:
                        if (shouldReadField(valueToken, field, "base64byteValue")) {
                            set = true;
                            byte[] bytes = nullOr(valueToken, () -> Base64.getDecoder().decode(json.getValueAsString()));
                            cvs.setColumnValue(DataType.BLOB, name, bytes);
                        }
                        break;
                    default:
                        throw new UnsupportedOperationException("DataType '" + dt + "' is not supported.");
                }
            }

            // This covers a cell with no fields or with only null fields under other names.
            if (!set) {
                setNull(cvs, name, dt);
            }
            JsonParsingUtils.currentTokenOrThrow(json, JsonToken.END_OBJECT);
            idx++;
        }
        // This is reached after the cells are consumed, so it catches rows that are too short;
        // rows that are too long have already failed in names.get.
        Preconditions.checkArgument(idx == names.size(), "Scan result JSON does not include all columns");
        // After the cells array, the row object must close at once, with no further fields.
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.END_OBJECT);
        return cvs;
    }

    /**
     * Returns true for the expected name whatever its value. Returns false for another name with a
     * null value, and throws for another name with a non-null value.
     */
    private static boolean shouldReadField(JsonToken token, String fieldName, String expectedName) {
        if (fieldName.equals(expectedName)) {
            return true;
        } else if (token != JsonToken.VALUE_NULL) {
            throw new IllegalStateException(String.format("Encountered incorrect non-null cvs field %s when expecting %s", fieldName, expectedName));
        }
        return false;
    }

    /**
     * The supplier runs only for a non-null token, so decoding and parsing never see a JSON null.
     */
    private static <T> T nullOr(JsonToken token, JsonSupplier<T> supplier) throws IOException {
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else {
            return supplier.get();
        }
    }

    /**
     * Uses the same mapping from ModelType to DataType as the read path, so a missing cell is
     * stored under the same type a present one would be.
     */
    private static void setNull(ColumnValueSet cvs, String name, ModelType dt) {
        switch (dt) {
            case STRING:
                cvs.setColumnValue(DataType.STRING, name, null);
                break;
            case RAW:
                cvs.setColumnValue(DataType.RAW, name, null);
                break;
            case DOUBLE:
                cvs.setColumnValue(DataType.DOUBLE, name, null);
                break;
            case FLOAT:
                cvs.setColumnValue(DataType.FLOAT, name, null);
                break;
            case TIMESTAMP:
                cvs.setColumnValue(DataType.TIMESTAMP, name, null);
                break;
            case INT4:
                cvs.setColumnValue(DataType.INT4, name, null);
                break;
            case INT8:
                cvs.setColumnValue(DataType.INT8, name, null);
                break;
            case CLOB:
                cvs.setColumnValue(DataType.CLOB, name, null);
                break;
            case BLOB:
                cvs.setColumnValue(DataType.BLOB, name, null);
                break;
            default:
                throw new UnsupportedOperationException("DataType '" + dt + "' is not supported.");
        }
    }

    /**
     * Needed because java.util.function.Supplier cannot throw the checked IOException that the
     * parser calls may throw.
     */
    @FunctionalInterface
    private interface JsonSupplier<T> {
        T get() throws IOException;
    }

    /**
     * Single pass over rows already held in memory: close has nothing to release, and next throws
     * once the rows run out, as the list iterator does.
     */
    private static class ReadResultList implements ReadResult {
        private final Iterator<ColumnValueSet> iterator;

        private ReadResultList(List<ColumnValueSet> results) {
            this.iterator = results.iterator();
        }

        @Override
        public void close() {

        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public ColumnValueSet next() {
            return iterator.next();
        }
    }
}
