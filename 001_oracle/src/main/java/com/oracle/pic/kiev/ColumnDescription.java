/*
 * Describes one bucket column: its data type, trimmed name, a maximum length for length-bound
 * types, nullability and an optional creation date, and renders that as an Oracle SQL column type.
 * The public constructors check the name and check that a length is given only when the type
 * requires one. fromSQLMetadata goes the other way, building a description from catalog values,
 * and hands back the shared KIEV_TXN_ID_COLUMN when the name matches it. Equality and hashing
 * ignore createDate and compare names case-insensitively.
 */
package com.oracle.pic.kiev;

import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ColumnDescription<T> {

    public static final String KIEV_TXN_ID_COLUMN_NAME = "KievTxnID";
    /**
     * Built once by the private constructor as a nullable INT8 column with no length.
     * fromSQLMetadata returns this same object before its createDate step, so a catalog date is
     * not recorded on it.
     */
    public static final ColumnDescription<Long> KIEV_TXN_ID_COLUMN;

    static {
        KIEV_TXN_ID_COLUMN = new ColumnDescription<>();
    }

    private DataType<T> dt;
    private String name;
    private Integer maxLength;
    private boolean nullable;
    private Date createDate;

    /**
     * Used by the static initializer; the unchecked cast holds there because T is Long and INT8 is
     * the type.
     */
    private ColumnDescription() {
        this.name = KIEV_TXN_ID_COLUMN_NAME;
        this.dt = (DataType<T>) DataType.INT8;
        this.maxLength = null;
        this.nullable = true;
    }

    /**
     * Create a column description with a parameterless DataType (e.g. INT8)
     */
    public ColumnDescription(String name, DataType<T> dt, boolean nullable) {
        // The stored name is the trimmed one, so " ab " becomes "ab".
        this.name = checkColumnName(name);
        this.dt = Preconditions.checkNotNull(dt);
        Preconditions.checkArgument(!dt.requiresLength(), "This constructor is only for parameter-less data types");
        this.maxLength = null;
        this.nullable = nullable;
    }

    /**
     * Create a column description with a DataType that deals with maximum length (e.g. STRING)
     */
    public ColumnDescription(String name, DataType<T> dt, int maxLength, boolean nullable) {
        name = checkColumnName(name);
        // Only STRING and RAW have caps beyond being positive: STRING with 4000 passes and 4001
        // fails, RAW with 2000 passes and 2001 fails. Any other length-bound type only needs a
        // length of 1 or more.
        Preconditions.checkArgument(maxLength > 0, "max length must be greater than zero: %s", name);

        Preconditions.checkArgument(dt.requiresLength(), "This constructor is only for data types requiring lengths");

        Preconditions.checkArgument(dt != DataType.STRING || maxLength <= 4000, "STRING data must be 4000 characters or less: %s", name);
        Preconditions.checkArgument(dt != DataType.RAW || maxLength <= 2000, "RAW data must be 2000 characters or less: %s", name);

        this.name = name;
        this.dt = Preconditions.checkNotNull(dt);
        this.maxLength = maxLength;
        this.nullable = nullable;
    }

    /**
     * Copy constructor
     */
    public ColumnDescription(ColumnDescription<T> other) {
        // Copies the type, name, length and nullability but not createDate, so a copy's
        // getCreateDate returns null.
        this.name = other.name;
        this.dt = other.dt;
        this.maxLength = other.maxLength;
        this.nullable = other.nullable;
    }


    /**
     * Limits on the trimmed column name, applied by checkColumnName; both bounds are inclusive.
     */
    private static final int MAX_INDEX_IDENTIFIER_LENGTH = 26;
    private static final int MIN_INDEX_IDENTIFIER_LENGTH = 2;

    /**
     * Validates the trimmed column name and returns it.
     */
    private String checkColumnName(String name) {
        Preconditions.checkNotNull(name, "column name can't be null");
        String trimmedName = name.trim();
        // A trimmed length of 26 passes and 27 fails; the message shows the untrimmed name.
        Preconditions.checkArgument(trimmedName.length()  <= MAX_INDEX_IDENTIFIER_LENGTH, "Column name must be less than %s characters: %s", MAX_INDEX_IDENTIFIER_LENGTH, name);
        Preconditions.checkArgument(trimmedName.length() >= MIN_INDEX_IDENTIFIER_LENGTH, "Column must be %s or more characters: %s", MIN_INDEX_IDENTIFIER_LENGTH, name);
        // The trimmed name must also pass BucketDescription.validateIdentifier, and only then is
        // it returned for storage.
        BucketDescription.validateIdentifier("column", trimmedName);
        return trimmedName;
    }

    public boolean isNullable() {
        return nullable;
    }

    public String getName() {
        return this.name;
    }

    public Integer getMaxLength() {
        return this.maxLength;
    }

    public DataType<T> getDataType() {
        return this.dt;
    }

    public void setCreateDate(Date createDate) {
        // Stores a copy of the given Date; passing null throws NullPointerException, whereas
        // getCreateDate returns null when no date was set.
        this.createDate = new Date(createDate.getTime());
    }

    public Date getCreateDate() {
        return this.createDate == null ? null : new Date(this.createDate.getTime());
    }

    /**
     * Only the type and the nullability text are written, not the column name; for example STRING
     * with length 64 and not nullable gives "VARCHAR2(64) NOT NULL".
     */
    public String getSQLType() {
        StringBuilder builder = new StringBuilder(80);
        addColumnNameAndType(builder);
        addNullability(builder);
        return builder.toString();
    }

    private void addColumnNameAndType(StringBuilder builder) {

        // Types are matched by identity against the DataType constants; INT4 maps to NUMBER(13)
        // and INT8 to NUMBER(19), and any type not listed throws IllegalArgumentException.
        if(dt == DataType.STRING) {
            builder.append("VARCHAR2(").append(maxLength).append(")");

        } else if(dt == DataType.INT4){
            builder.append("NUMBER(13)");

        } else if(dt == DataType.INT8) {
            builder.append("NUMBER(19)");

        } else if(dt == DataType.RAW) {
            builder.append("RAW(").append(maxLength).append(")");

        } else if(dt == DataType.DOUBLE) {
            builder.append("BINARY_DOUBLE");

        } else if(dt == DataType.FLOAT) {
            builder.append("BINARY_FLOAT");

        } else if(dt == DataType.TIMESTAMP) {
            builder.append("TIMESTAMP");

        } else if(dt == DataType.CLOB) {
            builder.append("CLOB");

        } else if(dt == DataType.BLOB) {
            builder.append("BLOB");

        } else {
            throw new IllegalArgumentException("Bogus DataType value " + dt.toString());
        }
    }

    private void addNullability(StringBuilder builder) {
        if(isNullable()) {
            builder.append(" NULL");
        } else {
            builder.append(" NOT NULL");
        }
    }

    /**
     * Creates a metadata object from the given values plucked from Oracle
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static ColumnDescription fromSQLMetadata(String name, String dataTypeName, int dataLength, int dataPrecision, int dataScale, boolean isNullable, Date createDate) {
        // An unrecognized type name throws IllegalArgumentException quoting the raw string.
        Optional<DataType> dataTypeOpt = DataType.forName(dataTypeName);
        if(!dataTypeOpt.isPresent()) {
            throw new IllegalArgumentException("Unknown metadata data type string: '" + dataTypeName + "'");
        }
        DataType dataType = dataTypeOpt.get();
        // is it special?
        if(name.equalsIgnoreCase(KIEV_TXN_ID_COLUMN_NAME)) {
            Preconditions.checkState(dataType == DataType.INT8);
            return KIEV_TXN_ID_COLUMN;
        }

        // parameterized types
        ColumnDescription cd = null;
        // STRING and RAW go through the length constructor, so a catalog length of 0, or over 4000
        // for STRING or over 2000 for RAW, throws IllegalArgumentException. The other listed types
        // take no length, and any unlisted type throws IllegalStateException.
        if(dataType == DataType.STRING || dataType == DataType.RAW) {
            cd = new ColumnDescription<>(name, dataType, dataLength, isNullable);
        } else if(dataType == DataType.INT4 || dataType == DataType.INT8 || dataType == DataType.FLOAT || dataType == DataType.DOUBLE || dataType == DataType.TIMESTAMP || dataType == DataType.BLOB || dataType == DataType.CLOB) {
            cd = new ColumnDescription<>(name, dataType, isNullable);
        } else {
            throw new IllegalStateException("Unhandled DataType: " + dataType);
        }
        // Assigned directly, so this instance holds the caller's Date object rather than a copy as
        // setCreateDate makes.
        cd.createDate = createDate;
        return cd;
    }

    @Override
    public String toString() {
        return (new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)).append("name", name).append("dataType", this.dt).append("length", this.maxLength).append("nullable", this.nullable).append("createDate", this.createDate).toString();
    }

    /**
     * Does not consider createDate for equality.
     */
    @Override
    public boolean equals(Object obj) {
        // Two columns whose names differ only in case are equal when their type, length and
        // nullability match.
        if(this == obj) {
            return true;
        } else if(obj != null && obj instanceof ColumnDescription) {
            ColumnDescription that = (ColumnDescription)obj;
            return this.nullable == that.nullable && this.equalsIgnoringNullable(that);
        } else {
            return false;
        }
    }

    /**
     * we treat the name case-insensitively
     */
    @Override
    public int hashCode() {
        // The name is uppercased to stay consistent with the case-insensitive name match in
        // equals.
        int result = this.dt.hashCode();
        result = 31 * result + this.name.toUpperCase().hashCode();
        result = 31 * result + (this.maxLength != null?this.maxLength.hashCode():0);
        result = 31 * result + (this.nullable?1:0);
        return result;
    }

    /**
     * Types are compared by identity, lengths by value with two null lengths counted as equal, and
     * names ignoring case; a null argument gives false.
     */
    public boolean equalsIgnoringNullable(ColumnDescription that) {
        if (this == that) return true;
        if (that == null) return false;

        if (dt != that.dt) return false;
        if (maxLength != null ? !maxLength.equals(that.maxLength) : that.maxLength != null) return false;

        if (!name.equalsIgnoreCase(that.name)) return false;

        return true;
    }
}
