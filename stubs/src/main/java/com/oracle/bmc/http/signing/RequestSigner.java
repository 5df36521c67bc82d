// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.signing.RequestSigner: computes the signing headers of one request.
package com.oracle.bmc.http.signing;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public interface RequestSigner {
    /**
     * @return the headers to add to the request (authorization and the signed headers it had to fill in)
     */
    Map<String, String> signRequest(@Nonnull URI uri, @Nonnull String httpMethod,
            @Nonnull Map<String, List<String>> headers, Object body);
}
