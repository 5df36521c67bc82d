/*
 * Narrows Closeable so close declares no checked IOException for callers.
 */
package com.oracle.pic.kiev;

import java.io.Closeable;

public interface QuietlyCloseable extends Closeable {
    void close();
}
