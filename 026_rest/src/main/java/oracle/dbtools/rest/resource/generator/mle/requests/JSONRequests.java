/*
 * Serializes request parameters into JSON object text for MLE handlers, either from the servlet
 * parameter map or from the URI parameters matched by the handler's route pattern. Both public
 * methods return "{}" when there is nothing to write. The URI path converts its MultiMap into a
 * map of String arrays, dropping body_text and content_type, then shares the array-map serializer.
 * That serializer skips empty entries, writes single values as string properties and writes
 * several values as arrays.
 */
package oracle.dbtools.rest.resource.generator.mle.requests;

import jakarta.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.routes.LiteralPatternImpl;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.requests.RequestBodyParsing;
import oracle.dbtools.rest.requests.RequestParameters;
import oracle.dbtools.rest.requests.RequestParametersParser;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Extract request parameters into JSON
 *
 */
@Provides(JSONRequests.class)
public class JSONRequests {

    private final JSONStreams json;
    private final RequestParameters requests;

    @Inject
    public JSONRequests(JSONStreams jsonStreams, RequestParameters requests) {
        this.json = jsonStreams;
        this.requests = requests;
    }

    /**
     * Uses the servlet parameter map, so ?a=1&a=2&b=x gives an object where a is the array
     * ["1","2"] and b is the string "x".
     */
    public String getSerializedJSONParameters(HttpServletRequest request) throws IOException {

        String result = DEFAULT_JSON_OBJECT;
        Map<String,String[]> requestParameters = request.getParameterMap();
        // A null or empty map returns "{}" at once, without creating a JSON writer.
        if (requestParameters == null || requestParameters.isEmpty()) {
            return DEFAULT_JSON_OBJECT;
        }
        String jsonCandidate = processParameters(requestParameters);
        return serializeJSON(jsonCandidate);
    }

    /**
     * Returns the serialized URI parameters into JSON.
     *
     * @param request the HTTP request
     * @param metadata the handler metadata providing the route pattern
     * @return string of serialised JSON
     */
    public String getSerializedURIParameters(HttpServletRequest request, ResourceGeneratorMetadata metadata) throws IOException {

        String result = DEFAULT_JSON_OBJECT;
        RoutePattern pattern = metadata.pattern();
        // A literal pattern has no placeholders to match, so the result is always the empty
        // object.
        boolean isLiteralPatternImpl = pattern instanceof LiteralPatternImpl;
        if (isLiteralPatternImpl) {
            return serializeJSON(DEFAULT_JSON_OBJECT);
        }

        // A parser is built per call, bound to this handler's pattern and reading any body as
        // text.
        RequestParametersParser.Builder parser = requests.requestParser();
        parser.requestBodyParsing(RequestBodyParsing.TEXT);
        parser.pattern(metadata.pattern());
        RequestParametersParser requestParser = parser.build();

        // Entries named body_text or content_type are dropped later, in
        // processParameters(MultiMap).
        MultiMap<String, String> uriParameters = (MultiMap<String, String>) requestParser.parameters(request);

        if (uriParameters == null || uriParameters.isEmpty()) {
            return DEFAULT_JSON_OBJECT;
        }
        String jsonCandidate = processParameters(uriParameters);
        return serializeJSON(jsonCandidate);
    }

    /** utility method to serialise HTTP parameters into JSON
     *
     * @param multiValueParameters
     * @return string of serialised JSON
     */
    private String processParameters(Map<String,String[]> multiValueParameters) throws IOException {
        // The writer fills an in-memory buffer; the flush before reading it makes sure all written
        // output reaches the buffer.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        JSONWriter json = this.json.jsonWriter(bos);
        json.startObject();

        for (String parameterName : multiValueParameters.keySet()) {
            String[] values = multiValueParameters.get(parameterName);
            // A null or zero-length value array leaves the parameter out of the object entirely.
            if (values == null || values.length < MINIMUM_ELEMENTS) {
                continue;
            } else if(values.length == MINIMUM_ELEMENTS) {
                json.property(parameterName, values[FIRST_ELEMENT_INDEX]);
            } else if (values.length > MINIMUM_ELEMENTS) {
                json.propertyName(parameterName);
                json.startArray();
                for (String valueItem: values) {
                    json.value(valueItem);
                }
                json.endArray();
            }
        }
        json.endObject();
        json.flush();
        return bos.toString();
    }


    /** utility method to serialise HTTP parameters into JSON
     *
     * @param parameters
     * @return string of serialised JSON
     */
    private String processParameters(MultiMap<String, String> parameters) throws IOException {
        // Each kept key contributes the single value that get returns, wrapped in a one-element
        // array. URI parameters therefore always reach the single-value branch and serialize as
        // strings, never arrays.
        Map<String,String[]> arrayMap = new HashMap<>();
        for (String key : parameters.keySet()) {
            if (isExcludedParameterName(key)) {
                continue;
            }
            String[] array = new String[] {parameters.get(key)};
            arrayMap.put(key, array);
        }
        return processParameters(arrayMap);
    }



    /**
     * The match is exact and case-sensitive against the excluded names.
     */
    private boolean isExcludedParameterName(String parameterName) {
        return EXCLUDED_URI_PARAMETER_NAMES.contains(parameterName);
    }

    // Handle possible errors and apply defaults
    private String serializeJSON(String json) {
        // Null or empty text falls back to "{}", so callers always receive a JSON object literal.
        String result = DEFAULT_JSON_OBJECT;
        if (!NullOrEmpty.nullOrEmpty(json)) {
            result = json;
        }
        return result;
    }

    // Remove body & content type params from the query parameters serialization
    private static final List<String> EXCLUDED_URI_PARAMETER_NAMES = Arrays.asList(new String[]{"body_text", "content_type"});
    /**
     * Returned whenever there are no parameters or nothing was serialized.
     */
    private static final String DEFAULT_JSON_OBJECT = "{}";
    private static final int FIRST_ELEMENT_INDEX = 0;
    /**
     * Threshold for the three branches: fewer values are skipped, exactly this many give a string,
     * more give an array.
     */
    private static final int MINIMUM_ELEMENTS = 1;

}
