/*
 * Pairs a request id with a GetStreamRecordsResult20190913 result. Lombok generates the getters,
 * and the package-private constructor leaves the Builder as the way in from other packages.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.GetStreamRecordsResult20190913;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class GetStreamRecords20190913Response {

    private String opcRequestId;
    private GetStreamRecordsResult20190913 getStreamRecordsResult20190913;

    public static class Builder {
        /**
         * Seeds the builder from o so a caller can change one field and build a new response. The
         * result object is shared with o, not duplicated.
         */
        public Builder copy(GetStreamRecords20190913Response o) {
            opcRequestId(o.getOpcRequestId());
            getStreamRecordsResult20190913(o.getGetStreamRecordsResult20190913());
            return this;
        }
    }
}
