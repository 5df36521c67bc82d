/*
 * Stores a value of any Jackson-mappable type as a column holding that value's JSON text. The
 * constructor resolves the full generic Type with the supplied ObjectMapper, or with a shared
 * default mapper when none is given. The intermediate form puts the JSON text directly under the
 * column name. The Jackson serializer writes that text as a JSON string value, so it is encoded
 * twice, and the deserializer reads the string and parses it back with the same mapper and
 * JavaType. For example, a list [1,2] becomes "[1,2]" in the map and "\"[1,2]\"" in a JSON stream.
 */
package com.oracle.pic.kiev.mapping.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class JsonStringMapper<T> implements ColumnTypeMapper<T> {

    /**
     * Default mapper with no custom configuration, shared across every instance created without a
     * provided mapper.
     */
    static final ObjectMapper VANILLA_JSON_MAPPER = new ObjectMapper();

    private final ObjectMapper jsonMapper;
    private final JavaType javaType;
    private final JsonStringSerializer serializer;
    private final JsonStringDeserializer deserializer;

    JsonStringMapper(Type type, ObjectMapper providedJsonObjectMapper) {
        this.jsonMapper = providedJsonObjectMapper != null ? providedJsonObjectMapper : VANILLA_JSON_MAPPER;
        // The full type is kept so that parameterised types such as List<Integer> parse back with
        // their element type; handledType reports only the raw class.
        this.javaType = jsonMapper.getTypeFactory().constructType(type);
        this.serializer = new JsonStringSerializer();
        this.deserializer = new JsonStringDeserializer();
    }

    @Override
    public Map<String, Object> writeIntermediate(String columnName, T value) {
        // A null value is rendered by Jackson as the text "null", so the map entry itself is never
        // null.
        return ImmutableMap.of(columnName, serialize(value));
    }

    @Override
    public JsonSerializer<T> serializer() {
        return serializer;
    }

    @Override
    public JsonDeserializer<T> deserializer() {
        return deserializer;
    }


    /**
     * True only when the mapper can both write and read the class; either one alone is not enough.
     */
    public boolean canHandle(Class<?> type) {
        return jsonMapper.canSerialize(type) && jsonMapper.canDeserialize(jsonMapper.constructType(type));
    }


    public String serialize(Object value) {
        try {
            return jsonMapper.writeValueAsString(value);
        } catch (IOException x) {
            // The checked IOException is turned into an unchecked exception, so writeIntermediate
            // callers need not declare it.
            throw new RuntimeException("Failed to serialize " + value + " to Json");
        }
    }

    class JsonStringSerializer extends StdSerializer<T> {

        private JsonStringSerializer() {
            super((Class<T>) JsonStringMapper.this.javaType.getRawClass());
        }

        @Override
        public Class<T> handledType() {
            return (Class<T>) JsonStringMapper.this.javaType.getRawClass();
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public void serialize(T value, JsonGenerator gen, SerializerProvider serializers) throws JsonProcessingException, IOException {
            // The nested JSON text is escaped as a string literal, for example {"a":1} is written
            // as "{\"a\":1}".
            String json = jsonMapper.writeValueAsString(value);
            gen.writeString(json);
        }
    }

    class JsonStringDeserializer  extends StdDeserializer<T> {

        private JsonStringDeserializer() {
            super(JsonStringMapper.this.javaType.getRawClass());
        }

        @Override
        public Class<T> handledType() {
            return (Class<T>) JsonStringMapper.this.javaType.getRawClass();
        }

        @Override
        public T deserialize(JsonParser parser, DeserializationContext ctx) throws IOException, JsonProcessingException {
            if (parser.hasCurrentToken()) {
                JsonToken currentToken = parser.getCurrentToken();
                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                    String json = parser.getValueAsString();
                    // Parses with the same mapper and full JavaType used for writing, so both
                    // directions agree on the type.
                    T t = jsonMapper.readValue(json, javaType);
                    return t;
                }  else if (currentToken.equals(JsonToken.VALUE_NULL)) {
                    // A JSON null maps to null without consulting the mapper. Any other token,
                    // such as a bare number or an object, reaches the mapping exception.
                    return null;
                }
            }
            throw ctx.mappingException(javaType.getRawClass());
        }

    }

}
