/*
 * Groups the detail codes that can accompany each lifecycle state into one enum per state, from
 * creating through deleted, and each constant carries the upper-case string returned by getValue.
 * The string and the Java constant name differ: Customer_Received.name() is "Customer_Received"
 * while getValue() is "CUSTOMER_RECEIVED". Text from outside must therefore be matched against
 * getValue, not name() or valueOf.
 */
package com.oracle.pic.rhino.common.cli.utils;

public class LifeCycleDetails {
    public enum CreatingLifeCycleDetails {
        Pending_Manifest_Generation("PENDING_MANIFEST_GENERATION"),
        Pending_Submission("PENDING_SUBMISSION");

        /**
         * Set only by the constructor, so each constant's value stays fixed for the life of the
         * program.
         */
        private String value;

        CreatingLifeCycleDetails(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ActiveLifeCycleDetails {
        Pending_Approval("PENDING_APPROVAL");

        private String value;

        public String getValue() {
            return value;
        }

        ActiveLifeCycleDetails(String value) {
            this.value = value;
        }
    }

    public enum InprogressLifeCycleDetails {
        Appliance_Provisioning("APPLIANCE_PROVISIONING"),
        Downloading("DOWNLOADING"),
        Oracle_Shipped("ORACLE_SHIPPED"),
        Customer_Received("CUSTOMER_RECEIVED"),
        Customer_Processing("CUSTOMER_PROCESSING"),
        Customer_Shipped("CUSTOMER_SHIPPED"),
        Oracle_Received("ORACLE_RECEIVED"),
        /**
         * The constant name carries a State_ prefix that its value lacks: getValue() returns
         * "RETURN_SHIPPING_LABEL_GENERATING".
         */
        State_Return_Shipping_Label_Generating("RETURN_SHIPPING_LABEL_GENERATING");

        private String value;

        public String getValue() {
            return value;
        }

        InprogressLifeCycleDetails(String value) {
            this.value = value;
        }
    }

    public enum SucceededLifeCycleDetails {
        Closed("CLOSED");

        private String value;

        public String getValue() {
            return value;
        }

        SucceededLifeCycleDetails(String value) {
            this.value = value;
        }
    }

    public enum FailedLifeCycleDetails {
        Customer_Never_Received("CUSTOMER_NEVER_RECEIVED"),
        Oracle_Never_Received("ORACLE_NEVER_RECEIVED"),
        Approval_Denied("APPROVAL_DENIED");

        private String value;

        public String getValue() {
            return value;
        }

        FailedLifeCycleDetails(String value) {
            this.value = value;
        }
    }

    public enum CancelledLifeCycleDetails {
        Cancelled("CANCELLED");

        private String value;

        public String getValue() {
            return value;
        }

        CancelledLifeCycleDetails(String value) {
            this.value = value;
        }
    }

    public enum DeletedLifeCycleDetails {
        Deleted("DELETED");

        private String value;

        public String getValue() {
            return value;
        }

        DeletedLifeCycleDetails(String value) {
            this.value = value;
        }
    }
}
