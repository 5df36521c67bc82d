package com.oracle.pic.commons;

/**
 * Constants used to refer to the stage that an application is running in.
 */
public interface Stages {
    /**
     * Plain string constants, so callers can compare them against configured values with equals.
     */
    String DEVELOPMENT = "DEVELOPMENT";
    String PRODUCTION = "PRODUCTION";
}
