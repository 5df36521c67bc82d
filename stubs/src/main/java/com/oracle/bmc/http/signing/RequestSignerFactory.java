// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.signing.RequestSignerFactory.
package com.oracle.bmc.http.signing;

import com.oracle.bmc.Service;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;

public interface RequestSignerFactory {
    RequestSigner createRequestSigner(Service service, AbstractAuthenticationDetailsProvider abstractAuthProvider);
}
