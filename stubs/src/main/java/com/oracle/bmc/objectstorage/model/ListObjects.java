// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.model.ListObjects: one page of object summaries.
package com.oracle.bmc.objectstorage.model;

import java.util.List;

@lombok.Data
@lombok.NoArgsConstructor
public class ListObjects {
    private List<ObjectSummary> objects;
    private List<String> prefixes;
    private String nextStartWith;
}
