/*
 * Holds the NfsDatasetInfo returned by an updateNfsDataset call. The Builder takes the info
 * through nfsDatasetInfo(...) or from an existing response through copy(...), and build() passes
 * it to the package-private constructor. No null check is made, so an unset builder yields a
 * response whose getter returns null.
 */
package com.oracle.pic.rhino.client.xacp.responses;

import com.oracle.pic.rhino.client.xacp.model.NfsDatasetInfo;

/**
 * Results from the updateNfsDataset request
 */
public class UpdateNfsDatasetResponse {
    private NfsDatasetInfo nfsDatasetInfo;

    UpdateNfsDatasetResponse(NfsDatasetInfo nfsDatasetInfo) {
        this.nfsDatasetInfo = nfsDatasetInfo;
    }

    public static UpdateNfsDatasetResponse.Builder builder() {
        return new UpdateNfsDatasetResponse.Builder();
    }

    public NfsDatasetInfo getNfsDatasetInfo() {
        return nfsDatasetInfo;
    }

    public static class Builder {
        private NfsDatasetInfo nfsDatasetInfo;

        /**
         * Reuses the source response's info object rather than copying it, so both responses refer
         * to one NfsDatasetInfo.
         */
        public UpdateNfsDatasetResponse.Builder copy(UpdateNfsDatasetResponse o) {
            nfsDatasetInfo(o.getNfsDatasetInfo());
            return this;
        }

        Builder() {}

        public UpdateNfsDatasetResponse.Builder nfsDatasetInfo(NfsDatasetInfo nfsDatasetInfo) {
            this.nfsDatasetInfo = nfsDatasetInfo;
            return this;
        }

        public UpdateNfsDatasetResponse build() {
            return new UpdateNfsDatasetResponse(nfsDatasetInfo);
        }

        @Override
        public String toString() {
            return "UpdateNfsDatasetResponse.Builder(nfsDatasetInfo=" + nfsDatasetInfo + ")";
        }
    }
}
