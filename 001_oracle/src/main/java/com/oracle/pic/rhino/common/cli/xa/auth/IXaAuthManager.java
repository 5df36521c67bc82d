/*
 * A single call that performs the whole setup.
 */
package com.oracle.pic.rhino.common.cli.xa.auth;

/**
 * Sets up trust and credentials between the CLI and a transfer appliance.
 */
public interface IXaAuthManager {
    void initializeAuth();
}
