/*
 * Declares the non-blocking form of the stream client, with the same cursor and record calls and
 * the same endpoint and region setters. Each call returns a Future for its response and also takes
 * an AsyncHandler typed to that request and response pair.
 */
package com.oracle.pic.kiev.api;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.kiev.api.requests.GetStreamCursor20190913Request;
import com.oracle.pic.kiev.api.requests.GetStreamRecords20190913Request;
import com.oracle.pic.kiev.api.responses.GetStreamCursor20190913Response;
import com.oracle.pic.kiev.api.responses.GetStreamRecords20190913Response;

import java.util.concurrent.Future;

public interface StreamsAsync extends AutoCloseable {

    void setEndpoint(String endpoint);

    void setRegion(Region region);

    void setRegion(String region);

    /**
     * The handler's type parameters tie it to the cursor request and response, so a handler
     * written for the records call cannot be passed here.
     */
    Future<GetStreamCursor20190913Response> getStreamCursor20190913(
            GetStreamCursor20190913Request request,
            AsyncHandler<GetStreamCursor20190913Request, GetStreamCursor20190913Response>
                    handler);

    Future<GetStreamRecords20190913Response> getStreamRecords20190913(
            GetStreamRecords20190913Request request,
            AsyncHandler<GetStreamRecords20190913Request, GetStreamRecords20190913Response>
                    handler);

}
