/*
 * Teaches Jackson to read and write Kiev entities from their Kiev annotations instead of Jackson's
 * own. Fields are kept only when they carry a column-like or nested-entity annotation. When
 * serializing they are named from the annotation, and when deserializing from the Java field. Each
 * gets a per-column serializer and deserializer from ColumnTypeMappers or a cached JSON-string
 * mapper. Deserialization goes through a builder named on @KievEntity: findPOJOBuilder must run
 * for the entity first, because it records the builder in a static map that findPOJOBuilderConfig,
 * hasIgnoreMarker, readPropertyName and findDeserializer later look up by builder class.
 * @KievGeneric fields resolve through the genericBindings map given at construction.
 */
package com.oracle.pic.kiev.mapping.impl;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.AnnotatedConstructor;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.introspect.NopAnnotationIntrospector;
import com.fasterxml.jackson.databind.util.ClassUtil;
import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.mapping.NullableValue;
import com.oracle.pic.kiev.mapping.annotations.AutoIncrementColumn;
import com.oracle.pic.kiev.mapping.annotations.Column;
import com.oracle.pic.kiev.mapping.annotations.ColumnType;
import com.oracle.pic.kiev.mapping.annotations.IncrementOnWrite;
import com.oracle.pic.kiev.mapping.annotations.KievEntity;
import com.oracle.pic.kiev.mapping.annotations.KievGeneric;
import com.oracle.pic.kiev.mapping.annotations.KievNestedEntity;
import com.oracle.pic.kiev.mapping.annotations.KievTxTimestamp;
import com.oracle.pic.kiev.mapping.annotations.SequenceColumn;
import com.oracle.pic.kiev.mapping.type.ColumnTypeReference;
import com.oracle.pic.kiev.mapping.type.EntityTypeReference;
import com.oracle.pic.kiev.mapping.type.GenericColumn;
import com.oracle.pic.kiev.mapping.type.TypeId;
import com.oracle.pic.kiev.mapping.type.TypeReference;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class KievAnnotationIntrospector extends NopAnnotationIntrospector {

    /**
     * Static, so the serializer and deserializer instances share it; keyed by builder class and
     * filled only by findPOJOBuilder, so lookups for a builder whose entity has not been
     * introspected yet find nothing.
     */
    private static final Map<Class<?>, KievPOJOBuilderValue> entityBuilders = Collections.synchronizedMap(new HashMap<>());
    /**
     * True for the serializer factory, which uses annotation names; false makes nearly every
     * property take its Java field name.
     */
    private final boolean forSerializationOnly;
    private final Map<TypeId, TypeReference> genericBindings;
    /**
     * Null until setJsonObjectMapper runs; getMapper hands it to each new JsonStringMapper, so it
     * must be set before the first JSON_STRING or JSON_CLOB column is introspected.
     */
    private ObjectMapper jsonObjectMapper;

    public static KievAnnotationIntrospector serializer(Map<TypeId, TypeReference> genericBindings) {
        return new KievAnnotationIntrospector(true, genericBindings);
    }

    public static KievAnnotationIntrospector deserializer(Map<TypeId, TypeReference> genericBindings) {
        return new KievAnnotationIntrospector(false, genericBindings);
    }

    /**
     * One JsonStringMapper per serialization type, reused by every field of that type.
     */
    private final Map<java.lang.reflect.Type, JsonStringMapper<?>> jsonStringMappers = new ConcurrentHashMap<>();

    private KievAnnotationIntrospector(boolean forSerializationOnly, Map<TypeId, TypeReference> genericBindings) {
        this.forSerializationOnly = forSerializationOnly;
        this.genericBindings = genericBindings;
    }

    void setJsonObjectMapper(ObjectMapper jsonObjectMapper) {
        this.jsonObjectMapper = jsonObjectMapper;
    }

    // Jackson deserializes using builder classes so we have to trick it by adding builder annotation on the fly
    @Override
    public Class<?> findPOJOBuilder(AnnotatedClass ac) {
        // Without @KievEntity, or with builderClass left as a placeholder type that
        // ClassUtil.isBogusClass recognises, this returns null and Jackson keeps its default
        // creator.
        KievEntity kievEntity = _findAnnotation(ac, KievEntity.class);
        if (kievEntity != null && !ClassUtil.isBogusClass(kievEntity.builderClass())) {
            // The build method name and setter prefix come from @KievEntity rather than from an
            // annotation on the builder class.
            JsonPOJOBuilder builder = new JsonPOJOBuilder() {
                @Override
                public String buildMethodName() {
                    return kievEntity.builderMethodName();
                }

                @Override
                public String withPrefix() {
                    return kievEntity.builderPrefix();
                }

                @Override
                public Class<JsonPOJOBuilder> annotationType() {
                    return JsonPOJOBuilder.class;
                }
            };
            KievPOJOBuilderValue builderConfig = new KievPOJOBuilderValue(ac.getAnnotated(), builder);
            Class<?> builderClass = kievEntity.builderClass();
            // Registering here lets later calls keyed by the builder class recognise it; a second
            // call for the same builder replaces the entry.
            entityBuilders.put(builderClass, builderConfig);

            // Collects the entity fields that hasIgnoreMarker keeps, i.e. those Jackson will map.
            Set<Field> kievFields = new HashSet<>();
            for (AnnotatedField field : ac.fields()) {
                if (!hasIgnoreMarker(field)) {
                    kievFields.add(field.getAnnotated());
                }
            }

            Set<Field> builtFields = new HashSet<>();
            // getMethods lists public methods, inherited ones included; methods that are not
            // prefix setters yield null, which never matches a field.
            for (Method method : builderClass.getMethods()) {
                Field built = findBuiltField(method, builderClass);
                builtFields.add(built);
            }

            // Fails fast with IllegalArgumentException when a mapped field has no setter; with
            // prefix 'with', field count is satisfied by withCount or withcount.
            for (Field kievField : kievFields) {
                Preconditions.checkArgument(builtFields.contains(kievField),
                        "Builder class %s for entity class %s is missing setter with builderPrefix '%s' for field '%s'",
                        builderClass.getName(), ac.getName(), builder.withPrefix(), kievField.getName());
            }

            return builderClass;
        }
        return null;
    }

    /**
     * We just copy config of the built class
     */
    @Override
    public JsonPOJOBuilder.Value findPOJOBuilderConfig(AnnotatedClass ac) {
        // Called with the builder class findPOJOBuilder returned, so it yields that entity's
        // prefix and build-method config, or null if no entity registered this builder.
        JsonPOJOBuilder.Value v = entityBuilders.get(ac.getAnnotated());
        return v;
    }

    @Override
    public Object findSerializer(Annotated m) {
        // Only fields with a direct or generic-bound column get a custom serializer, chosen by
        // column type.
        if (m instanceof AnnotatedField) {
            AnnotatedField annotatedField = (AnnotatedField) m;
            Field field = annotatedField.getAnnotated();

            Column column = findColumnAnnotation(field);
            if (column != null) {
                ColumnTypeMapper<?> mapper = getMapper(field, column);
                return mapper.serializer();
            }
        }
        return super.findSerializer(m);
    }

    @Override
    public Object findDeserializer(Annotated m) {
        if (m instanceof AnnotatedField) {
            AnnotatedField field = (AnnotatedField) m;
            return findFieldDeserializer(field.getAnnotated());
        } else if (m instanceof AnnotatedMethod)   {
            // Builder setters are traced back to their entity field, so a setter gets the
            // deserializer that field's column calls for.
            Method method = ((AnnotatedMethod) m).getAnnotated();
            Class<?> declaringClass = method.getDeclaringClass();
            Field field = findBuiltField(method, declaringClass);
            if (field != null) {
                return findFieldDeserializer(field);
            }
        }
        return super.findDeserializer(m);
    }

    /**
     * Null means Jackson's default, used when the field has no column.
     */
    private Object findFieldDeserializer(Field field) {
        Column column = findColumnAnnotation(field);
        if (column != null) {
            ColumnTypeMapper<?> mapper = getMapper(field, column);
            return mapper.deserializer();
        }

        return null;
    }

    private <T> ColumnTypeMapper getMapper(Field field, Column column) {
        java.lang.reflect.Type serializationType;
        if (column instanceof GenericColumn) {
            GenericColumn genericColumn = (GenericColumn) column;
            serializationType = genericColumn.concreteType();
        } else {
            serializationType = field.getGenericType();
        }
        if (column.type() == ColumnType.JSON_STRING || column.type() == ColumnType.JSON_CLOB) {
            // Cached per type, so the ObjectMapper captured on first use stays with that mapper
            // even if setJsonObjectMapper is called again.
            return jsonStringMappers.computeIfAbsent(serializationType,
                    c -> new JsonStringMapper<>(serializationType, jsonObjectMapper));
        }

        // The field type here is only the wrapper, so mapping uses the column type's own Java type
        // and JsonNullableValueMapper wraps that delegate.
        if (field.getType().equals(NullableValue.class)) {
            Class<T> columnRawType = (Class<T>) column.type().dataType().javaType();
            ColumnTypeMapper<T> delegateMapper = ColumnTypeMappers.forType(column.type(), columnRawType);
            return new JsonNullableValueMapper(delegateMapper, columnRawType);
        }

        return ColumnTypeMappers.forType(column.type(), serializationType);
    }

    /**
     * Returns the entity field a builder setter writes. A setter starts with the prefix, takes one
     * argument and returns the builder type. The result is null for an unregistered class or a
     * non-setter. With prefix 'with', withUserId tries field UserId, then userId, in the built
     * class and its superclasses.
     */
    private Field findBuiltField(Method method, Class<?> builderClass) {
        KievPOJOBuilderValue builder = entityBuilders.get(builderClass);
        if (builder == null) {
            return null;
        }
        String methodName = method.getName();
        String prefix = builder.withPrefix;
        Class<?> builtClass = builder.builtClass;
        if (methodName.startsWith(prefix) && method.getParameterCount() == 1 &&
                method.getReturnType().equals(builderClass)) {
            String fieldName = methodName.substring(prefix.length());
            Field field = getDeclaredFieldOrSuperclassField(builtClass, fieldName);
            if (field != null) {
                return field;
            }

            String downcased = fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1);
            field = getDeclaredFieldOrSuperclassField(builtClass, downcased);
            return field;
        }
        return null;
    }

    /**
     * Walks from builtClass up the superclass chain and returns the first declared field of that
     * name, whatever its visibility; null once the chain ends without a match.
     */
    protected Field getDeclaredFieldOrSuperclassField(Class<?> builtClass, String fieldName) {
        Class<?> currentClass = builtClass;
        Field field = null;

         while (currentClass != null && field == null) {
             try {
                 field = currentClass.getDeclaredField(fieldName);
             } catch (NoSuchFieldException e) {
                 field = null;
                 currentClass = currentClass.getSuperclass();
             }
         }
         return field;

    }

    @Override
    public JavaType refineDeserializationType(MapperConfig<?> cfg, Annotated m, JavaType baseType) {
        if (m instanceof AnnotatedField) {
            AnnotatedField field = (AnnotatedField) m;
            TypeReference ref = findGenericTypeReference(field.getAnnotated());
            if (ref != null) {
                return cfg.constructType(ref.concreteType());
            }
        }
        return baseType;
    }

    @Override
    public PropertyName findNameForDeserialization(Annotated a) {
        return readPropertyName(a);
    }

    /**
     * Both directions share readPropertyName; forSerializationOnly makes the difference.
     */
    @Override
    public PropertyName findNameForSerialization(Annotated a) {
        return readPropertyName(a);
    }

    /**
     * Keeps only these members: fields with a direct or generic-bound column or nested entity, or
     * an auto-increment, increment-on-write, sequence or transaction-timestamp annotation. It also
     * keeps no-argument constructors and prefix-named methods of a registered builder. Every other
     * method, including entity getters, and any other member kind is ignored.
     */
    @Override
    public boolean hasIgnoreMarker(AnnotatedMember m) {
        if (m instanceof AnnotatedField) {
            AnnotatedField field = (AnnotatedField) m;
            return findColumnAnnotation(field.getAnnotated()) == null &&
		            findNestedAnnotation(field.getAnnotated()) == null &&
                    !(field.getAnnotation(AutoIncrementColumn.class) != null)  &&
		            !(field.getAnnotation(IncrementOnWrite.class) != null) &&
		            !(field.getAnnotation(SequenceColumn.class) != null) &&
                     (field.getAnnotation(KievTxTimestamp.class) == null);
        } else if (m instanceof AnnotatedConstructor) {
            AnnotatedConstructor ctor = (AnnotatedConstructor) m;
            // Only the no-argument constructor is used
            return ctor.getAnnotated().getParameterCount() != 0;
        } else if (m instanceof AnnotatedMethod)   {
            Method method = ((AnnotatedMethod) m).getAnnotated();
            Class<?> declaringClass = method.getDeclaringClass();
            // Until findPOJOBuilder registers the builder, its setters fall through and are
            // ignored as well.
            if (entityBuilders.containsKey(declaringClass)) {
                KievPOJOBuilderValue builderConfig = entityBuilders.get(declaringClass);
                return !method.getName().startsWith(builderConfig.withPrefix);
            }
        }
        return true;
    }

    /**
     * Builder methods get USE_DEFAULT so Jackson derives their names through the builder prefix.
     * Field annotations are then checked in a fixed order, first match winning: column,
     * auto-increment, increment-on-write, sequence, nested entity, transaction timestamp. Other
     * members get null, leaving naming to Jackson.
     */
    private PropertyName readPropertyName(Annotated a) {
        if (a instanceof AnnotatedMethod)   {
            Method m = (Method) a.getAnnotated();
            if (entityBuilders.containsKey(m.getDeclaringClass())) {
                return PropertyName.USE_DEFAULT;
            }
        }
        if (a instanceof AnnotatedField) {
            AnnotatedField field = (AnnotatedField) a;
            Column column = findColumnAnnotation(field.getAnnotated());
            if (column != null) {
                String name = column.name();
                // Field displayName with @Column(name="DISPLAY_NAME") serializes as DISPLAY_NAME
                // but deserializes as displayName; a KIEV_TXN_ID column always serializes as
                // KievTxnID.
                if (forSerializationOnly && column.type() == ColumnType.KIEV_TXN_ID) {
                    name = "KievTxnID";
                } else if (!forSerializationOnly || column.name().isEmpty()) {
                    name = field.getName();
                }
                return new PropertyName(name);
            }

            AutoIncrementColumn autoIncrement = field.getAnnotation(AutoIncrementColumn.class);
            if (autoIncrement != null) {
                String name = autoIncrement.name();
                // isEmpty here keeps a whitespace-only name when serializing, whereas the isBlank
                // checks below fall back to the field name.
                if (!forSerializationOnly || autoIncrement.name().isEmpty()) {
                    name = field.getName();
                }
                return new PropertyName(name);
            }

            IncrementOnWrite incrementOnWrite = field.getAnnotation(IncrementOnWrite.class);
            if (incrementOnWrite != null) {
                String name = incrementOnWrite.name();
                if (!forSerializationOnly || StringUtils.isBlank(name)) {
                    name = field.getName();
                }
                return new PropertyName(name);
            }

	        SequenceColumn sequenceColumn = field.getAnnotation(SequenceColumn.class);
	        if (sequenceColumn != null) {
		        String name = sequenceColumn.name();
		        if (!forSerializationOnly || StringUtils.isBlank(name)) {
			        name = field.getName();
		        }
		        return new PropertyName(name);
	        }

            KievNestedEntity nested = findNestedAnnotation(field.getAnnotated());
            // Nested entities use the field name in both directions.
            if (nested != null) {
                String name = field.getName();
                return new PropertyName(name);
            }
            KievTxTimestamp kievVersion = field.getAnnotation(KievTxTimestamp.class);
            if (kievVersion != null) {
                // Serialized under the same KievTxnID name as a KIEV_TXN_ID column.
                if (forSerializationOnly) {
                    return new PropertyName("KievTxnID");
                }

                String name = field.getName();
                return new PropertyName(name);
            }
        }
        return null;
    }

    private Column findColumnAnnotation(Field field) {
        Column c = field.getAnnotation(Column.class);
        if (c != null) {
            return c;
        }
        TypeReference genericTypeRef = findGenericTypeReference(field);
        if (genericTypeRef != null && genericTypeRef instanceof ColumnTypeReference) {
            ColumnTypeReference columnRef = (ColumnTypeReference) genericTypeRef;
            return columnRef.getResolved();
        }
        return null;
    }

    private KievNestedEntity findNestedAnnotation(Field field) {
        KievNestedEntity kne = field.getAnnotation(KievNestedEntity.class);
        if (kne != null) {
            return kne;
        }
        TypeReference genericTypeRef = findGenericTypeReference(field);
        if (genericTypeRef != null && genericTypeRef instanceof EntityTypeReference) {
            EntityTypeReference entityRef = (EntityTypeReference) genericTypeRef;
            return entityRef.getResolved();
        }
        return null;
    }

    /**
     * Jackson's builder config plus the entity class the builder produces, which findBuiltField
     * searches for setter targets.
     */
    private class KievPOJOBuilderValue extends JsonPOJOBuilder.Value {
        // built class
        public final Class<?> builtClass;

        private KievPOJOBuilderValue(
                Class<?> builtClass,
                JsonPOJOBuilder builder
        ) {
            super(builder);
            this.builtClass = builtClass;
        }
    }

    /**
     * The key is the field's declaring class plus the annotation name, so an inherited field looks
     * up its superclass's binding. Non-generic fields return null; a generic field with no binding
     * throws IllegalStateException.
     */
    private TypeReference findGenericTypeReference(Field field) {
        KievGeneric generic = field.getAnnotation(KievGeneric.class);
        if (generic != null) {
            Class<?> clazz = field.getDeclaringClass();
            TypeId id = new TypeId(clazz, generic.name());
            TypeReference ref = genericBindings.get(id);
            if (ref == null) {
                throw new IllegalStateException("Missing TypeReference for @KievGeneric with id " + id);
            }
            return ref;
        }

        return null;
    }
}
