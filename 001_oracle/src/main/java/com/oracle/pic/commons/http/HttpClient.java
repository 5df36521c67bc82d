package com.oracle.pic.commons.http;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.Optional;

/**
 * Http client interface.
 *
 * @param <T> request object type
 * @param <R> response object type
 */
public interface HttpClient<T, R> {

    /**
     * Returns response object for a specified request and endpoint uri.
     *
     * @param endpoint     endpoint uri
     * @param requestType  request type
     * @param requestObject request object
     * @param optHeaders map of headers
     * @return response object
     */
    R getResponse(URI endpoint, RequestType requestType, Optional<T> requestObject, Optional<Map<String, String>> optHeaders) throws IOException;

    /**
     * Request type for the http client
     */
    enum RequestType {
        /**
         * RetryableHttpClient requires a request object for POST and PUT and sends it as JSON. GET
         * and DELETE ignore it.
         */
        GET, POST, PUT, DELETE
    }

}
