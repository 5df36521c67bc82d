/*
 * Resource lifecycle state names as shared string constants for the state machine package,
 * covering creation, approval, shipping in both directions, closing and failure or cancellation
 * outcomes.
 */
package com.oracle.pic.rhino.statemachine.utils;

public class StateMachineConstants {
    /**
     * Graph vertices match states by exact, case-sensitive string equality, so states and routes
     * built from these constants must use the same values everywhere.
     */
    public static final String STATE_FAILED = "FAILED";

    public static final String STATE_CREATING = "CREATING";

    /**
     * The value has no underscore, unlike the constant's name, so compare against the constant
     * rather than a string derived from the name.
     */
    public static final String STATE_IN_PROGRESS = "INPROGRESS";

    public static final String STATE_ACTIVE = "ACTIVE";

    public static final String STATE_SUCCEEDED = "SUCCEEDED";

    public static final String STATE_PENDING_MANIFEST_GENERATION = "PENDING_MANIFEST_GENERATION";

    public static final String STATE_PENDING_SUBMISSION = "PENDING_SUBMISSION";

    public static final String STATE_PENDING_APPROVAL = "PENDING_APPROVAL";

    public static final String STATE_APPLIANCE_PROVISIONING = "APPLIANCE_PROVISIONING";

    public static final String STATE_DOWNLOADING = "DOWNLOADING";

    public static final String STATE_ORACLE_SHIPPED = "ORACLE_SHIPPED";

    public static final String STATE_CUSTOMER_RECEIVED = "CUSTOMER_RECEIVED";

    public static final String STATE_CUSTOMER_PROCESSING = "CUSTOMER_PROCESSING";

    public static final String STATE_RETURN_SHIPPING_LABEL_REQUESTED = "RETURN_SHIPPING_LABEL_REQUESTED";

    public static final String STATE_RETURN_SHIPPING_LABEL_GENERATING = "RETURN_SHIPPING_LABEL_GENERATING";

    public static final String STATE_RETURN_SHIPPING_LABEL_AVAILABLE = "RETURN_SHIPPING_LABEL_AVAILABLE";

    public static final String STATE_CUSTOMER_SHIPPED = "CUSTOMER_SHIPPED";

    public static final String STATE_ORACLE_RECEIVED = "ORACLE_RECEIVED";

    public static final String STATE_CLOSED = "CLOSED";

    public static final String STATE_CUSTOMER_NEVER_RECEIVED = "CUSTOMER_NEVER_RECEIVED";

    public static final String STATE_ORACLE_NEVER_RECEIVED = "ORACLE_NEVER_RECEIVED";

    public static final String STATE_APPROVAL_DENIED = "APPROVAL_DENIED";

    public static final String STATE_CANCELLED = "CANCELLED";

    public static final String STATE_DELETED = "DELETED";

}
