/*
 * Uses the same wire format as UUIDMapper, but for columns whose Java value is the UUID's text
 * form. Writing parses the string with UUID.fromString and emits the Base64 text of its 16 bytes.
 * Reading delegates to UUIDMapper's Deserializer and turns the resulting UUID back into a string.
 * writeIntermediate builds the encoded map directly instead of going through an ObjectMapper.
 */
package com.oracle.pic.kiev.mapping.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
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
 * Mapper for UUID key types and column values held as strings.
 */
class UUIDStringMapper implements ColumnTypeMapper<String> {

    private static final ObjectMapper UUID_STRING_MAPPER = buildUUIDStringObjectMapper();

    private static final UUIDStringMapper INSTANCE = new UUIDStringMapper();

    private UUIDStringMapper() {
    }

    public static UUIDStringMapper instance() {
        return INSTANCE;
    }

    @Override
    public JsonDeserializer<String> deserializer() {
        return Deserializer.INSTANCE;
    }

    @Override
    public JsonSerializer<String> serializer() {
        return Serializer.INSTANCE;
    }

    @Override
    public Map<String, Object> writeIntermediate(String columnName, String value) {
        // The value must be text that UUID.fromString accepts, otherwise an
        // IllegalArgumentException is thrown. A null value also fails here, while Serializer
        // writes null.
        return ImmutableMap.of(columnName,
                UUIDUtils.uuidToBytesString(UUID.fromString(value)));
    }

    private static class Deserializer extends StdDeserializer<String> {

        private static final Deserializer INSTANCE = new Deserializer();

        private Deserializer() {
            super(String.class);
        }

        @Override
        public Class<String> handledType() {
            return String.class;
        }

        @Override
        public String deserialize(JsonParser parser, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // Reusing UUIDMapper's deserializer means both mappers accept the same tokens; a JSON
            // null comes back as a null UUID and is passed through as null.
            UUID uuid = UUIDMapper.instance().deserializer().deserialize(parser, ctxt);
            if (uuid != null) {
                // UUID.toString returns the 36-character lowercase hyphenated form, so text
                // written in uppercase comes back in lowercase.
                return uuid.toString();
            }
            return null;
        }

    }

    static class Serializer extends StdSerializer<String> {

        private static final Serializer INSTANCE = new Serializer();

        private Serializer() {
            super(String.class);
        }

        @Override
        public Class<String> handledType() {
            return String.class;
        }

        @Override
        public void serialize(String value, JsonGenerator gen, SerializerProvider serializers)
                throws JsonProcessingException, IOException {
            if (value == null) {
                gen.writeNull();
            } else {
                // Text that is not a UUID fails here with an IllegalArgumentException, at write
                // time.
                UUID uuid = UUID.fromString(value);
                String bytesString = UUIDUtils.uuidToBytesString(uuid);
                gen.writeString(bytesString);
            }
        }
    }

    /**
     * The serializer is registered for String.class, so this mapper treats every String it
     * converts as UUID text, not only column values.
     */
    private static final ObjectMapper buildUUIDStringObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        SimpleModule module = new SimpleModule("UUIDStringModule");
        module.addSerializer(String.class, Serializer.INSTANCE);
        mapper.registerModule(module);
        return mapper;
    }

}
