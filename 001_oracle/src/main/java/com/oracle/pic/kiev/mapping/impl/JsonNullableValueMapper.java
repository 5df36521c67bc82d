/*
 * Wraps another column mapper so a NullableValue column can tell apart three states: absent,
 * explicitly null, and holding a value. An absent value has no entry in the intermediate map and
 * is written to JSON as an empty array. An explicit null becomes a one-element list or array
 * holding null, and a real value becomes a one-element list or array holding the delegate's
 * encoding. The JSON serializer and deserializer are built once in the constructor from the
 * delegate's own. Where the delegate supplies none, they fall back to Jackson's lookup by the
 * value's runtime class or by wrappedType.
 */
package com.oracle.pic.kiev.mapping.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.common.collect.ImmutableMap;
import com.oracle.pic.kiev.mapping.NullableValue;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class JsonNullableValueMapper<T> implements ColumnTypeMapper<NullableValue<T>> {


    private final ColumnTypeMapper<T> delegateMapper;
    private final JsonSerializer serializer;
    private final JsonDeserializer deserializer;

    /**
     * The delegate's serializer and deserializer are fetched here once and kept, so later changes
     * to the delegate are not seen by this mapper.
     */
    JsonNullableValueMapper(ColumnTypeMapper<T> delegateMapper,
                            Class<T> wrappedType) {
        this.delegateMapper = delegateMapper;
        this.serializer = new JsonNullableValueSerializer(delegateMapper.serializer());
        this.deserializer = new JsonNullableValueDeserializer(delegateMapper.deserializer(), wrappedType);
    }

    @Override
    public Map<String, Object> writeIntermediate(String columnName, NullableValue<T> value) {

        // Absent yields an empty map, so the column is left out entirely rather than written as
        // null.
        if (value == null || !value.isPresent()) {
            return ImmutableMap.of();
        }

        if (value.value() == null) {
            // ImmutableMap rejects null values, so the explicit null is carried inside a singleton
            // list. Collections.singletonList does allow a null element.
            return ImmutableMap.of(columnName, Collections.singletonList(null));
        }

        // The delegate writes its own map keyed by the same column name, and only that entry is
        // kept and wrapped. For example, a true value through JsonBooleanMapper gives {col:
        // ["Y"]}.
        Map<String, Object> valueAsMap = delegateMapper.writeIntermediate(columnName, value.value());
        return ImmutableMap.of(columnName, Collections.singletonList(valueAsMap.get(columnName)));
    }

    @Override
    public JsonDeserializer<NullableValue<T>> deserializer() {
        return deserializer;
    }

    @Override
    public JsonSerializer<NullableValue<T>> serializer() {
        return serializer;
    }

    class JsonNullableValueDeserializer extends StdDeserializer<NullableValue<T>> {

        private final JsonDeserializer<T> delegate;
        private final Class<T> wrappedType;

        private JsonNullableValueDeserializer(JsonDeserializer<T> delegate,
                                              Class<T> wrappedType) {
            super(NullableValue.class);
            this.delegate = delegate;
            this.wrappedType = wrappedType;
        }

        @Override
        public Class<NullableValue> handledType() {
            return NullableValue.class;
        }

        @Override
        public NullableValue<T> deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException, JsonProcessingException {

            if (parser.hasCurrentToken()) {
                JsonToken currentToken = parser.getCurrentToken();
                // A bare JSON null, with no array, is treated as absent, the same as [].
                if(currentToken.equals(JsonToken.VALUE_NULL)) {
                    parser.clearCurrentToken();
                    return NullableValue.NOT_PRESENT;
                }

                // The opening bracket is optional. If the current token is not START_ARRAY, it is
                // taken as the element itself, but a closing END_ARRAY is still required after it.
                if (currentToken.equals(JsonToken.START_ARRAY)) {
                    currentToken = parser.nextToken();
                }
                if (currentToken.equals(JsonToken.END_ARRAY)) {
                    // implicitly encoded missing value, "field": [ ]
                    parser.clearCurrentToken();
                    return NullableValue.NOT_PRESENT;
                }
                NullableValue<T> nv;
                // [null] gives the explicit NULL state, which is distinct from NOT_PRESENT.
                if (currentToken.equals(JsonToken.VALUE_NULL)) {
                    nv = NullableValue.NULL;
                } else {
                    // else we know we come here in such a state -- [ VALUE ... ] i.e. explicit value present in JSON
                    T unwrapped;
                    // The delegate or ctxt.readValue consumes the element's tokens, leaving the
                    // parser on the element's last token so that nextToken below lands on the
                    // closing bracket.
                    if (delegate != null) {
                        unwrapped = delegate.deserialize(parser, ctxt);
                    } else {
                        unwrapped = ctxt.readValue(parser, wrappedType);
                    }
                    nv = NullableValue.of(unwrapped);
                }
                // expect END_ARRAY
                currentToken = parser.nextToken();
                if(currentToken.equals(JsonToken.END_ARRAY)) {
                    parser.clearCurrentToken();
                    return nv;
                }
            }
            throw ctxt.mappingException(NullableValue.class);
        }
    }


    class JsonNullableValueSerializer extends StdSerializer<NullableValue> {

        private final JsonSerializer<T> delegate;

        private JsonNullableValueSerializer(JsonSerializer<T> delegate) {
            super(NullableValue.class);
            this.delegate = delegate;
        }

        @Override
        public Class<NullableValue> handledType() {
            return NullableValue.class;
        }

        @Override
        public void serialize(NullableValue nullableValue, JsonGenerator gen, SerializerProvider serializers) throws JsonProcessingException, IOException {


            // The array is always written, so an absent value serialises as [] and round-trips
            // through the END_ARRAY branch of the deserializer.
            gen.writeStartArray();
            if (nullableValue.isPresent()) {
                Object value = nullableValue.value();
                if (value == null) {
                    gen.writeNull();
                } else {
                    JsonSerializer<Object> ser;
                    if (delegate != null) {
                        ser = (JsonSerializer<Object>) delegate;
                    } else {
                        // With no delegate, the serializer is resolved from the value's runtime
                        // class, not from the declared type.
                        ser = serializers.findValueSerializer(value.getClass());
                    }
                    ser.serialize(value, gen, serializers);
                }
            }
            gen.writeEndArray();
        }
    }


}
