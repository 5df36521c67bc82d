package com.oracle.pic.identity.common.error;

import lombok.Value;

/**
 * An error code with its default message.
 */
@Value
public class ErrorCodeImpl implements ErrorCode {
    String code;
    String message;
}
