/*
 * Translates rows, scan settings and transaction records between the API model classes and the
 * internal kiev types. Row conversion keys on ModelType: each column's data-type name picks a
 * branch that moves the value into or out of the matching typed field. Byte columns are
 * Base64-decoded or encoded, and numbers are widened or narrowed. A null typed value stays null in
 * every branch, and a type name with no case raises UnsupportedOperationException. Bounding and
 * direction are mapped as fixed enum pairs, and nullOr lets the map-based row converter skip
 * conversion when a source field is null.
 */
package com.oracle.pic.kiev.model;

import com.google.common.collect.Maps;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.ModelType;
import com.oracle.pic.kiev.api.model.ColumnValue;
import com.oracle.pic.kiev.api.model.ScanRequest;
import com.oracle.pic.kiev.api.model.Transaction;
import com.oracle.pic.kiev.tx.TransactionRecord;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.function.Supplier;

import lombok.NonNull;

public class Convert {
    public static ColumnValueSet fromModel(@NonNull Map<String, ColumnValue> values) {
        ColumnValueSet cvs = new ColumnValueSet();
        for (Map.Entry<String, ColumnValue> entry : values.entrySet()) {
            String name = entry.getKey();
            ColumnValue value = entry.getValue();

            final ModelType dt;
            try {
                dt = ModelType.valueOf(value.getDataType());
            } catch (IllegalArgumentException e) {
                throw new UnsupportedOperationException("DataType '" + value.getDataType() + "' is not supported.");
            }
            switch (dt) {
                case STRING:
                    cvs.setColumnValue(DataType.STRING, name, value.getStringValue());
                    break;
                case RAW:
                    // The basic Base64 decoder is used; malformed text throws
                    // IllegalArgumentException, which is not caught here.
                    byte[] bytes = nullOr(value.getBase64byteValue(), () ->
                            Base64.getDecoder().decode(value.getBase64byteValue()));
                    cvs.setColumnValue(DataType.RAW, name, bytes);
                    break;
                case DOUBLE:
                    Double dval = nullOr(value.getDecimalValue(), () -> value.getDecimalValue().doubleValue());
                    cvs.setColumnValue(DataType.DOUBLE, name, dval);
                    break;
                case FLOAT:
                    // The decimal goes through double and is then narrowed to float, so
                    // 3.14159265358979 is stored as about 3.1415927.
                    Float fval = nullOr(value.getDecimalValue(), () -> (float) value.getDecimalValue().doubleValue());
                    cvs.setColumnValue(DataType.FLOAT, name, fval);
                    break;
                case TIMESTAMP:
                    // Only the millisecond value is carried into a new Timestamp object.
                    Timestamp ts = nullOr(value.getTimestampValue(), () -> new Timestamp(value.getTimestampValue().getTime()));
                    cvs.setColumnValue(DataType.TIMESTAMP, name, ts);
                    break;
                case INT4:
                    // intValue keeps the low 32 bits, so 2147483648L is stored as -2147483648.
                    Integer ival = nullOr(value.getLongValue(), () -> value.getLongValue().intValue());
                    cvs.setColumnValue(DataType.INT4, name, ival);
                    break;
                case INT8:
                    cvs.setColumnValue(DataType.INT8, name, value.getLongValue());
                    break;
                case CLOB:
                    cvs.setColumnValue(DataType.CLOB, name, value.getStringValue());
                    break;
                case BLOB:
                    byte[] blob = nullOr(value.getBase64byteValue(), () ->
                            Base64.getDecoder().decode(value.getBase64byteValue()));
                    cvs.setColumnValue(DataType.BLOB, name, blob);
                    break;
                // Any ModelType constant without a case above, such as NUMBER, ends here.
                default:
                    throw new UnsupportedOperationException("DataType '" + dt + "' is not supported.");
            }
        }
        return cvs;
    }

    /**
     * Same mapping as the map overload, but it takes the API row wrapper, returns null for a null
     * row, and uses inline null checks instead of nullOr.
     */
    public static ColumnValueSet fromModel(com.oracle.pic.kiev.api.model.ColumnValueSet modelRow) {
        if (null == modelRow) {
            return null;
        }
        ColumnValueSet cvs = new ColumnValueSet();
        for (String name : modelRow.getValues().keySet()) {
            ColumnValue value = modelRow.getValues().get(name);

            final ModelType dt;
            try {
                dt = ModelType.valueOf(value.getDataType());
            } catch (IllegalArgumentException e) {
                throw new UnsupportedOperationException("DataType '" + value.getDataType() + "' is not supported.");
            }
            switch (dt) {
                case STRING:
                    cvs.setColumnValue(DataType.STRING, name, value.getStringValue());
                    break;
                case RAW:
                    byte[] bytes = null == value.getBase64byteValue() ? null :
                            Base64.getDecoder().decode(value.getBase64byteValue());
                    cvs.setColumnValue(DataType.RAW, name, bytes);
                    break;
                case DOUBLE:
                    cvs.setColumnValue(DataType.DOUBLE, name,
                            null == value.getDecimalValue() ? null : value.getDecimalValue().doubleValue());
                    break;
                case FLOAT:
                    Float fval = null == value.getDecimalValue() ? null : (float) value.getDecimalValue().doubleValue();
                    cvs.setColumnValue(DataType.FLOAT, name, fval);
                    break;
                case TIMESTAMP:
                    Timestamp ts = null == value.getTimestampValue() ? null : new Timestamp(value.getTimestampValue().getTime());
                    cvs.setColumnValue(DataType.TIMESTAMP, name, ts);
                    break;
                case INT4:
                    Integer ival = null == value.getLongValue() ? null : value.getLongValue().intValue();
                    cvs.setColumnValue(DataType.INT4, name, ival);
                    break;
                case INT8:
                    cvs.setColumnValue(DataType.INT8, name, value.getLongValue());
                    break;
                case CLOB:
                    cvs.setColumnValue(DataType.CLOB, name, value.getStringValue());
                    break;
                case BLOB:
                    byte[] blob = null == value.getBase64byteValue() ? null :
                            Base64.getDecoder().decode(value.getBase64byteValue());
                    cvs.setColumnValue(DataType.BLOB, name, blob);
                    break;
                default:
                    throw new UnsupportedOperationException("DataType '" + dt + "' is not supported.");
            }
        }
        return cvs;
    }

    /**
     * Maps one-to-one; a null argument throws NullPointerException at the switch, and the default
     * is reached only by an enum constant without a case.
     */
    public static Bucket.Bounding fromModel(ScanRequest.Bounding modelBounding) {
        switch (modelBounding) {
            case Inclusive:
                return Bucket.Bounding.INCLUSIVE;
            case Exclusive:
                return Bucket.Bounding.EXCLUSIVE;
            default:
                throw new UnsupportedOperationException(modelBounding.toString());
        }
    }

    public static Bucket.Direction fromModel(ScanRequest.Direction modelDir) {
        switch (modelDir) {
            case Ascending:
                return Bucket.Direction.ASCENDING;
            case Descending:
                return Bucket.Direction.DESCENDING;
            default:
                throw new UnsupportedOperationException(modelDir.toString());
        }
    }

    /**
     * The result is always marked Committed; the record's start ID becomes the snapshot ID and its
     * commit ID becomes the commit ID.
     */
    public static Transaction fromTransactionRecord(TransactionRecord transactionRecord) {
        return Transaction.builder()
                .commitId(transactionRecord.getTransactionCommitID())
                .snapshotId(transactionRecord.getTransactionStartID())
                .state(Transaction.State.Committed)
                .build();
    }

    /**
     * Calls the supplied function if check is non-null, otherwise returns null.
     *
     * Useful when the conversion function does not handle checking for null.
     *
     * @param check object to check for null
     * @param supplier function used to generate the value
     * @param <T> the type of object which will be returned
     * @return null if @{code check} is null, otherwise calls the supplier and returns the result.
     */
    public static <T> T nullOr(Object check, Supplier<T> supplier) {
        // check is only tested for null and is not handed to the supplier, so the supplier
        // re-reads the same source value itself.
        if (check == null) {
            return null;
        }
        return supplier.get();
    }

    /**
     * The switch has no default, so the throw after it covers unmatched constants and satisfies
     * the compiler's return rule.
     */
    public static ScanRequest.Direction toModel(Bucket.Direction direction) {
        switch (direction) {
            case ASCENDING:
                return ScanRequest.Direction.Ascending;
            case DESCENDING:
                return ScanRequest.Direction.Descending;
        }
        throw new UnsupportedOperationException(direction.toString());
    }

    public static ScanRequest.Bounding toModel(Bucket.Bounding bounding) {
        switch (bounding) {
            case INCLUSIVE:
                return ScanRequest.Bounding.Inclusive;
            case EXCLUSIVE:
                return ScanRequest.Bounding.Exclusive;
        }
        throw new UnsupportedOperationException(bounding.toString());
    }

    /**
     * Reverses fromModel: the DataType name is written as the model dataType string so that
     * fromModel can parse it back; a null row yields null.
     */
    public static com.oracle.pic.kiev.api.model.ColumnValueSet toModel(ColumnValueSet row) {
        if (null == row) {
            return null;
        }
        Map<String, ColumnValue> values = Maps.newHashMap();
        for (String name : row.getTypedValueMap().keySet()) {
            ColumnValueSet.ColumnValue value = row.getTypedValueMap().get(name);
            ColumnValue.Builder builder = ColumnValue.builder().dataType(value.getType().name());

            final ModelType dt;
            try {
                // Assumes every internal DataType name also exists in ModelType; any other name is
                // rejected with UnsupportedOperationException.
                dt = ModelType.valueOf(value.getType().name());
            } catch (IllegalArgumentException e) {
                throw new UnsupportedOperationException("DataType '" + value.getType().name() + "' is not supported.");
            }
            switch (dt) {
                case STRING:
                case CLOB:
                    builder.stringValue((String) value.getValue());
                    break;
                case RAW:
                case BLOB:
                    String str = null == value.getValue() ? null :
                            Base64.getEncoder().encodeToString((byte[]) value.getValue());
                    builder.base64byteValue(str);
                    break;
                case DOUBLE:
                    BigDecimal dec1 = null == value.getValue() ? null :
                            BigDecimal.valueOf((Double) value.getValue());
                    builder.decimalValue(dec1);
                    break;
                case FLOAT:
                    BigDecimal dec2 = null == value.getValue() ? null :
                            BigDecimal.valueOf((Float) value.getValue());
                    builder.decimalValue(dec2);
                    break;
                case TIMESTAMP:
                    Timestamp ts = (Timestamp) value.getValue();
                    builder.timestampValue(null == ts ? null : new Date(ts.getTime()));
                    break;
                case INT4:
                    Integer integer = (Integer) value.getValue();
                    // Widening int to long loses nothing; INT4 values come back as long, and
                    // fromModel narrows them again.
                    builder.longValue(null == integer ? null : (long) integer);
                    break;
                case INT8:
                    builder.longValue((Long) value.getValue());
                    break;
                // NUMBER values pass through as BigDecimal with no scale or precision change.
                case NUMBER:
                    BigDecimal dval = (BigDecimal) value.getValue();
                    builder.decimalValue(dval);
                    break;
                default:
                    // this should never happen as long as the ModelType enum
                    // is fully covered by the above.
                    throw new UnsupportedOperationException("DataType '" + dt + "' is not supported.");
            }
            // The values go into a HashMap, so the returned row does not keep the internal row's
            // column order.
            values.put(name, builder.build());
        }
        return new com.oracle.pic.kiev.api.model.ColumnValueSet(values);
    }
}
