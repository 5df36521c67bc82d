// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.model.Bucket.
package com.oracle.bmc.objectstorage.model;

import java.util.Date;
import java.util.Map;

/**
 * Holds only part of the SDK Bucket's fields.
 */
@lombok.Data
@lombok.NoArgsConstructor
public class Bucket {
    private String namespace;
    private String name;
    private String compartmentId;
    private Map<String, String> metadata;
    private String createdBy;
    private Date timeCreated;
    private String etag;
}
