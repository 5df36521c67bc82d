/*
 * Declares a blocking client for two stream calls: getting a cursor and fetching records. Each
 * takes a request object and returns its response. The target is set by endpoint or region, and
 * AutoCloseable lets callers release the client.
 */
package com.oracle.pic.kiev.api;

import com.oracle.bmc.Region;
import com.oracle.pic.kiev.api.requests.GetStreamCursor20190913Request;
import com.oracle.pic.kiev.api.requests.GetStreamRecords20190913Request;
import com.oracle.pic.kiev.api.responses.GetStreamCursor20190913Response;
import com.oracle.pic.kiev.api.responses.GetStreamRecords20190913Response;

public interface Streams extends AutoCloseable {

    void setEndpoint(String endpoint);

    void setRegion(Region region);

    void setRegion(String region);

    GetStreamCursor20190913Response getStreamCursor20190913(
            GetStreamCursor20190913Request request);

    GetStreamRecords20190913Response getStreamRecords20190913(
            GetStreamRecords20190913Request request);

}
