package com.oracle.pic.telemetry.overlay.clients;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Reads any JSON value and keeps it as its JSON text.
 */
public class MetaDataDeserializer extends JsonDeserializer<String> {

    @Override
    public String deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException {
        // A plain string value comes back with its quotes, e.g. "abc" becomes "\"abc\"", and an
        // object keeps its braces.
        return p.readValueAsTree().toString();
    }
}
