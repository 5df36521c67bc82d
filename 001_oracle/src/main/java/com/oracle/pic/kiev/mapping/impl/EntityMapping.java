/*
 * Converts between objects of a @KievEntity class and flat ColumnValueSet rows, using a Jackson
 * ObjectMapper to turn objects into nested maps and back. The constructor reflects over the
 * class's fields to build column mappings, nested entity mappings, one flattened column list and
 * an optional version column. Writing goes object → Jackson map → flatten (keys become full column
 * names) → writeIntermediateToCVS, which coerces each value to its column's Java type. Reading
 * goes row value map → unflatten (keys become field names, nested entities become sub-maps) →
 * Jackson conversion to the class. The ObjectMapper is either built here from genericBindings or
 * passed in, so nested and index mappings can share it.
 */
package com.oracle.pic.kiev.mapping.impl;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.mapping.NullableValue;
import com.oracle.pic.kiev.mapping.annotations.ColumnType;
import com.oracle.pic.kiev.mapping.annotations.KievEntity;
import com.oracle.pic.kiev.mapping.annotations.KievGeneric;
import com.oracle.pic.kiev.mapping.annotations.KievNestedEntity;
import com.oracle.pic.kiev.mapping.type.ColumnTypeReference;
import com.oracle.pic.kiev.mapping.type.EntityTypeReference;
import com.oracle.pic.kiev.mapping.type.GenericColumn;
import com.oracle.pic.kiev.mapping.type.GenericEntity;
import com.oracle.pic.kiev.mapping.type.TypeId;
import com.oracle.pic.kiev.mapping.type.TypeReference;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.oracle.pic.kiev.mapping.annotations.ColumnType.DATE;
import static com.oracle.pic.kiev.mapping.annotations.ColumnType.DOUBLE;
import static com.oracle.pic.kiev.mapping.annotations.ColumnType.ENUM_STRING;
import static com.oracle.pic.kiev.mapping.annotations.ColumnType.FLOAT;
import static com.oracle.pic.kiev.mapping.annotations.ColumnType.JAVA_UUID;
import static com.oracle.pic.kiev.mapping.annotations.ColumnType.KIEV_TXN_ID;
import static com.oracle.pic.kiev.mapping.annotations.ColumnType.LONG;
import static com.oracle.pic.kiev.mapping.annotations.ColumnType.RAW;
import static com.oracle.pic.kiev.mapping.annotations.ColumnType.TIMESTAMP;

public class EntityMapping<T> implements ColumnValueSetWriter<T> {
    private final ObjectMapper kievMapper;
    private final KievAnnotationIntrospector kievSerializationIntrospector;
    private final KievAnnotationIntrospector kievDeserializationIntrospector;

    private final Class<T> mappedClass;
    private final Optional<ColumnMapping> version;
    /**
     * True when exactly one version field exists across this class and its nested entities; more
     * than one makes construction throw.
     */
    private final boolean includesVersion;
    private final List<ColumnMapping> columns;
    private final List<NestedEntityMapping<?>> nestedEntities;
    /**
     * This class's columns followed by each nested entity's own flattened list, recursively, in
     * that order; toColumns writes only these.
     */
    private final List<ColumnMapping> flattenedMappings;
    private final String prefix;
    private final Map<TypeId, TypeReference> genericBindings;
    /**
     * Read by the parent's unflatten: a nullable nested entity whose values are all null is left
     * out of the parent's map.
     */
    private final boolean nullable;

    EntityMapping(Class<T> mappedClass, String prefix, Map<TypeId, TypeReference> genericBindings, boolean nullable) {
        this(mappedClass, prefix, null, genericBindings, nullable);
    }

    EntityMapping(Class<T> mappedClass, Map<TypeId, TypeReference> genericBindings, boolean nullable) {
        this(mappedClass, "", null, genericBindings, nullable);
    }

    EntityMapping(Class<T> mappedClass, ObjectMapper kievMapper, Map<TypeId, TypeReference> genericBindings, boolean nullable) {
        this(mappedClass, "", kievMapper, genericBindings, nullable);
    }

    /**
     * kievMapper may be null, in which case a new mapper is built from genericBindings; every
     * other argument must be non-null.
     */
    EntityMapping(Class<T> mappedClass, String prefix, ObjectMapper kievMapper, Map<TypeId, TypeReference> genericBindings, boolean nullable) {
        this.mappedClass = Preconditions.checkNotNull(mappedClass, "mappedClass must not be null");
        this.prefix = Preconditions.checkNotNull(prefix, "prefix must not be null");
        this.genericBindings = Preconditions.checkNotNull(genericBindings, "genericBindings must not be null");
        this.nullable = nullable;

        KievEntity entityAnnotation = mappedClass.getAnnotation(KievEntity.class);
        Preconditions.checkArgument(entityAnnotation != null, "Class %s must be annotated as @KievEntity", mappedClass.getName());

        List<Field> fields = new ArrayList<Field>();
        // Walks up the superclass chain only while each class carries @KievEntity. For C extends B
        // extends A, with B annotated and A not, the fields of C and B are collected and A's are
        // ignored.
        for (Class<?> clazz = mappedClass; clazz != null && clazz.getAnnotation(KievEntity.class) != null; clazz = clazz.getSuperclass()) {
            Collections.addAll(fields, clazz.getDeclaredFields());
        }

        // Generate immutable lists of FieldMapping
        this.columns = readColumnMappings(fields, prefix);
        this.nestedEntities = readNestedEntityMappings(fields);
        // Order matters: flattenMappings reads columns and nestedEntities, and
        // checkIncludesVersion reads version and nestedEntities, so both must run after those
        // fields are set.
        this.flattenedMappings = flattenMappings();
        this.version = readVersion(fields);
        this.includesVersion = checkIncludesVersion();

        // The default mapper handles NullableValue through a custom module and reads JSON floating
        // numbers as BigDecimal; writeMappedValue later narrows those to double or float.
        if (kievMapper == null) {
            SimpleModule nullableValueModule = new SimpleModule();
            JsonNullableValueMapper nvMapper = new JsonNullableValueMapper<>(DefaultColumnMapper.instance(), Object.class);
            nullableValueModule.addSerializer(NullableValue.class, nvMapper.serializer());
            nullableValueModule.addDeserializer(NullableValue.class, nvMapper.deserializer());

            kievSerializationIntrospector = KievAnnotationIntrospector.serializer(genericBindings);
            kievDeserializationIntrospector = KievAnnotationIntrospector.deserializer(genericBindings);
            this.kievMapper = new ObjectMapper()
                    .setAnnotationIntrospectors(kievSerializationIntrospector, kievDeserializationIntrospector)
                    .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
                    .registerModule(nullableValueModule);

        } else {
            this.kievMapper = kievMapper;
            // A supplied mapper must already use KievAnnotationIntrospector for both directions;
            // otherwise these casts throw ClassCastException.
            kievSerializationIntrospector = (KievAnnotationIntrospector) kievMapper.getSerializationConfig().getAnnotationIntrospector();
            kievDeserializationIntrospector = (KievAnnotationIntrospector) kievMapper.getDeserializationConfig().getAnnotationIntrospector();
        }
    }

    /**
     * Both introspectors are the objects configured on kievMapper, so every mapping sharing that
     * mapper sees this setting.
     */
    public void setJsonObjectMapper(ObjectMapper jsonObjectMapper) {
        kievSerializationIntrospector.setJsonObjectMapper(jsonObjectMapper);
        kievDeserializationIntrospector.setJsonObjectMapper(jsonObjectMapper);
    }

    /**
     * Get the EntityMapping for the given keyClass and an inner index.
     *
     * If the keyClass is a nested entity that is represented by the given index,
     * then return the corresponding nested EntityMapping object.
     *
     * Or we else fall back to generating a new EntityMapping using this classes prefix
     *
     */
    <M> EntityMapping<M> getIndexMappingForClass(Class<M> keyClass, ColumnSetDescription indexDescription) {
        // Reuse an existing EntityMapping where possible instead of creating a new one.

        // If we are working with the index of this entity then we can just return this EntityMapping object
        if (keyClass.equals(mappedClass)) {
            // The unchecked cast is sound because keyClass equals mappedClass.
            return (EntityMapping<M>) this;
        } else {
            // Otherwise see if we have a nested entity of this type defined that corresponds to this index and just return
            // the corresponding nested EntityMapping object
            for(NestedEntityMapping<?> nestedEntity : nestedEntities) {
                // A nested entity is reused only when its class matches and the set of its
                // flattened column names equals the set of the index's column names. Order and
                // duplicates are ignored, but case is not. For example, nested columns {a_x, a_y}
                // match an index over (a_y, a_x).
                if (nestedEntity.mappedClass().equals(keyClass)) {
                    ImmutableSet.Builder<String> nestedColumnNames = new ImmutableSet.Builder<>();
                    for (ColumnMapping nestedColumn : nestedEntity.flattenedMappings()) {
                        nestedColumnNames.add(nestedColumn.description().getName());
                    }

                    ImmutableSet.Builder<String> indexColumnNames = new ImmutableSet.Builder<>();
                    for (ColumnDescription indexedColumn : indexDescription) {
                        indexColumnNames.add(indexedColumn.getName());
                    }

                    if (nestedColumnNames.build().equals(indexColumnNames.build())) {
                        return (EntityMapping<M>) nestedEntity;
                    }
                }
            }

            // Ok, fall back to creating a new EntityMapping based on this EntityMapping prefix
            EntityMapping<M> contained = new EntityMapping<>(keyClass, prefix, kievMapper, genericBindings, false);
            // The fallback keeps this mapping's prefix, mapper and bindings but is never nullable,
            // and a new instance is built on every call.
            return contained;
        }

    }

    ObjectMapper kievMapper() {
        return kievMapper;
    }
    Map<TypeId, TypeReference> genericBindings() {
        return genericBindings;
    }

    /**
     * A null row gives null; otherwise the flat column map is rebuilt into field-named nested maps
     * before Jackson converts it.
     */
    public T readValue(ColumnValueSet row) {
        if (row == null) {
            return null;
        }

        Map<String, Object> hierarchicalColumValues = unflatten(row.getValueMap());
        T t = kievMapper.convertValue(hierarchicalColumValues, mappedClass);
        return t;
    }

    public Map<String, Object> writeIntermediate(T instance) {
        return writeIntermediate(instance, NullableValue.NULL);
    }

    /**
     * A null instance gives null; Jackson first produces a tree in which nested entities are
     * sub-maps, and flatten then keys it by column name.
     */
    public Map<String, Object> writeIntermediate(T instance, NullableValue nullHandling) {
        if (instance == null) {
            return null;
        }
        Map<String, Object> intermediate = kievMapper.convertValue(instance, Map.class);
        return flatten(intermediate, nullHandling);
    }

    @Override
    public Map<String, Object> writeIntermediate(ColumnValueSet cvs) {
        // Round-trips through readValue, so row columns that no field maps are dropped from the
        // result.
        return writeIntermediate(readValue(cvs), NullableValue.NULL);
    }

    @Override
    public Map<String, Object> writeIntermediate(ColumnValueSet cvs, NullableValue nullHandling) {
        return writeIntermediate(readValue(cvs), nullHandling);
    }

    @Override
    public ColumnValueSet toColumns(T instance) {
        return toColumns(instance, NullableValue.NULL);
    }


    @Override
    public ColumnValueSet toColumns(T instance, NullableValue nullHandling) {
        // A null instance flows through as null, since writeIntermediate returns null and
        // toColumns(Map) returns null for it.
        Map<String, Object> intermediate = writeIntermediate(instance, nullHandling);
        return toColumns(intermediate);
    }



    @Override
    public ColumnValueSet toColumns(Map<String, Object> intermediate) {
        if (intermediate == null) {
            return null;
        }

        // Iterates flattenedMappings, so a version key present in the intermediate map is ignored.
        return writeIntermediateToCVS(flattenedMappings, intermediate);
    }

    public boolean nullable() {
        return nullable;
    }

    /**
     * Keys are case-insensitive, so two column names differing only in case collapse into one
     * entry; the result is read-only.
     */
    protected Map<String, Object> flatten(Map<String,Object> tree, NullableValue nullHandling) {
        Map<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        flatten(this, tree, map, nullHandling);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Recurses through nested entities, writing every level into the single out map. Own columns
     * and the version column are looked up in this level's in map.
     */
    protected void flatten(EntityMapping<?> entityMapping, Map<String, Object> in, Map<String, Object> out, NullableValue nullHandling) {
        List<ColumnMapping> columnsToInclude = new LinkedList<>();
        columnsToInclude.addAll(entityMapping.columns);
        if (entityMapping.version().isPresent()) {
            columnsToInclude.add(entityMapping.version().get());
        }

        for (ColumnMapping column : columnsToInclude) {
            String name = column.description().getName();
            // Jackson keys are column names with the prefix removed; with prefix "addr_", column
            // "addr_city" is looked up as "city". This relies on each column name starting with
            // its prefix.
            String lookup = name.substring(column.prefix().length());

            if (in.containsKey(lookup)) {
                Object value = in.get(lookup);

                // A null value is dropped under NOT_PRESENT and kept as null otherwise; keys
                // absent from the tree never appear in out.
                if (!(value == null && nullHandling == NullableValue.NOT_PRESENT)) {
                    out.put(name, value);
                }
            }
        }

        for (NestedEntityMapping<?> child : entityMapping.nestedEntities) {
            String name = child.field().getName();
            // A nested entity's values sit under its field name; when that sub-map is missing or
            // null, none of the nested columns are written.
            Map<String, Object> childMap = (Map<String, Object>) in.get(name);
            if (childMap != null) {
                flatten(child, childMap, out, nullHandling);
            }
        }
    }

    protected Map<String,Object> unflatten(Map<String,Object> flat) {
        Map<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        unflatten(this, flat, map);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Inverse of flatten. Output keys are field names, and each nested entity reads from the same
     * flat input, since its column names already carry their full prefix.
     */
    protected void unflatten(EntityMapping<?> entityMapping, Map<String,Object> in, Map<String,Object> out) {
        final Iterable<ColumnMapping> entityColumnMappings;
        if (entityMapping.version().isPresent()) {
            entityColumnMappings = Iterables.concat(entityMapping.columns(), ImmutableList.of(entityMapping.version().get()));
        } else {
            entityColumnMappings = entityMapping.columns();
        }
        for (ColumnMapping column : entityColumnMappings) {
            String name = column.description().getName();
            String renamed = column.field().getName();
            final Object value;

            // For NullableValue fields, a missing column becomes NOT_PRESENT and a present one,
            // even with a null value, is wrapped with NullableValue.of. Other fields simply take
            // null when the column is missing.
            if (column.columnClass().equals(NullableValue.class)) {
                if (in.containsKey(name)) {
                    value = NullableValue.of(in.get(name));
                } else {
                    value = NullableValue.NOT_PRESENT;
                }
            } else {
                value = in.get(name);
            }
            out.put(renamed, value);
        }

        for (NestedEntityMapping<?> child : entityMapping.nestedEntities) {
            String name = child.field().getName();
            Map<String, Object> childMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            unflatten(child, in, childMap);

            // A nullable nested entity whose values are all null is left out
            if (childMap.values().stream().filter(o -> o != null).count() > 0 || !child.nullable()) {
                out.put(name, Collections.unmodifiableMap(childMap));
            }
        }
    }

    public List<ColumnMapping> flattenedMappings() {
        return flattenedMappings;
    }
    /**
     * The method's T shadows the class's T and is only used for an unchecked cast. A column whose
     * name is not a key in the intermediate map is left out of the row entirely.
     */
    protected <T> ColumnValueSet writeIntermediateToCVS(Iterable<ColumnMapping> columns, Map<String,Object> intermediate) {
        ColumnValueSet row = new ColumnValueSet();
        for (ColumnMapping column : columns) {
            String name = column.description().getName();
            if (intermediate.containsKey(name)) {
                Object value = intermediate.get(name);
                // For NullableValue columns the value may be its serialized form; NOT_PRESENT
                // skips the column, while a present value is unwrapped, possibly to null, and
                // written.
                if (column.columnClass().equals(NullableValue.class)) {
                    NullableValue nv = readAsNullableValue(value);
                    if (nv.isPresent()) {
                        value = nv.value();
                    } else {
                        continue;
                    }
                }
                T t = (T) writeMappedValue(value, column);
                // The raw DataType cast lets the coerced value be set without generic type checks.
                row.setColumnValue((DataType) column.description().getDataType(), name, t);
            }
        }
        return row;
    }


    /**
     * Needs columns and nestedEntities already built; the version column is not added.
     */
    private List<ColumnMapping> flattenMappings() {
        ImmutableList.Builder<ColumnMapping> b = new ImmutableList.Builder<>();
        b.addAll(columns);

        for (NestedEntityMapping<?> nested : nestedEntities) {
            b.addAll(nested.flattenedMappings());
        }

        return b.build();
    }

    /**
     * null and an empty list mean NOT_PRESENT; a one-element list wraps that element, so [5] gives
     * NullableValue.of(5). A longer list throws IllegalStateException, and any other value is
     * wrapped as is. A null therefore makes writeIntermediateToCVS skip the column rather than
     * write null.
     */
    @SuppressWarnings("unchecked")
    private NullableValue readAsNullableValue(Object serializedNullableValue) {
        if (serializedNullableValue == null) {
            return NullableValue.NOT_PRESENT;
        } else if (serializedNullableValue instanceof List) {
            List list = (List) serializedNullableValue;
            if (list.size() == 0) {
                return NullableValue.NOT_PRESENT;
            } else if (list.size() == 1) {
                return NullableValue.of(list.get(0));
            } else {
                throw new IllegalStateException("Deserializing NullableValue from list found more than one element");
            }
        } else {
            return NullableValue.of(serializedNullableValue);
        }
    }

    /**
     * Provides conversions from raw java data objects to their appropriate column mapping values
     */
    @SuppressWarnings("unchecked")
    protected Object writeMappedValue(Object value, ColumnMapping mapping) {
        // A null value stays null whatever the column type, so the final type check below is never
        // reached for it.
        if (value == null) {
            return null;

        } else {
            ColumnType type = mapping.columnType();

            // A value already of the column's Java type is returned at once, before any conversion
            // is tried.
            if (type.dataType().javaType().isInstance(value)) {
                return value;

            } else if (value instanceof UUID && type == JAVA_UUID) {
                return UUIDUtils.uuidToBytes((UUID) value);

            } else if (value instanceof Enum && type == ENUM_STRING) {
                return ((Enum)value).name();

            } else if (value instanceof String && (type == RAW || type == ColumnType.JAVA_UUID || type == ColumnType.UUID_STRING)) {
                // Let Jackson convert the String into bytes
                return kievMapper.convertValue((String) value, byte[].class);

            } else if (value instanceof Integer && (type == LONG || type == KIEV_TXN_ID)) {
                // An Integer is widened to Long, so 7 becomes 7L.
                return ((Integer) value).longValue();

            } else if (value instanceof BigDecimal) {
                // A BigDecimal is narrowed only for DOUBLE or FLOAT columns, so 1.5 becomes 1.5d
                // for DOUBLE. For any other column it stays a BigDecimal and must pass the final
                // check.
                if (type == DOUBLE) {
                    value = ((BigDecimal) value).doubleValue();
                } else if (type == FLOAT) {
                    value = ((BigDecimal) value).floatValue();
                }
            }

            // Long or Integer values are taken as epoch milliseconds; 1000L becomes a Timestamp
            // one second after the epoch.
            if (type == TIMESTAMP || type == DATE) {
                if (value instanceof Long) {
                    value = new Timestamp((Long) value);
                } else if (value instanceof Integer) {
                    value = new Timestamp((long) (Integer) value);
                }
            }

            // Any other Date is rebuilt as a Timestamp with the same millisecond value.
            if (type == DATE && value instanceof Date) {
                value = new Timestamp(((Date) value).getTime());
            }

            DataType<?> dt = type.dataType();
            // Any value still not assignable to the column type is rejected; for example, the
            // String "abc" for a LONG column throws IllegalArgumentException.
            if (!dt.javaType().isAssignableFrom(value.getClass())) {
                throw new IllegalArgumentException("Can't assign " +
                        "value " + value + " of " + value.getClass() + " to column of type " + type);
            }

            return value;
        }
    }

    private List<ColumnMapping> readColumnMappings(List<Field> fields, String prefix) {
        ImmutableList.Builder<ColumnMapping> builder = new ImmutableList.Builder<>();

        // Fields directly mapped to columns
        fields.stream()
                .flatMap(f -> ColumnMapping.forField(f, prefix))
                .filter(FieldMapping::isColumnField)
                .forEach(builder::add);

        // Columns of generic type
        for (Field field : fields) {
            KievGeneric generic = field.getAnnotation(KievGeneric.class);
            if (generic != null) {
                TypeReference ref = lookupTypeReference(generic);
                // Generic fields bound to an entity type are skipped here and handled by
                // readNestedEntityMappings, so each generic field lands in exactly one list.
                if (ref instanceof ColumnTypeReference) {
                    ColumnTypeReference columnRef = (ColumnTypeReference) ref;
                    GenericColumn genericColumn = columnRef.resolve(generic);
                    ColumnMapping columnMapping = ColumnMapping.forGeneric(genericColumn, field, prefix);
                    builder.add(columnMapping);
                }
            }
        }

        return builder.build();
    }

    private Optional<ColumnMapping> readVersion(List<Field> fields) {
        List<ColumnMapping> versions = fields.stream()
                .flatMap(f -> ColumnMapping.forField(f, prefix))
                .filter(FieldMapping::isVersionField)
                .collect(Collectors.toList());

        if (versions.size() > 1) {
            throw new IllegalArgumentException("Cannot define >1 @KievTxTimestamp field in class " + mappedClass);
        } else if (versions.size() == 0) {
            return Optional.empty();
        } else {
            return Optional.of(versions.get(0));
        }
    }

    /**
     * Counts this class's version plus each direct nested entity's includesVersion flag, which
     * already covers its own nesting. For example, a version here plus one in a nested entity
     * gives 2, which throws.
     */
    private boolean checkIncludesVersion() {
        int included = 0;
        if (version.isPresent()) {
            included++;
        }
        for (NestedEntityMapping nem : nestedEntities) {
            if (nem.includesVersion()) { included++; }
        }

        if (included == 0) {
            return false;
        } else if (included == 1) {
            return true;
        } else {
            throw new IllegalArgumentException("Mapping for class " + mappedClass + " contains more " +
                    "than one @KievTxTimestamp annotated field");
        }
    }

    private List<NestedEntityMapping<?>> readNestedEntityMappings(List<Field> fields) {
        ImmutableList.Builder<NestedEntityMapping<?>> builder = new ImmutableList.Builder<>();

        for (Field field : fields) {
            KievNestedEntity nestedAnnotation = field.getAnnotation(KievNestedEntity.class);
            KievGeneric generic = field.getAnnotation(KievGeneric.class);

            // @KievNestedEntity takes precedence when a field also has @KievGeneric. Nested
            // mappings receive this mapping while it is still being constructed.
            if (nestedAnnotation != null) {
                NestedEntityMapping<?> innerEntityMapping = NestedEntityMapping.forField(this, field, nestedAnnotation);
                builder.add(innerEntityMapping);
            } else if (generic != null) {
                TypeReference ref = lookupTypeReference(generic);
                if (ref instanceof EntityTypeReference) {
                    EntityTypeReference entityRef = (EntityTypeReference) ref;
                    GenericEntity genericEntity = entityRef.resolve(generic);
                    NestedEntityMapping<?> nestedEntityMapping = NestedEntityMapping.forGeneric(this, field, genericEntity);
                    builder.add(nestedEntityMapping);
                }
            }
        }

        return builder.build();
    }

    /**
     * Bindings are keyed by this class and the generic's name. An empty name or a missing binding
     * throws IllegalArgumentException, and a binding of any other reference kind throws
     * IllegalStateException.
     */
    private TypeReference lookupTypeReference(KievGeneric generic) {
        Preconditions.checkArgument(generic.name().length() > 0, "@KievGeneric must declare a name");
        TypeId id = new TypeId(mappedClass, generic.name());
        TypeReference ref = genericBindings.get(id);

        if (ref == null) {
            throw new IllegalArgumentException("Missing TypeReference for TypeId " + id);
        }

        Preconditions.checkState(
                ref instanceof ColumnTypeReference || ref instanceof EntityTypeReference,
                "Unknown TypeReference type %s", ref.getClass()
        );

        return ref;
    }

    Optional<ColumnMapping> version() {
        return version;
    }

    boolean includesVersion() {
        return includesVersion;
    }

    @Override
    public List<ColumnMapping> columns() {
        return columns;
    }

    public Class<T> mappedClass() {
        return mappedClass;
    }

    String prefix() {
        return prefix;
    }

    List<NestedEntityMapping<?>> nestedEntities() {
        return nestedEntities;
    }
}
