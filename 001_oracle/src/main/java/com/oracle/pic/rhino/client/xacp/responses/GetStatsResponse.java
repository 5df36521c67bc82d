/*
 * Wraps an InputStream carrying XACP stats. The nested Builder stores the stream, and build()
 * hands it to the package-private constructor.
 */
package com.oracle.pic.rhino.client.xacp.responses;

import java.io.InputStream;

/**
 * XACP response carrying the stats
 */
public class GetStatsResponse {
    private InputStream inputStream;

    GetStatsResponse(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public static Builder builder() {
        return new Builder();
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public static class Builder {
        private InputStream inputStream;

        /**
         * The copy shares the source's stream object, so reading through either response advances
         * the same stream position.
         */
        public Builder copy(GetStatsResponse o) {
            inputStream(o.getInputStream());
            return this;
        }

        Builder() {}

        public Builder inputStream(InputStream inputStream) {
            this.inputStream = inputStream;
            return this;
        }

        public GetStatsResponse build() {
            return new GetStatsResponse(inputStream);
        }

        @Override
        public String toString() {
            return "GetStatsResponse.Builder(inputStream=" + inputStream + ")";
        }
    }
}
