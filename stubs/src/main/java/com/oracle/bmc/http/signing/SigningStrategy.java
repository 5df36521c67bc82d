// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.signing.SigningStrategy: which headers each HTTP method signs.
package com.oracle.bmc.http.signing;

import com.oracle.bmc.http.signing.internal.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public enum SigningStrategy {
    /** Body headers are signed for PUT, POST and PATCH. */
    STANDARD(true, true),
    /** Body headers are never signed. */
    EXCLUDE_BODY(false, false),
    /** Object storage: body headers are signed for POST only (PUT uploads stream the body). */
    OBJECT_STORAGE(false, true);

    private final Map<String, List<String>> headersToSign;

    SigningStrategy(boolean signPutBody, boolean signPostBody) {
        List<String> generic = Constants.GENERIC_HEADERS;
        List<String> withBody = new ArrayList<>(generic);
        withBody.addAll(Constants.BODY_HEADERS);
        this.headersToSign = Constants.createHeadersToSignMap(generic, generic, generic,
                signPutBody ? withBody : generic, signPostBody ? withBody : generic, signPutBody ? withBody : generic);
    }

    public Map<String, List<String>> getHeadersToSign() {
        return headersToSign;
    }
}
