package com.oracle.pic.identity.common.service.core;

/**
 * This class is meant to centralize response header
 * and body generation.
 *
 * Currently only a class to abstract away header names and values.
 */
public class ResponseGenerationHelper {

    public static final String TARGET = "target";
    public static final String COMPARTMENT_ID = "compartment.id";

    /**
     * The constant names differ from the header text, e.g. OPC_NEXT_TOKEN is sent as
     * opc-next-page.
     */
    public static class Headers {
        public static final String OPC_NEXT_TOKEN = "opc-next-page";
        public static final String OPC_PREVIOUS_TOKEN = "opc-previous-page";
        public static final String OPC_LIMIT = "opc-limit";
    }
}
