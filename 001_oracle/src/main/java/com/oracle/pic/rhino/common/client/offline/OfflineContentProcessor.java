/*
 * Callback that processWrite uses to change loaded store content before saving it.
 */
package com.oracle.pic.rhino.common.client.offline;

public interface OfflineContentProcessor {
    void process(OfflineStoreContent input);
}
