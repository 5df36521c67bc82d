/*
 * Generic client-facing text the mapper sends instead of server-side details.
 */
package com.oracle.pic.identity.common.error;

public class ErrorMessage {
    public static final String SERVER_ERROR = "Internal Service Error, please try again";
}
