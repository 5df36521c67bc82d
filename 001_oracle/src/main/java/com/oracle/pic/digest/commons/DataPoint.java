/*
 * An immutable value-and-count pair; Lombok generates its getters, equality and hashing.
 */
package com.oracle.pic.digest.commons;

import lombok.Value;

/**
 * A value observed count times.
 */
@Value
public class DataPoint {
    double value;
    int count;
}
