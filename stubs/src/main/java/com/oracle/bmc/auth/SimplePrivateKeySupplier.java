// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.SimplePrivateKeySupplier: opens a PEM key file on each get().
package com.oracle.bmc.auth;

import com.google.common.base.Supplier;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Paths;

public class SimplePrivateKeySupplier implements Supplier<InputStream> {
    private final String keyPath;

    public SimplePrivateKeySupplier(String keyPath) {
        this.keyPath = keyPath.startsWith("~/")
                ? Paths.get(System.getProperty("user.home"), keyPath.substring(2)).toString() : keyPath;
    }

    @Override
    public InputStream get() {
        try {
            return new FileInputStream(keyPath);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("Could not find private key: " + keyPath, e);
        }
    }
}
