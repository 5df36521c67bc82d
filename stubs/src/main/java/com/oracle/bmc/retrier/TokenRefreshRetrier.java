// Stand-in for the cloud SDK 1.x com.oracle.bmc.retrier.TokenRefreshRetrier: after a 401, refreshes a refreshable provider and tries once more.
package com.oracle.bmc.retrier;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider;
import com.oracle.bmc.model.BmcException;

import java.util.function.Function;

public class TokenRefreshRetrier {
    private final AbstractAuthenticationDetailsProvider provider;

    public TokenRefreshRetrier(AbstractAuthenticationDetailsProvider provider) {
        this.provider = provider;
    }

    public <REQ, RESP> RESP execute(REQ request, Function<REQ, RESP> call) {
        try {
            return call.apply(request);
        } catch (BmcException e) {
            if (e.getStatusCode() == 401 && provider instanceof RefreshableOnNotAuthenticatedProvider) {
                ((RefreshableOnNotAuthenticatedProvider<?>) provider).refresh();
                return call.apply(request);
            }
            throw e;
        }
    }
}
