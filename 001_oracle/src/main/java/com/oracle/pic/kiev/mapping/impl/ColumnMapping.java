/*
 * Builds, from one annotated entity field, the column it is stored in. It checks the annotation
 * combination and the Java field type, derives the prefixed column name, and fixes the storage
 * type, length and nullability in a ColumnDescription. forField is the entry point: it picks one
 * of five private constructors by annotation precedence and yields zero or one mapping, while
 * forGeneric builds from a GenericColumn and skips the field-type check. Each mapping is immutable
 * and exposes the field, index, nullability, column kind and prefix to the rest of the mapping
 * code.
 */
package com.oracle.pic.kiev.mapping.impl;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.mapping.NullableValue;
import com.oracle.pic.kiev.mapping.annotations.AutoIncrementColumn;
import com.oracle.pic.kiev.mapping.annotations.Column;
import com.oracle.pic.kiev.mapping.annotations.ColumnType;
import com.oracle.pic.kiev.mapping.annotations.HashKey;
import com.oracle.pic.kiev.mapping.annotations.IncrementOnWrite;
import com.oracle.pic.kiev.mapping.annotations.KievTxTimestamp;
import com.oracle.pic.kiev.mapping.annotations.RangeKey;
import com.oracle.pic.kiev.mapping.annotations.SequenceColumn;
import com.oracle.pic.kiev.mapping.type.GenericColumn;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Class that encapsulates the mapping between a column, a Java field, and their policies.
 */
public class ColumnMapping implements FieldMapping {

    /**
     * Fixed byte length given to both UUID column kinds.
     */
    private static final int UUID_BYTES = 16;
    private final ColumnType columnType;
    /**
     * Position from the annotation, or Column.UNSET_INT when none was given or the annotation has
     * no index.
     */
    private final int columnIndex;
    private final Field field;
    private final boolean nullable;
    /**
     * Name, storage type, length and nullability of the stored column; for transaction-id columns
     * this is the shared KIEV_TXN_ID_COLUMN.
     */
    private final ColumnDescription<?> columnDescription;
    private final String prefix;

    private ColumnMapping(Column column, Field field, String columnNamePrefix) {
        Preconditions.checkNotNull(column, "field is not annotated with @Column");
        Preconditions.checkNotNull(field, "field must not be null");
        Preconditions.checkNotNull(columnNamePrefix, "columnNamePrefix must not be null");

        this.field = field;

        this.columnType = column.type();
        this.columnIndex = column.index();
        this.nullable = column.nullable();
        this.prefix = columnNamePrefix;

        // An index of 0 or -3 is rejected; 1 and up, or the unset sentinel, pass.
        Preconditions.checkArgument(columnIndex > 0 || columnIndex == Column.UNSET_INT,
                "@Column index must be > 0");

        String kievColumnName = null;
        // Transaction-id columns have a fixed name, so an explicit name is an error.
        if (column.type() == ColumnType.KIEV_TXN_ID) {
            Preconditions.checkArgument(column.name().isEmpty(),
                    "ColumnType KIEV_TXN_ID name must not be set, was %s",
                    column.name());
            kievColumnName = KievTxTimestamp.COLUMN_NAME;
        } else if (!column.name().isEmpty()) {
            kievColumnName = column.name();
        } else {
            kievColumnName = field.getName();
        }
        // The prefix applies to all three name sources, e.g. prefix "addr_" and field "street"
        // give "addr_street".
        kievColumnName = columnNamePrefix + kievColumnName;

        DataType<?> dt = columnType.dataType();
        // GenericColumn instances bypass canMapTo; any other @Column must declare a Java type that
        // canMapTo accepts for its column kind.
        Preconditions.checkArgument(column instanceof GenericColumn || canMapTo(field.getType()),
                "DataType %s cannot be assigned from type %s in field %s", dt, field.getType(),
                field.getName());
        columnDescription = buildColumnDescription(kievColumnName, columnType, nullable, column.length());
    }

    /**
     * Chooses the stored length by column kind and enforces whether an explicit length is allowed:
     * only DataTypes that require a length accept one, and it must be positive.
     */
    private ColumnDescription buildColumnDescription(
            String kievColumnName, ColumnType columnType, boolean nullable, int length) {
        DataType<?> dt = columnType.dataType();
        // Returns the shared transaction-id description, so the prefixed name and nullable flag
        // computed by the caller go unused.
        if (columnType == ColumnType.KIEV_TXN_ID) {
            Preconditions.checkArgument(length == Column.UNSET_INT);
            return ColumnDescription.KIEV_TXN_ID_COLUMN;
        } else if (columnType == ColumnType.BOOLEAN) {
            Preconditions.checkArgument(length == Column.UNSET_INT);
            return new ColumnDescription<>(
                    kievColumnName, dt, 1, nullable);

        } else if (columnType == ColumnType.JAVA_UUID || columnType == ColumnType.UUID_STRING) {
            // Both UUID kinds occupy 16 raw bytes, whether the field is a UUID or a String.
            Preconditions.checkArgument(length == Column.UNSET_INT);
            return new ColumnDescription<>(
                    kievColumnName, dt, UUID_BYTES, nullable);

        } else if (dt.requiresLength()) {
            // Any positive declared length is taken as given.
            Preconditions.checkArgument(length != Column.UNSET_INT && length > 0,
                    "column " + kievColumnName + " missing length");
            return new ColumnDescription<>(kievColumnName, dt, length, nullable);

        } else if (!dt.requiresLength()) {
            // Types without a length reject any declared length, including a positive one.
            Preconditions.checkArgument(length == Column.UNSET_INT);
            return new ColumnDescription<>(
                    kievColumnName, dt, nullable);
        }

        throw new RuntimeException("Failed to generate mapping for type " + dt);
    }

    /**
     * Maps the transaction-id field. It may carry no other column or key annotation, must be
     * declared as Long (a primitive long fails the equals check), and gets the unprefixed
     * KIEV_TXN_ID_COLUMN with nullable set to true.
     */
    private ColumnMapping(KievTxTimestamp version, Field field) {
        Preconditions.checkNotNull(version, "field is not annotated with @KievTxTimestamp");
        Preconditions.checkNotNull(field, "field must not be null");

        Column column = field.getAnnotation(Column.class);
        Preconditions.checkArgument(column == null, "@Column cannot be applied with @KievTxTimestamp");

        HashKey hashKey = field.getAnnotation(HashKey.class);
        Preconditions.checkArgument(hashKey == null, "@HashKey cannot be applied with @KievTxTimestamp");

        RangeKey rangeKey = field.getAnnotation(RangeKey.class);
        Preconditions.checkArgument(rangeKey == null, "@RangeKey cannot be applied with @KievTxTimestamp");

        Preconditions.checkArgument(field.getType().equals(Long.class), "@KievTxTimestamp may only be applied to Long");

        this.columnDescription = ColumnDescription.KIEV_TXN_ID_COLUMN;
        // The reported kind is LONG, not KIEV_TXN_ID, even though the description is the
        // transaction-id column.
        this.columnType = ColumnType.LONG;
        this.columnIndex = Column.UNSET_INT;
        this.nullable = true;
        this.field = field;
        // The fixed column name ignores any caller prefix, so none is recorded.
        this.prefix = "";
    }

    private ColumnMapping(IncrementOnWrite annotation, Field field, String columnNamePrefix) {
        Preconditions.checkNotNull(annotation, "field is not annotated with @IncrementOnWrite");
        Preconditions.checkNotNull(field, "field must not be null");

        Column column = field.getAnnotation(Column.class);
        Preconditions.checkArgument(column == null, "@Column cannot be applied with @IncrementOnWrite");

        Preconditions.checkArgument(field.getType().equals(Long.class), "@IncrementOnWrite may only be applied to Long");

        String kievColumnName;
        if (!StringUtils.isBlank(annotation.name())) {
            kievColumnName = annotation.name();
        } else {
            kievColumnName = field.getName();
        }
        kievColumnName = columnNamePrefix + kievColumnName;

        this.columnType = ColumnType.LONG;
        this.columnIndex = Column.UNSET_INT;
        this.columnDescription = new ColumnDescription<>(
                kievColumnName, DataType.INT8, false);
        this.nullable = false;
        this.field = field;
        this.prefix = columnNamePrefix;
    }

    private ColumnMapping(SequenceColumn annotation, Field field, String columnNamePrefix) {
        Preconditions.checkNotNull(annotation, "field is not annotated with @SequenceColumn");
        Preconditions.checkNotNull(field, "field must not be null");

        Column column = field.getAnnotation(Column.class);
        Preconditions.checkArgument(column == null, "@Column cannot be applied with @SequenceColumn");

        Preconditions.checkArgument(field.getType().equals(Long.class), "@SequenceColumn may only be applied to Long");

        String kievColumnName;
        if (!StringUtils.isBlank(annotation.name())) {
            kievColumnName = annotation.name();
        } else {
            kievColumnName = field.getName();
        }
        kievColumnName = columnNamePrefix + kievColumnName;

        this.columnType = ColumnType.LONG;
        this.columnIndex = annotation.index();
        this.columnDescription = new ColumnDescription<>(
                kievColumnName, DataType.INT8, false);
        this.nullable = false;
        this.field = field;
        this.prefix = columnNamePrefix;
    }

    private ColumnMapping(AutoIncrementColumn autoIncrement, Field field, String columnNamePrefix) {
        Preconditions.checkNotNull(autoIncrement, "field is not annotated with @AutoIncrementColumn");
        Preconditions.checkNotNull(field, "field must not be null");
        Column column = field.getAnnotation(Column.class);
        Preconditions.checkArgument(column == null, "@Column cannot be applied with @AutoIncrementColumn");
        Preconditions.checkArgument(field.getType().equals(Long.class),
                "@AutoIncrementColumn may only be applied to Long");
        String kievColumnName = null;
        if (!autoIncrement.name().isEmpty()) {
            kievColumnName = autoIncrement.name();
        } else {
            kievColumnName = field.getName();
        }
        kievColumnName = columnNamePrefix + kievColumnName;

        this.columnType = ColumnType.LONG;
        this.columnIndex = autoIncrement.index();
        this.columnDescription = new ColumnDescription<>(
                kievColumnName, DataType.INT8, true);

        Preconditions.checkArgument(columnIndex > 0 || columnIndex == Column.UNSET_INT,
                "@AutoIncrementColumn index must be > 0");

        this.nullable = true;
        this.field = field;
        this.prefix = columnNamePrefix;
    }

    static Stream<ColumnMapping> forField(Field field, String columnNamePrefix) {
        Column column = field.getAnnotation(Column.class);
        KievTxTimestamp version = field.getAnnotation(KievTxTimestamp.class);
        IncrementOnWrite incrementOnWrite = field.getAnnotation(IncrementOnWrite.class);
        AutoIncrementColumn autoIncrement = field.getAnnotation(AutoIncrementColumn.class);
        SequenceColumn sequenceColumn = field.getAnnotation(SequenceColumn.class);

        if (column != null) {
            // The @Column branch is taken first, so the conflict with @KievTxTimestamp has to be
            // rejected here or it would go unnoticed.
            Preconditions.checkArgument(version == null, "@Column cannot be applied with @KievTxTimestamp");
            return Stream.of(new ColumnMapping(column, field, columnNamePrefix));
        } else if (version != null) {
            Preconditions.checkArgument(column == null, "@Column cannot be applied with @KievTxTimestamp");
            return Stream.of(new ColumnMapping(version, field));
        } else if (incrementOnWrite != null) {
            Preconditions.checkArgument(column == null, "@Column cannot be applied with @IncrementOnWrite");
            return Stream.of(new ColumnMapping(incrementOnWrite, field, columnNamePrefix));
        } else if (sequenceColumn != null) {
            Preconditions.checkArgument(column == null, "@Column cannot be applied with @SequenceColumn");
            return Stream.of(new ColumnMapping(sequenceColumn, field, columnNamePrefix));
        } else if (autoIncrement != null) {
            Preconditions.checkArgument(column == null, "@Column cannot be applied with @AutoIncrementColumn");
            return Stream.of(new ColumnMapping(autoIncrement, field, columnNamePrefix));
        } else {
            return Stream.empty();
        }
    }

    static ColumnMapping forGeneric(GenericColumn column, Field field, String columnNamePrefix) {
        return new ColumnMapping(column, field, columnNamePrefix);
    }

    @Override
    public Field field() {
        return field;
    }

    @Override
    public int index() {
        return columnIndex;
    }

    public boolean nullable() {
        return nullable;
    }

    ColumnType columnType() {
        return columnType;
    }

    public ColumnDescription<?> description() {
        return columnDescription;
    }

    /**
     * The declared field type, e.g. Long or a NullableValue wrapper, not the storage type.
     */
    Class<?> columnClass() {
        return field.getType();
    }

    String prefix() {
        return prefix;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("field", field)
                .append("index", columnIndex)
                .append("nullable", nullable)
                .append("columnDescription", columnDescription)
                .build();
    }

    /**
     * Decides whether a field of Java type jt may back this column kind: either the DataType's
     * Java type is assignable from jt, or one of the listed special cases matches. NullableValue
     * fields pass for any kind, JSON_STRING and JSON_CLOB accept any type, and a Boolean field
     * passes BOOLEAN even though its storage type is STRING. Because && binds tighter than ||,
     * each kind-specific clause pairs one kind with one Java type, e.g. a String field passes
     * UUID_STRING through the last clause.
     */
    @SuppressWarnings("checkstyle:BooleanExpressionComplexity")
    boolean canMapTo(Class<?> jt) {
        DataType<?> dt = columnType.dataType();
        boolean assignable =
                dt.javaType().isAssignableFrom(jt)
                        || jt.equals(NullableValue.class)
                        || (columnType == ColumnType.BOOLEAN && jt.equals(Boolean.class))
                        || columnType == ColumnType.ENUM_STRING && jt.isEnum()
                        || columnType == ColumnType.DATE && jt.equals(Date.class)
                        || columnType == ColumnType.JSON_STRING || columnType == ColumnType.JSON_CLOB
                        || columnType == ColumnType.JAVA_UUID && jt.equals(UUID.class)
                        || columnType == ColumnType.UUID_STRING && jt.equals(String.class);

        return assignable;
    }
}
