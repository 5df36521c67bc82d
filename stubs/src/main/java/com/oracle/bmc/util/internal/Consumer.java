// Stand-in for the cloud SDK 1.x com.oracle.bmc.util.internal.Consumer.
package com.oracle.bmc.util.internal;

public interface Consumer<T> {
    void accept(T t);
}
