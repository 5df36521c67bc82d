/*
 * Both public methods build a signer from the same loadKey result and the key id of the given
 * provider. loadKey finds the first readable OpenSC module, registers a SunPKCS11 provider for it,
 * asks for the PIN, and returns the first key entry on the device. It caches the key in a static
 * field, so later calls in the same JVM skip the device and the prompt.
 */
package com.oracle.pic.rhino.common.cli.utils;

import com.oracle.bmc.auth.AuthenticationDetailsProvider;
import com.oracle.bmc.http.signing.RequestSigner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

/**
 * Signs requests with the private key held on a Yubikey (PIV slot, read through the OpenSC PKCS#11
 * library). The key never leaves the device: the JVM's PKCS#11 provider asks it for each signature.
 */
public class YubiKeyHelper {
    /** Where OpenSC installs its PKCS#11 module on Linux, macOS and Windows. */
    private static final List<String> OPENSC_LIBRARIES = Arrays.asList(
            "/usr/lib64/pkcs11/opensc-pkcs11.so",
            "/usr/lib/x86_64-linux-gnu/opensc-pkcs11.so",
            "/Library/OpenSC/lib/opensc-pkcs11.so",
            "C:\\Windows\\System32\\opensc-pkcs11.dll");

    /**
     * Set by the first successful loadKey and kept for the life of the JVM. It is read and written
     * only under the class lock.
     */
    private static PrivateKey cachedKey;

    /**
     * Signer for the transfer service.
     */
    public static RequestSigner getRequestSigner(AuthenticationDetailsProvider provider) throws Exception {
        return new DTSYkRequestSignerImpl(loadKey(), provider.getKeyId());
    }

    /**
     * Signer for object storage.
     */
    public static RequestSigner getCasperRequestSigner(AuthenticationDetailsProvider provider) throws Exception {
        return new DTSYkRequestSignerImpl(loadKey(), provider.getKeyId());
    }

    /**
     * Opens the device once per run; the PIN is asked on the console.
     */
    private static synchronized PrivateKey loadKey() throws Exception {
        // The method is synchronized, so concurrent first calls prompt for the PIN only once.
        if (cachedKey != null) {
            return cachedKey;
        }
        // Paths are tried in list order and the first readable one wins. With none readable,
        // nothing is registered and the prompt never appears.
        String library = OPENSC_LIBRARIES.stream().filter(l -> Files.isReadable(Paths.get(l))).findFirst()
                .orElseThrow(() -> new IllegalStateException("Unable to find the opensc-pkcs11 library for your OS"));
        // A configuration string starting with "--" is read inline instead of as a file name.
        Provider provider = Security.getProvider("SunPKCS11").configure("--name = Yubikey\nlibrary = " + library + "\n");
        Security.addProvider(provider);
        char[] pin = CliUtils.promptNoEcho("Yubikey PIN", 'q');
        // A null PIN from the prompt stops loading before the keystore is opened.
        if (pin == null) {
            throw new IllegalStateException("No Yubikey PIN given");
        }
        KeyStore ks = KeyStore.getInstance("PKCS11", provider);
        // The PIN unlocks the token. PKCS#11 keystores take no input stream, hence null.
        ks.load(null, pin);
        Enumeration<String> aliases = ks.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            // Certificate-only entries are skipped. The first key entry in alias order is used and
            // cached.
            if (ks.isKeyEntry(alias)) {
                cachedKey = (PrivateKey) ks.getKey(alias, pin);
                return cachedKey;
            }
        }
        throw new IllegalStateException("No private key found on the Yubikey");
    }
}
