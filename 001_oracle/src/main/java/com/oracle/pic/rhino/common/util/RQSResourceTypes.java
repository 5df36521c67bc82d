/*
 * Resource type names and settings for data-transfer resources kept in RQS: schema version 1, the
 * type strings for appliances, export jobs, devices, jobs and packages, and a dequeue batch size
 * of 5000.
 */
package com.oracle.pic.rhino.common.util;

public class RQSResourceTypes {

    public static final Integer DATA_TRANSFER_RQS_SCHEMA_VERSION = 1;

    public static final String APPLIANCE_EXPORT_JOB_RESOURCE_TYPE = "DataTransferApplianceExportJob";

    public static final String TRANSFER_APPLIANCE_RESOURCE_TYPE = "DataTransferAppliance";

    public static final String TRANSFER_DEVICE_RESOURCE_TYPE = "DataTransferDevice";

    public static final String TRANSFER_JOB_RESOURCE_TYPE = "DataTransferJob";

    public static final String TRANSFER_PACKAGE_RESOURCE_TYPE = "DataTransferPackage";

    public static final int RQS_DEQUEUE_BATCH_SIZE = 5000;
}
