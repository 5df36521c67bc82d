/*
 * Callback that receives one filesystem Path per accept call.
 */
package com.oracle.pic.rhino.metadata;

import java.nio.file.Path;

public interface SpecialFileConsumer {
    void accept(Path path);
}
