/*
 * Parses a get response of the form {"values":[element, ...]} into a list of ColumnValueSet. It
 * checks each structural token in order and passes each element to JsonParsingUtils.parseCvs. An
 * empty array gives an empty list. A different first field, or any further field after the array,
 * fails a check.
 */
package com.oracle.pic.kiev.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.oracle.pic.kiev.ColumnValueSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class GetResultParser {
    private static String VALUES_FIELD = "values";

    public static List<ColumnValueSet> fromJson(JsonParser json) throws IOException {
        // Json object
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.START_OBJECT);
        // 'Values' field name
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.FIELD_NAME);
        JsonParsingUtils.currentFieldNameOrThrow(json, VALUES_FIELD);
        // Array [
        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.START_ARRAY);

        List<ColumnValueSet> res = new ArrayList<>();
        // Read elements until the closing array ]
        while (json.nextToken() != JsonToken.END_ARRAY) {
            JsonParsingUtils.currentTokenOrThrow(json, JsonToken.START_OBJECT);
            res.add(JsonParsingUtils.parseCvs(json));
            // Close the element object }
            JsonParsingUtils.nextTokenOrThrow(json, JsonToken.END_OBJECT);
        }

        JsonParsingUtils.nextTokenOrThrow(json, JsonToken.END_OBJECT);
        return res;
    }
}
