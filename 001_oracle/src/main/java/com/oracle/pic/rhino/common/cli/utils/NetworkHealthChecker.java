/*
 * Tests whether a TLS handshake with an endpoint succeeds, running the test in a separate JVM.
 * check launches the same java binary and classpath with this class as the main class, passing the
 * endpoint as an argument and the keystore passphrase through an environment variable. The child's
 * main parses the endpoint, loads the keystore through CertImportSubProcess, wraps the default
 * trust manager and opens a socket to handshake. The parent logs and prints the child's output and
 * throws when the exit status is nonzero.
 */
package com.oracle.pic.rhino.common.cli.utils;

import com.google.common.base.Preconditions;
import com.oracle.pic.rhino.common.command.CommandExecutor;
import com.oracle.pic.rhino.common.command.ICommandExecutor;
import com.oracle.pic.rhino.common.command.ProcessOutput;

import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkHealthChecker {

    private static final Logger LOG = LoggerFactory.getLogger(NetworkHealthChecker.class);

    private static final String PASSPHRASE_ENV = "NETWORK_HEALTH_CHECKER_PASSPHRASE";

    /**
     * Blocks while the child JVM runs, through CommandExecutor.execute.
     */
    public static boolean check(String endpoint, String passphrase) {
        Path javaBin = JvmUtils.getJavaBin();
        String classpath = System.getProperty("java.class.path");
        String className = NetworkHealthChecker.class.getName();

        List<String> command = new LinkedList<>();
        command.add(javaBin.toString());
        command.add("-cp");
        command.add(classpath);
        command.add(className);
        command.add(endpoint);

        ProcessBuilder builder = new ProcessBuilder(command);
        // The passphrase goes into the child's environment rather than its argument list, and main
        // reads it back from NETWORK_HEALTH_CHECKER_PASSPHRASE when only the endpoint is given.
        builder.environment().put(PASSPHRASE_ENV, passphrase);

        ICommandExecutor cmdExecutor = new CommandExecutor();
        ProcessOutput healthCheckOutput = cmdExecutor.execute(builder, null);

        String message = String.format("NetworkHealthChecker.check(%s): %s", endpoint, healthCheckOutput);

        LOG.info(message);

        // Display message again as direct print to console
        System.out.println(message);

        // An uncaught exception in the child's main exits the JVM with a nonzero status, which
        // becomes a RuntimeException here after the output has been logged and printed.
        if (healthCheckOutput.getStatusCode() != 0) {
            throw new RuntimeException("Failed in NetworkHealthChecker.check()");
        }

        return false;
    }

    public static void main(String [] argv) throws Exception {
        // The endpoint, then the keystore passphrase as a second argument or in the environment.
        if (argv.length != 1 && argv.length != 2) {
            throw new RuntimeException("Expecting argument - \"host[:port]\" \"keystore passphrase\"");
        }

        String endpoint = argv[0];
        // A second argument takes precedence over the environment variable; with neither,
        // passphrase is null and is passed to loadDefaultKeyStore as such.
        String passphrase = argv.length == 2 ? argv[1] : System.getenv(PASSPHRASE_ENV);
        NetworkHealthChecker checker = new NetworkHealthChecker();
        checker.checkNow(endpoint, passphrase);
    }

    private boolean checkNow(String endpoint, String passphrase) {
        String host;
        int port;

        String[] prefixed = endpoint.split("://");
        Preconditions.checkArgument(prefixed.length == 2, "Accepts only https://domain-name[:port]");

        String[] c = prefixed[1].split(":");
        host = c[0];
        port = c.length == 1 ? 443 : Integer.parseInt(c[1]);

        System.out.println("Opening SSL connection to " + host + ":" + port + "...");

        KeyStore ks = CertImportSubProcess.loadDefaultKeyStore(passphrase);

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(ks);

            TrustManager[] _trustManagers = trustManagerFactory.getTrustManagers();

            // Only the first trust manager from the factory is used, and it must be an
            // X509TrustManager or the cast throws; it is then handed to
            // CertImportSubProcess.SavingTrustManager.
            X509TrustManager defaultTrustManager = (X509TrustManager) _trustManagers[0];
            CertImportSubProcess.SavingTrustManager tm = new CertImportSubProcess.SavingTrustManager(defaultTrustManager);

            TrustManager[] trustManagers = new TrustManager[]{tm};

            SSLContext context = SSLContext.getInstance("SSL");
            context.init(null, trustManagers, null);

            SSLSocketFactory factory = context.getSocketFactory();
            SSLSocket socket = null;

            try {
                socket = (SSLSocket) factory.createSocket(host, port);
                // The 10-second timeout applies to reads on the connected socket, including those
                // during the handshake; the connect done by createSocket is not bounded by it.
                socket.setSoTimeout(10000);
                socket.startHandshake();

                System.out.println("SSL handshake passed");

            } finally {
                // The socket is closed whether or not the handshake succeeds; a handshake failure
                // then propagates out of main wrapped in a RuntimeException.
                if (socket != null) {
                    socket.close();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return false;
    }
}
