/*
 * Stores a Boolean column as the string "Y" or "N", both in the intermediate map form and in JSON
 * through Jackson. writeIntermediate and the serializer pick the letter from the shared YES and NO
 * constants, and the deserializer maps those same letters back, so the two directions stay
 * symmetric. The mapper and its serializer and deserializer are each single shared instances with
 * private constructors.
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

import java.io.IOException;
import java.util.Map;

public class JsonBooleanMapper implements ColumnTypeMapper<Boolean> {

    protected static final String YES = "Y";
    protected static final String NO = "N";

    private static final JsonBooleanMapper INSTANCE = new JsonBooleanMapper();

    private JsonBooleanMapper() {

    }

    public static JsonBooleanMapper instance() {
        return INSTANCE;
    }

    @Override
    public JsonSerializer<Boolean> serializer() {
        return JsonBooleanSerializer.INSTANCE;
    }

    @Override
    public JsonDeserializer<Boolean> deserializer() {
        return JsonBooleanDeserializer.INSTANCE;
    }

    @Override
    public Map<String, Object> writeIntermediate(String columnName, Boolean value) {
        // Produces a one-entry map, for example true gives {columnName: "Y"} and false gives
        // {columnName: "N"}.
        return ImmutableMap.of(columnName,value ? YES : NO);
    }


    static class JsonBooleanDeserializer extends StdDeserializer<Boolean> {

        static final JsonBooleanDeserializer INSTANCE = new JsonBooleanDeserializer();

        private JsonBooleanDeserializer() {
            super(Boolean.class);
        }

        @Override
        public Class<Boolean> handledType() {
            return Boolean.class;
        }

        @Override
        public Boolean deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException, JsonProcessingException {

            // Only the exact strings "Y" and "N" or a JSON null are accepted; the comparison is
            // case-sensitive, so "y" fails. A JSON true, a number, or a missing current token all
            // fall through to the mapping exception.
            if (parser.hasCurrentToken()) {
                JsonToken currentToken = parser.getCurrentToken();
                if (currentToken.equals(JsonToken.VALUE_STRING)) {
                    String text = parser.getValueAsString();
                    if (YES.equals(text)) {
                        return true;
                    }
                    if (NO.equals(text)) {
                        return false;
                    }
                } else if (currentToken.equals(JsonToken.VALUE_NULL)) {

                    return null;
                }
            }
            // Reached for any unmatched string as well as any other token type.
            throw ctxt.mappingException(Boolean.class);
        }
    }


    static class JsonBooleanSerializer extends StdSerializer<Boolean> {

        private static final JsonBooleanSerializer INSTANCE = new JsonBooleanSerializer();

        private JsonBooleanSerializer() {
            super(Boolean.class);
        }

        @Override
        public Class<Boolean> handledType() {
            return Boolean.class;
        }

        @Override
        public void serialize(Boolean value, JsonGenerator gen, SerializerProvider serializers) throws JsonProcessingException, IOException {

            // A null Boolean is written as JSON null, which deserialize reads back as null, so
            // null round-trips.
            if (value == null) {
                gen.writeNull();
            } else {
                String string = value ? YES : NO;
                gen.writeString(string);
            }

        }
    }

}
