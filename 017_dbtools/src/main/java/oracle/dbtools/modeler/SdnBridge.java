/*
 * Dispatches a request wrapper by its HTTP method and, for POST requests whose typeOfObject
 * property is OBJECTS_DETAILS_QUERY, runs the details query on the request body and writes status,
 * body and content type back onto the same wrapper.
 */
package oracle.dbtools.modeler;

import java.sql.Connection;

import oracle.dbtools.jdv.JDVUtil;

public class SdnBridge {
    public static final String TYPE_OF_OBJECT = "typeOfObject";
    public static final String OBJECT_OWNER = "objectOwner";
    public static final String OBJECT_NAME = "objectName";
    public static final String OBJECTS_DETAILS_QUERY = "OBJECTS_DETAILS_QUERY";
    public static final String OBJECTS_DETAILS_RESULT = "OBJECTS_DETAILS_RESULT";

    public static final String CT_JSON = "application/json";
    public static final String CT_TEXT = "text/plain";

    /**
     * The switch is case-sensitive, so "get" gets 501. A null method sets nothing, leaving the
     * wrapper's status as it was.
     */
    public static void processRequest(Connection conn, SdnRequestWrapper req) throws Exception {
        String method = req.getMethod();
        if (method != null) {
            switch (method) {
                case "GET":
                    processGetRequest(conn, req);
                    break;
                case "POST":
                    processPostRequest(conn, req);
                    break;
                case "PUT":
                    processPutRequest(conn, req);
                    break;
                default: 
                    req.setStatusCode(501); // Not Implemented
                    break;
            }
        }

    }
    
    static void processGetRequest(Connection conn,
                                  SdnRequestWrapper req) {}
    
    static void processPostRequest(Connection conn, 
                                     SdnRequestWrapper req) throws Exception {
        String typeOfObject = req.getProperty(TYPE_OF_OBJECT);

        // Calling equals on the constant keeps a missing property from throwing. Any other type
        // sets no status or body.
        if (OBJECTS_DETAILS_QUERY.equals(typeOfObject)) {
            String objects = JDVUtil.getObjectDetailsQueryResult(conn, req.getRequestBody());
            // Only the exact empty JSON object "{}" becomes 404. Any other string, even an empty
            // one, is returned as 200 JSON.
            if ("{}".equals(objects)) {
                req.setStatusCode(404); // Not Found
                req.setResponseBody("Object not found or not authorized");
                req.setResponseContentType(CT_TEXT);
            } else {
                req.setStatusCode(200); // OK
                req.setResponseBody(objects);
                req.setResponseContentType(CT_JSON);
            }

        }
     }
    
    static void processPutRequest(Connection conn,
                                   SdnRequestWrapper req) {}    

}
