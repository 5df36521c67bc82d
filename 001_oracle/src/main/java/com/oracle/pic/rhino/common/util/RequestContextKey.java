/*
 * Maps each enum constant to the string key it stands for in the request context map.
 * RhinoRequestContext's RequestContextKey overloads look entries up through getName(), so the
 * snake-case string, not the constant name, is what gets stored.
 */
package com.oracle.pic.rhino.common.util;

/**
 * Constants for all the key values in the RhinoRequestContext map
 */
public enum RequestContextKey {
    AD("ad"),
    Bucket("bucket"),
    Compartment("compartment"),
    Date("date"),
    DiskLabel("disk_label"),
    DisplayName("display_name"),
    ErrorMessage("error_message"),
    Host("host"),
    IdentityStatus("identity_status"),
    JobId("job_id"),
    JobLabel("job_label"),
    JobLimit("job_limit"),
    Method("method"),
    NumJobs("num_jobs"),
    Operation("operation"),
    PackageLabel("pkg_label"),
    Region("region"),
    /**
     * The stored key differs from the constant name here: RequestId is kept under opc_request_id.
     */
    RequestId("opc_request_id"),
    State("state"),
    StatusCode("status_code"),
    SerialNumber("serial_number"),
    Tenant("tenant"),
    Total("total"),
    UriPath("path"),
    WorkflowId("workflow_id"),
    XaLabel("xa_label");

    private final String name;

    RequestContextKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
