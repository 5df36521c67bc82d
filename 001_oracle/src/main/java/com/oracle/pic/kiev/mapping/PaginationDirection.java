/*
 * Two ways to move through pages: forward or backward.
 */
package com.oracle.pic.kiev.mapping;

public enum  PaginationDirection {
    FORWARD,
    BACKWARD
}
