package com.oracle.pic.rhino.metadata.config;

/**
 * Masks customer data in log output once obscuring has been enabled.
 */
public class LogObscure {
    private static boolean obscureCustomerData = false;

    /**
     * One-way switch: nothing here turns obscuring off again for the rest of the process.
     */
    public static void enableCustomerDataObscure() {
        obscureCustomerData = true;
    }


    public static String obscureCustomerData(String value) {
        return obscureCustomerData ? "*************" : value;
    }


}
