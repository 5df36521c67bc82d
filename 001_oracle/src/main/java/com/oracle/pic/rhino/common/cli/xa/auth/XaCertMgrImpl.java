/*
 * Connects to the appliance with openssl s_client and keeps the first PEM certificate it presents.
 * It then either prints that certificate's SHA-256 fingerprint with openssl x509, or imports it
 * with keytool under the alias host:port. Each public call fetches the certificate anew into a
 * temp file that is deleted afterwards. lastCert holds the lines of the latest fetch and shownCert
 * the lines whose fingerprint was read, so importCert can refuse a certificate that changed
 * between the two calls. Every command goes through the executor, and run turns a non-zero exit
 * status into an exception.
 */
package com.oracle.pic.rhino.common.cli.xa.auth;

import com.oracle.pic.rhino.common.command.ICommandExecutor;
import com.oracle.pic.rhino.common.command.ProcessOutput;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the appliance certificate with openssl and trusts it with keytool, in the key store the
 * appliance clients use.
 */
public class XaCertMgrImpl implements IXaCertManager {
    private static final String KEYSTORE_PASSWORD = com.oracle.pic.rhino.common.cli.utils.Constants.XA_KEYSTORE_PASSWORD;

    private final Path keystorePath;
    private final InetSocketAddress endpoint;
    private final ICommandExecutor executor;
    private final Path keytoolPath;
    private final Path openSslPath;
    /**
     * PEM lines of the most recent fetchCert; null until the first fetch.
     */
    private List<String> lastCert;
    /**
     * The same list as lastCert at the time getCertFingerprint ran. It stays null if that method
     * was never called, and then importCert does no comparison.
     */
    private List<String> shownCert;

    public XaCertMgrImpl(Path keystorePath, InetSocketAddress endpoint, ICommandExecutor executor, Path keytoolPath,
                         Path openSslPath) {
        this.keystorePath = keystorePath;
        this.endpoint = endpoint;
        this.executor = executor;
        this.keytoolPath = keytoolPath;
        this.openSslPath = openSslPath;
    }

    @Override
    public String getCertFingerprint() {
        Path pem = fetchCert();
        // Recorded right after the fetch and before openssl runs, so it is set even if parsing the
        // fingerprint fails.
        shownCert = lastCert;
        try {
            ProcessOutput out = run(new ProcessBuilder(openSslPath.toString(), "x509", "-noout", "-fingerprint", "-sha256",
                    "-in", pem.toString()), null);
            // Returns the trimmed text after the first '=' of the first line that mentions a
            // fingerprint and has '=' past its first character. For example, "SHA256
            // Fingerprint=AB:CD" yields "AB:CD".
            for (String line : out.getOutputLines()) {
                int eq = line.indexOf('=');
                if (line.toLowerCase().contains("fingerprint") && eq > 0) {
                    return line.substring(eq + 1).trim();
                }
            }
            throw new RuntimeException("No fingerprint in openssl output: " + out);
        } finally {
            // The temp file is removed whether a fingerprint was found or an exception was thrown;
            // the result of delete is ignored.
            pem.toFile().delete();
        }
    }

    @Override
    public void importCert() {
        // A fresh connection, so the certificate imported is the one presented now, which the
        // check below compares with the one fingerprinted.
        Path pem = fetchCert();
        try {
            // keytool needs the key store's folder to exist; an IOException here is reported by
            // the catch below.
            Files.createDirectories(keystorePath.toAbsolutePath().getParent());
            // For host "xa" and port 443 the alias is "xa:443", so each host and port pair holds
            // one entry.
            String alias = endpoint.getHostString() + ":" + endpoint.getPort();
            // The two lists are compared line by line; any difference in the PEM text stops the
            // import before the key store is touched.
            if (shownCert != null && !shownCert.equals(lastCert)) {
                throw new RuntimeException("The certificate of " + alias + " differs from the one whose fingerprint was read");
            }
            // This delete bypasses run, so its exit status is not checked, and a store without
            // this alias still goes on to the import.
            if (Files.exists(keystorePath)) {
                // an older certificate of the same appliance would make the import fail
                executor.execute(new ProcessBuilder(keytoolPath.toString(), "-delete", "-alias", alias,
                        "-keystore", keystorePath.toString(), "-storepass", KEYSTORE_PASSWORD), null);
            }
            // -noprompt lets keytool import without asking the user to confirm trust.
            run(new ProcessBuilder(keytoolPath.toString(), "-importcert", "-noprompt", "-alias", alias, "-file",
                    pem.toString(), "-keystore", keystorePath.toString(), "-storepass", KEYSTORE_PASSWORD), null);
        } catch (IOException e) {
            throw new RuntimeException("Unable to create the key store folder for " + keystorePath, e);
        } finally {
            pem.toFile().delete();
        }
    }

    /**
     * The first certificate the appliance presents, saved as a PEM file.
     */
    private Path fetchCert() {
        String target = endpoint.getHostString() + ":" + endpoint.getPort();
        ProcessOutput out = run(new ProcessBuilder(openSslPath.toString(), "s_client", "-connect", target, "-showcerts"), "");
        List<String> pem = new ArrayList<>();
        // Lines from the first BEGIN marker through the first END marker are kept, so any later
        // certificates in the chain are ignored. If BEGIN never appears, nothing is collected.
        boolean in = false;
        for (String line : out.getOutputLines()) {
            if (line.startsWith("-----BEGIN CERTIFICATE-----")) {
                in = true;
            }
            if (in) {
                pem.add(line);
                if (line.startsWith("-----END CERTIFICATE-----")) {
                    break;
                }
            }
        }
        if (pem.isEmpty()) {
            throw new RuntimeException("The appliance at " + target + " presented no certificate");
        }
        // Set before the file is written, so lastCert changes even if saving fails.
        lastCert = pem;
        try {
            // Created in the default temp folder; each caller deletes it in its finally block.
            Path file = Files.createTempFile("appliance", ".pem");
            Files.write(file, pem, StandardCharsets.US_ASCII);
            return file;
        } catch (IOException e) {
            throw new RuntimeException("Unable to save the appliance certificate", e);
        }
    }

    /**
     * The failure message names the first two command words, such as "openssl x509", plus the
     * whole output.
     */
    private ProcessOutput run(ProcessBuilder pb, String input) {
        ProcessOutput out = executor.execute(pb, input);
        if (out.getStatusCode() != 0) {
            throw new RuntimeException("Command " + pb.command().get(0) + " " + pb.command().get(1) + " failed: " + out);
        }
        return out;
    }
}
