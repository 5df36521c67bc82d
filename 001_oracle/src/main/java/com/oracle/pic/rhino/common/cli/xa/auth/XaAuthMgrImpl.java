/*
 * Checks the live certificate against the fingerprint the caller supplied, and only on a match
 * imports the certificate and writes the profile. The spec, the expected fingerprint and both
 * managers come in through the constructor. initializeAuth runs the steps in a fixed order.
 */
package com.oracle.pic.rhino.common.cli.xa.auth;

import com.oracle.pic.rhino.common.cli.xa.IXaConfigManager;
import com.oracle.pic.rhino.common.cli.xa.XaCfgSpec;

import java.util.Locale;

/**
 * Trusts the appliance only when its certificate has the fingerprint the user read off the appliance,
 * then saves the profile that later commands use to reach it.
 */
public class XaAuthMgrImpl implements IXaAuthManager {
    private final XaCfgSpec xaCfgSpec;
    private final String expectedFingerprint;
    private final IXaConfigManager cfgMgr;
    private final IXaCertManager certMgr;

    public XaAuthMgrImpl(XaCfgSpec xaCfgSpec, String expectedFingerprint, IXaConfigManager cfgMgr, IXaCertManager certMgr) {
        this.xaCfgSpec = xaCfgSpec;
        this.expectedFingerprint = expectedFingerprint;
        this.cfgMgr = cfgMgr;
        this.certMgr = certMgr;
    }

    @Override
    public void initializeAuth() {
        String actual = certMgr.getCertFingerprint();
        // A null expected value always fails. Both sides drop colons and spaces and are
        // upper-cased, so "ab:cd" and "AB CD" both become "ABCD" and match.
        if (expectedFingerprint == null || !normalize(expectedFingerprint).equals(normalize(actual))) {
            throw new IllegalArgumentException(String.format(
                    "Appliance certificate fingerprint %s does not match the expected fingerprint %s", actual, expectedFingerprint));
        }
        // Import comes before createConfig, so if the import throws, no profile is written.
        certMgr.importCert();
        cfgMgr.createConfig(xaCfgSpec);
    }

    private static String normalize(String fingerprint) {
        return fingerprint.replace(":", "").replace(" ", "").toUpperCase(Locale.ROOT);
    }
}
