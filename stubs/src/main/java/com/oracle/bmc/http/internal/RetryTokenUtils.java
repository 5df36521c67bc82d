// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.RetryTokenUtils: gives a request an idempotency token (opc-retry-token).
package com.oracle.bmc.http.internal;

import java.util.UUID;

public final class RetryTokenUtils {
    public static final String OPC_RETRY_TOKEN_HEADER = "opc-retry-token";

    private RetryTokenUtils() {
    }

    public static void addRetryToken(WrappedInvocationBuilder ib) {
        if (!ib.getHeaders().containsKey(OPC_RETRY_TOKEN_HEADER)) {
            ib.header(OPC_RETRY_TOKEN_HEADER, UUID.randomUUID().toString().replace("-", ""));
        }
    }
}
