// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.model.ObjectSummary.
package com.oracle.bmc.objectstorage.model;

import java.util.Date;

@lombok.Data
@lombok.NoArgsConstructor
public class ObjectSummary {
    private String name;
    private Long size;
    private String md5;
    private Date timeCreated;
}
