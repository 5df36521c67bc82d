/*
 * Resolves paths under the running JVM's home directory, taken from the java.home system property:
 * the java launcher and the jssecacerts trust store.
 */
package com.oracle.pic.rhino.common.cli.utils;

import java.nio.file.Path;
import java.nio.file.Paths;

public class JvmUtils {

    public static Path getJavaBin() {
        String javaHome = getJavaHome();
        return Paths.get(javaHome, "bin", "java");
    }

    public static Path getJsseKeyStorePath() {
        return Paths.get(getJavaHome(),"lib", "security", "jssecacerts");
    }

    public static String getJavaHome() {
        return System.getProperty("java.home");
    }
}
