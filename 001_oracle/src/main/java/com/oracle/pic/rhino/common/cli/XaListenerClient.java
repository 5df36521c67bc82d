/*
 * Keeps the appliance host given at construction in a final field.
 */
package com.oracle.pic.rhino.common.cli;

/**
 * Names the transfer appliance host whose listener the CLI talks to.
 */
public class XaListenerClient {
    private final String host;

    public XaListenerClient(String host) {
        this.host = host;
    }
}
