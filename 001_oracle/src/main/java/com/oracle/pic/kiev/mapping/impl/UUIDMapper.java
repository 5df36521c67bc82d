/*
 * Converts java.util.UUID column values to and from the 16-byte binary form built by UUIDUtils.
 * Serializer writes a UUID as the Base64 text of those bytes. Deserializer accepts either raw
 * embedded bytes or that Base64 text. writeIntermediate passes a one-entry map through a private
 * ObjectMapper that has Serializer registered, so the resulting map holds the encoded string
 * rather than the UUID. The mapper and both nested codecs are stateless singletons reached through
 * their INSTANCE fields.
 */
package com.oracle.pic.kiev.mapping.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Mapper for UUID key types and column values.
 */
class UUIDMapper implements ColumnTypeMapper<UUID> {

    /**
     * Built once when the class loads; its module sends every UUID it converts through Serializer.
     */
    private static final ObjectMapper UUID_MAPPER = buildUUIDObjectMapper();

    private static final UUIDMapper INSTANCE = new UUIDMapper();

    private UUIDMapper() {
    }

    public static UUIDMapper instance() {
        return INSTANCE;
    }

    @Override
    public JsonDeserializer<UUID> deserializer() {
        return Deserializer.INSTANCE;
    }

    @Override
    public JsonSerializer<UUID> serializer() {
        return Serializer.INSTANCE;
    }

    @Override
    public Map<String, Object> writeIntermediate(String columnName, UUID value) {
        // The round trip through UUID_MAPPER turns the UUID into text: column "id" with any UUID
        // yields {"id": 24-character Base64 text}, because 16 bytes encode to 24 Base64 characters
        // including padding.
        return UUID_MAPPER.convertValue(ImmutableMap.of(columnName, value), Map.class);
    }

    private static class Deserializer extends StdDeserializer<UUID> {

        private static final Deserializer INSTANCE = new Deserializer();

        private Deserializer() {
            super(UUID.class);
        }

        @Override
        public Class<UUID> handledType() {
            return UUID.class;
        }

        @Override
        public UUID deserialize(JsonParser parser, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // When no current token exists there is nothing to read, so the mapping fails instead
            // of returning null.
            if (parser.hasCurrentToken()) {
                JsonToken currentToken = parser.getCurrentToken();
                // Formats that carry binary data deliver the bytes as an embedded object; the cast
                // needs a byte array, and uuidFromBytes needs at least 16 bytes.
                if (currentToken.equals(JsonToken.VALUE_EMBEDDED_OBJECT)) {
                    byte[] bytes = (byte[]) parser.getEmbeddedObject();
                    return UUIDUtils.uuidFromBytes(bytes);
                } else if (currentToken.equals(JsonToken.VALUE_STRING)) {
                    String bytesString = parser.getValueAsString();
                    return UUIDUtils.uuidFromBytesString(bytesString);
                } else if (currentToken.equals(JsonToken.VALUE_NULL)) {
                    return null;
                }
                // Any other token, such as a number or the start of an object, is rejected.
                throw ctxt.mappingException(UUID.class, currentToken);
            }
            throw ctxt.mappingException(UUID.class);
        }

    }

    static class Serializer extends StdSerializer<UUID> {

        private static final Serializer INSTANCE = new Serializer();

        private Serializer() {
            super(UUID.class);
        }

        @Override
        public Class<UUID> handledType() {
            return UUID.class;
        }

        @Override
        public void serialize(UUID value, JsonGenerator gen, SerializerProvider serializers)
                throws JsonProcessingException, IOException {
            // Null is written as a JSON null, and Deserializer maps that back to null.
            if (value == null) {
                gen.writeNull();
            } else {
                String bytesString = UUIDUtils.uuidToBytesString(value);
                gen.writeString(bytesString);
            }
        }
    }

    private static final ObjectMapper buildUUIDObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        SimpleModule module = new SimpleModule("UUIDModule");
        module.addSerializer(UUID.class, Serializer.INSTANCE);
        mapper.registerModule(module);
        return mapper;
    }

}
