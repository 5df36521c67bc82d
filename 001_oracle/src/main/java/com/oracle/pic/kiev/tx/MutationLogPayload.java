/*
 * Declares what every mutation log payload reports about itself: its kind and format version,
 * currently only TX_COMMIT and V1.
 */
package com.oracle.pic.kiev.tx;

public interface MutationLogPayload {

    enum PayloadVersion {
        V1(1);

        PayloadVersion(int version) {
            this.value = version;
        }

        public int getVersion() {
            return value;
        }

        private final int value;
    }

    /**
     * The type of the payload.
     */
    enum PayloadType {
        TX_COMMIT
    }

    PayloadType getPayloadType();
    PayloadVersion getPayloadVersion();
}
