/*
 * Runs openssl as a child process to decrypt one key file and returns openssl's standard output as
 * text.
 */
package com.oracle.pic.rhino.common.cli.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Private key file helpers.
 */
public class PrivateKeyUtil {

    /**
     * The PEM private key in keyFile with its passphrase encryption removed, as openssl writes it. The
     * passphrase goes to openssl on its standard input, never on the command line. "openssl" is taken from
     * the PATH, or from OPENSSL_PATH when set.
     */
    public static String nukeEncryptedPrivateKeyWithOpenSsl(String keyFile, String passphrase) throws Exception {
        String openssl = System.getenv("OPENSSL_PATH") != null ? System.getenv("OPENSSL_PATH") : "openssl";
        // No shell runs the command, so a leading ~ is expanded here by hand, e.g. "~/key.pem"
        // becomes the home folder plus "/key.pem". A ~ elsewhere is left as it is.
        if (keyFile.startsWith("~")) {
            keyFile = System.getProperty("user.home") + keyFile.substring(1);
        }
        Process p = new ProcessBuilder(openssl, "pkey", "-in", keyFile, "-passin", "stdin").start();
        // Closing the stream ends openssl's input after the single passphrase line, so it stops
        // waiting for more.
        try (OutputStream in = p.getOutputStream()) {
            in.write((passphrase + "\n").getBytes(StandardCharsets.UTF_8));
        }
        String key = read(p.getInputStream());
        String err = read(p.getErrorStream());
        // The 60-second limit bounds the wait. On timeout the process is killed before the
        // exception is thrown.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new RuntimeException("openssl did not finish decrypting " + keyFile);
        }
        // Exit code zero alone is not taken as success. The output must also contain a PEM
        // "PRIVATE KEY" header.
        if (p.exitValue() != 0 || !key.contains("PRIVATE KEY")) {
            throw new RuntimeException("openssl could not decrypt " + keyFile + ": " + err.trim());
        }
        return key;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies until the end of the stream and holds the whole output in memory before decoding
        // it as UTF-8.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
