/*
 * Shared string constants: the health-check signal path and the state names an XA entitlement can
 * hold, from requested through signing and approval to approved, expired, rejected or cancelled.
 */
package com.oracle.pic.rhino.common.util;

public class Constants {
    public static final String HEALTH_CHECK_SIGNAL_PATH = "/healthcheck/signal";

    public static final String XA_ENTITLEMENT_REQUESTED = "REQUESTED";
    public static final String XA_ENTITLEMENT_PENDING_SIGNING = "PENDING_SIGNING";
    public static final String XA_ENTITLEMENT_PENDING_APPROVAL = "PENDING_APPROVAL";
    public static final String XA_ENTITLEMENT_APPROVED = "APPROVED";
    public static final String XA_ENTITLEMENT_TERMS_EXPIRED = "TERMS_EXPIRED";
    public static final String XA_ENTITLEMENT_REJECTED = "REJECTED";
    public static final String XA_ENTITLEMENT_CANCELLED = "CANCELLED";
}
