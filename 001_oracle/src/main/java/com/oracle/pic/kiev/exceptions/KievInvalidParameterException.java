/*
 * Unchecked exception for an invalid parameter, carrying only a message.
 */
package com.oracle.pic.kiev.exceptions;

public class KievInvalidParameterException extends RuntimeException {
    public KievInvalidParameterException(String msg) {
        super(msg);
    }
}
