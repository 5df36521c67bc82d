/*
 * Bundles one ACP client and one IMS client in public final fields, so the two can be passed
 * together and released with a single close, such as in try-with-resources.
 */
package com.oracle.pic.rhino.common.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convenience class for referencing ACP and IMS clients together.
 */
public class AdminClientHolder implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(AdminClientHolder.class);
    public final IAcpClient acpClient;
    public final IImsClient imsClient;

    public AdminClientHolder(IAcpClient acpClient, IImsClient imsClient) {
        this.acpClient = acpClient;
        this.imsClient = imsClient;
    }

    @Override
    public void close() throws Exception {
        closeQuietly(acpClient);
        closeQuietly(imsClient);
    }

    /**
     * Null clients are skipped, and any Exception is logged as a warning, so a failure closing the
     * ACP client still lets the IMS client close.
     */
    private void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                LOG.warn("Could not close client", e);
            }
        }
    }
}
