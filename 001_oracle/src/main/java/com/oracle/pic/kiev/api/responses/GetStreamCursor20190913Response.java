/*
 * Pairs a request id with a GetStreamCursorResult20190913 result. Lombok generates the getters,
 * and the package-private constructor leaves the Builder as the way in from other packages.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.GetStreamCursorResult20190913;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class GetStreamCursor20190913Response {

    private String opcRequestId;
    private GetStreamCursorResult20190913 getStreamCursorResult20190913;

    public static class Builder {
        /**
         * Seeds the builder with both values of o, so single fields can be overridden before
         * build(). The result object is passed by reference, not duplicated.
         */
        public Builder copy(GetStreamCursor20190913Response o) {
            opcRequestId(o.getOpcRequestId());
            getStreamCursorResult20190913(o.getGetStreamCursorResult20190913());
            return this;
        }
    }
}
