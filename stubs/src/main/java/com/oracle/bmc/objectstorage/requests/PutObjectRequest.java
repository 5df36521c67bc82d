// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.requests.PutObjectRequest.
package com.oracle.bmc.objectstorage.requests;

import com.oracle.bmc.requests.BmcRequest;

import java.io.InputStream;
import java.util.Map;

/**
 * Omits contentMD5, ifMatch and other options of the SDK request.
 */
@lombok.Builder(toBuilder = true)
@lombok.Getter
@lombok.ToString(exclude = "putObjectBody")
public class PutObjectRequest extends BmcRequest<InputStream> {
    private final String namespaceName;
    private final String bucketName;
    private final String objectName;
    private final InputStream putObjectBody;
    private final Long contentLength;
    private final String contentType;
    private final String contentLanguage;
    private final String contentEncoding;
    private final String ifNoneMatch;
    private final Map<String, String> opcMeta;

    @Override
    public InputStream getBody$() {
        return putObjectBody;
    }
}
