/*
 * Carries one column of a mutation log entry as a flat, immutable record and converts it to and
 * from the store's typed column values. The static adapt builds one record per column of a
 * ColumnValueSet. Each record keeps the type's name as a string and the value in the one field
 * that suits it: bytes as Base64 text, doubles and floats as BigDecimal, timestamps as Date.
 * toColumnValue reverses this for one record, reading the field chosen by the type name and giving
 * a typed null when that field is null.
 */
package com.oracle.pic.kiev.tx;

import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.ModelType;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * The definition of the Mutation payload object
 */

@SuppressFBWarnings({"EI_EXPOSE_REP", "EI_EXPOSE_REP2"})
@lombok.Value
@lombok.Builder
public class MutationLogColumnValue {

    // Must be the exact name of a ModelType constant, since toColumnValue feeds it to
    // Enum.valueOf; Lombok's NonNull makes build fail on null.
    @NonNull
    private final String modelTypeString;
    // Set by adapt but never read by toColumnValue, so callers pairing a value with its column
    // must take it from getColumn.
    private final String column;
    private final Integer integerValue;
    private final Long longValue;
    private final BigDecimal decimalValue;
    private final String stringValue;
    private final Date timestampValue;
    // Base64 text of RAW or BLOB bytes; for example the bytes {1, 2, 3} are stored as "AQID".
    private final String base64byteValue;

    /**
     * Create a ColumnValue from this MutationLogColumnValue
     */
    public ColumnValueSet.ColumnValue toColumnValue() {
        // Throws IllegalArgumentException when the string names no ModelType constant, before any
        // value field is read.
        ModelType type = Enum.valueOf(ModelType.class, getModelTypeString());

        switch (type) {
            case STRING:
                return stringValue == null ?
                        ColumnValueSet.ColumnValue.newWithNull(DataType.STRING)
                        : ColumnValueSet.ColumnValue.newWithString(stringValue);
            case CLOB:
                return stringValue == null ?
                        ColumnValueSet.ColumnValue.newWithNull(DataType.CLOB)
                        : ColumnValueSet.ColumnValue.newWithClob(stringValue);
            case RAW:
                return base64byteValue == null ?
                        ColumnValueSet.ColumnValue.newWithNull(DataType.RAW)
                        : ColumnValueSet.ColumnValue.newWithRaw(Base64.getDecoder().decode(base64byteValue));
            case BLOB:
                return base64byteValue == null ?
                        ColumnValueSet.ColumnValue.newWithNull(DataType.BLOB)
                        : ColumnValueSet.ColumnValue.newWithBlob(Base64.getDecoder().decode(base64byteValue));
            case DOUBLE:
                return decimalValue == null ?
                        ColumnValueSet.ColumnValue.newWithNull(DataType.DOUBLE)
                        : ColumnValueSet.ColumnValue.newWithDouble(decimalValue.doubleValue());
            // adapt widened the float into BigDecimal.valueOf(double), so 0.1f is held as
            // 0.10000000149011612; floatValue rounds that back to the same 0.1f.
            case FLOAT:
                return decimalValue == null ?
                        ColumnValueSet.ColumnValue.newWithNull(DataType.FLOAT)
                        : ColumnValueSet.ColumnValue.newWithFloat(decimalValue.floatValue());
            // Only millisecond precision survives the round trip, because adapt kept just getTime;
            // a value ending .123456789 comes back as .123.
            case TIMESTAMP:
                return timestampValue == null ?
                        ColumnValueSet.ColumnValue.newWithNull(DataType.TIMESTAMP)
                        : ColumnValueSet.ColumnValue.newWithTimestamp(new Timestamp(timestampValue.getTime()));
            case INT4:
                return integerValue == null ?
                        ColumnValueSet.ColumnValue.newWithNull(DataType.INT4)
                        : ColumnValueSet.ColumnValue.newWithInteger(integerValue);
            case INT8:
                return longValue == null ?
                        ColumnValueSet.ColumnValue.newWithNull(DataType.INT8)
                        : ColumnValueSet.ColumnValue.newWithLong(longValue);
            // Reached for any ModelType constant without a case here, so a new type needs a case
            // in this switch and in the private adapt.
            default:
                throw new RuntimeException("Unknown MutationLogColumnValue field was passed");
        }
    }

    /**
     * Convert a ColumnValueSet into a list of MutationLogColumnValue objects. Each object
     * represents the column and the value at that column.
     */
    static List<MutationLogColumnValue> adapt(ColumnValueSet cvs) {
        List<MutationLogColumnValue> cvf = new ArrayList<>();
        for (Map.Entry<String, ColumnValueSet.ColumnValue> entry : cvs.getTypedValueMap().entrySet()) {
            // DataType and ModelType are matched by constant name; a DataType with no same-named
            // ModelType throws IllegalArgumentException and aborts the whole list.
            cvf.add(adapt(cvs, ModelType.valueOf(entry.getValue().getType().name()), entry.getKey()));
        }
        return cvf;
    }

    private static MutationLogColumnValue adapt(ColumnValueSet cvs, ModelType dt, String name) {
        MutationLogColumnValueBuilder builder = MutationLogColumnValue.builder();
        builder.modelTypeString(dt.toString());
        switch (dt) {
            // STRING and CLOB pass the getter's result straight through, with no isColumnValueNull
            // test like the other types.
            case STRING:
                return builder.column(name)
                        .stringValue(cvs.getString(name))
                        .build();
            case CLOB:
                return builder.column(name)
                        .stringValue(cvs.getClob(name))
                        .build();
            case RAW:
                // The null test comes first so getRaw and encoding run only on present values; a
                // null column leaves base64byteValue null, which toColumnValue turns into a typed
                // RAW null.
                String base64Value = cvs.isColumnValueNull(name) ?
                        null : Base64.getEncoder().encodeToString(cvs.getRaw(name));
                return builder.column(name)
                        .base64byteValue(base64Value)
                        .build();
            case BLOB:
                base64Value = cvs.isColumnValueNull(name) ?
                        null : Base64.getEncoder().encodeToString(cvs.getBlob(name));
                return builder.column(name)
                        .base64byteValue(base64Value)
                        .build();
            case DOUBLE:
                // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 is stored
                // as exactly 0.1, not its binary expansion.
                BigDecimal decimal = cvs.isColumnValueNull(name) ?
                        null : BigDecimal.valueOf(cvs.getDouble(name));
                return builder.column(name)
                        .decimalValue(decimal)
                        .build();
            case FLOAT:
                decimal = cvs.isColumnValueNull(name) ?
                        null : BigDecimal.valueOf(cvs.getFloat(name));
                return builder.column(name)
                        .decimalValue(decimal)
                        .build();
            case TIMESTAMP:
                Date timestamp = cvs.isColumnValueNull(name) ?
                        null : new Date(cvs.getTimestamp(name).getTime());
                return builder.column(name)
                        .timestampValue(timestamp)
                        .build();
            case INT4:
                Integer integer = cvs.isColumnValueNull(name) ?
                        null : cvs.getInt(name);
                return builder.column(name)
                        .integerValue(integer)
                        .build();
            case INT8:
                Long longObject = cvs.isColumnValueNull(name) ?
                        null : cvs.getLong(name);
                return builder.column(name)
                        .longValue(longObject)
                        .build();
            default:
                throw new UnsupportedOperationException("DataType '" + dt + "' is not supported.");
        }
    }
}
