package com.oracle.pic.kiev.mapping.type;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.mapping.annotations.Column;
import com.oracle.pic.kiev.mapping.annotations.ColumnType;
import com.oracle.pic.kiev.mapping.annotations.KievEntity;
import com.oracle.pic.kiev.mapping.annotations.KievGeneric;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

/**
 * Registers a dynamic generic resolver for a {@link Column}.
 *
 * The client needs to specify a {@link ColumnType}, and a length where appropriate.  The {@code concreteType} is
 * optional, and can be derived from the {@link ColumnType} for most java-like types.
 */
public class ColumnTypeReference extends TypeReference<GenericColumn> {
    private final ColumnType columnType;
    private final String name;
    private final int length;

    /**
     * All public constructors end here. Type inference runs inside the super call, before the null
     * check below, so a null columnType throws NullPointerException from the switch instead.
     */
    private ColumnTypeReference(TypeId id, String name, ColumnType columnType, Class<?> concreteType, Integer length) {
        super(id, getOrTryInferType(concreteType, columnType));

        this.columnType = Preconditions.checkNotNull(columnType, "columnType must not be null");
        // An unnamed column is stored with an empty name, because GenericColumn rejects a null
        // name.
        this.name = name != null ? name : "";
        // Integer.MIN_VALUE means no length was given, and GenericColumn.length() returns it
        // unchanged.
        this.length = length != null ? length : Integer.MIN_VALUE;
    }

    private ColumnTypeReference(TypeId id, Column column, Class<?> concreteType) {
        // Name, type and length come from the annotation. Length is always present on this path,
        // since column.length() is an int.
        this(id, column.name(), column.type(), concreteType, column.length());
    }

    public ColumnTypeReference(TypeId id, ColumnType columnType, int length) {
        this(id, null, columnType, null, length);
    }

    public ColumnTypeReference(TypeId id, ColumnType columnType, Class<?> concreteType, int length) {
        this(id, null, columnType, concreteType, length);
    }

    public ColumnTypeReference(TypeId id, ColumnType columnType) {
        this(id, null, columnType, null, null);
    }

    public ColumnTypeReference(TypeId id, ColumnType columnType, Class<?> concreteType) {
        this(id, null, columnType, concreteType, null);
    }

    public ColumnTypeReference(TypeId id, String name, ColumnType columnType) {
        // This is the only public constructor that takes a name, and the name must be non-null.
        // The others leave the name empty.
        this(id, Preconditions.checkNotNull(name, "column name must not be null"), columnType, null, null);
    }

    @Override
    protected GenericColumn doResolve(KievGeneric generic) {
        return new GenericColumn(generic, columnType, name, length, concreteType());
    }

    // Returns the given concrete type, or infers one from the ColumnType where that is unambiguous
    private static Class<?> getOrTryInferType(Class<?> concreteType, ColumnType columnType) {
        if (concreteType != null) {
            return concreteType;
        }

        switch (columnType) {
            case CLOB:
            case STRING:
            case UUID_STRING:
                return String.class;
            case RAW:
            case BLOB:
                return byte[].class;
            case INT:
                return Integer.class;
            case LONG:
                return Long.class;
            case FLOAT:
                return Float.class;
            case DOUBLE:
                return Double.class;
            case TIMESTAMP:
                return Timestamp.class;
            case DATE:
                return Date.class;
            case BOOLEAN:
                return Boolean.class;
            case JAVA_UUID:
                return UUID.class;
            // JSON and enum types fall through to the exception, so callers must pass a concrete
            // type for them.
            case JSON_STRING:
            case JSON_CLOB:
                // More than one type may match
            case ENUM_STRING:
                // The Enum type could be anything
                throw new IllegalArgumentException(
                    "Cannot infer concrete type for ColumnType " + columnType + ", provide a concrete type in " +
                        "a constructor");
            // Reached only for ColumnType constants not listed above.
            default:
                throw new IllegalStateException("Unknown ColumnType " + columnType);
        }
    }

    /**
     * Returns a column with resolver metadata from the given column.
     *
     * @param typeId The type ID of the reference.
     * @param entityClass The {@link com.oracle.pic.kiev.mapping.annotations.KievEntity} to find the column on.
     * @param fieldName The declared field defining the column.
     */
    public static ColumnTypeReference forColumn(TypeId typeId, Class<?> entityClass, String fieldName) throws NoSuchFieldException {
        // Throws NullPointerException with this message when the class has no @KievEntity.
        Preconditions.checkNotNull(entityClass.getAnnotation(KievEntity.class), "%s must be a @" + KievEntity.class.getSimpleName(),
            entityClass.getName());

        // Only fields declared on entityClass itself are found, not inherited ones. Anything else
        // throws NoSuchFieldException.
        Field field = entityClass.getDeclaredField(fieldName);
        Column column = field.getAnnotation(Column.class);
        Preconditions.checkNotNull(column, "%s is not annotated with @" + Column.class.getSimpleName(), field);

        // The field's declared type is the concrete type, so inference never runs on this path.
        return new ColumnTypeReference(typeId, column, field.getType());
    }
}
