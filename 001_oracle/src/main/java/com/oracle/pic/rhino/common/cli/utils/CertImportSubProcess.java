package com.oracle.pic.rhino.common.cli.utils;

import com.google.common.base.Preconditions;
import com.oracle.pic.rhino.common.command.CommandExecutor;
import com.oracle.pic.rhino.common.command.ICommandExecutor;
import com.oracle.pic.rhino.common.command.ProcessOutput;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Import X509 certificates from an SSL-enabled https server into a key store file.
 * The JVM default key store ("jssecacerts" if it exists, otherwise "cacerts") is loaded when the key store file does not exist yet.
 */
public class CertImportSubProcess {
    private static final Logger LOG = LoggerFactory.getLogger(CertImportSubProcess.class);

    /**
     * in memory records on certs successfully imported
     */
    private static final Set<String> endpointHandled = new HashSet<>();

    private static final String PASSPHRASE_ENV = "CERT_IMPORT_SUB_PROCESS_PASSPHRASE";

    private String endpoint;
    private Path destKeyStorePath;

    private CertImportSubProcess(String endpoint, Path destKeyStorePath) {
        this.endpoint = endpoint;
        this.destKeyStorePath = destKeyStorePath;
    }

    /**
     * Run a sub java process that imports the certificate of an endpoint into
     * a custom or default key store. Sets system properties so that later SSL connections
     * pick up the imported certificate.
     *
     * @param endpoint "host[:port]" or "https://host[:port]" identifying the endpoint
     * @param customKeyStorePath (optional) key store file path to persist the certificate; when absent, the
     *                 "javax.net.ssl.trustStore" system property or the JVM jssecacerts path is used
     * @param keyStorePwd password of the key store
     * @return the key store path the certificate was imported into
     */
    public static Path importCertificate(String endpoint, Optional<Path> customKeyStorePath, String keyStorePwd) {
        // sanity check requires https format
        String[] prefixed = endpoint.split("://");
        Preconditions.checkArgument(prefixed.length == 1 || prefixed.length == 2, "Accepts only [https://]domain-name[:port]");

        // when no custom key store path is specified, then use whatever the sslContext factory expect.
        if (!customKeyStorePath.isPresent()) {
            // An explicit javax.net.ssl.trustStore property wins over the jssecacerts path. After
            // a first import sets that property, later calls without a custom path reuse the same
            // file.
            String custKS = System.getProperty(Constants.JVM_TRUST_STORE, JvmUtils.getJsseKeyStorePath().toString());
            customKeyStorePath = Optional.of(Paths.get(custKS));
        }

        // idempotent import a certificate
        String hostNameAndPort = prefixed.length == 1 ? prefixed[0] : prefixed[1];
        if (endpointHandled.contains(hostNameAndPort)) {
            LOG.info(String.format("CA from %s was imported to %s already", endpoint, customKeyStorePath.get().toString()));
            return customKeyStorePath.get();
        }
        LOG.info(String.format("Plan to import CA from %s into key store at %s", endpoint, customKeyStorePath.get().toString()));

        // run the import in a separate java process with the same classpath
        final Path javaBin = JvmUtils.getJavaBin();
        // The child runs this class's main with the same classpath, so it loads the key store with
        // the same code.
        final String classpath = System.getProperty(Constants.JAVA_CLASS_PATH);
        final String className = CertImportSubProcess.class.getName();
        List<String> command = new LinkedList<>();
        command.add(javaBin.toString());
        command.add("-cp");
        command.add(classpath);
        command.add(className);
        // Argument order must match main: host[:port], key store path; the password goes in the environment.
        command.add(hostNameAndPort);
        command.add(customKeyStorePath.get().toString());
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put(PASSPHRASE_ENV, keyStorePwd);
        final ICommandExecutor cmdExecutor = new CommandExecutor();
        final ProcessOutput certImportOutput = cmdExecutor.execute(builder, null);
        final String message = String.format("CertImportSubProcess.importCertificate(%s): %s", endpoint, certImportOutput);
        LOG.info(message);
        // A nonzero exit status throws before any system property changes or the endpoint is
        // recorded, so the import can be tried again.
        if (certImportOutput.getStatusCode() != 0) {
            throw new RuntimeException("Failed in CertImportSubProcess.importCertificate()");
        }

        // point later HTTPS connections at the updated trust store
        System.setProperty(Constants.JVM_TRUST_STORE, customKeyStorePath.get().toString());
        // The password is set as well because the store was saved with it.
        System.setProperty(Constants.JVM_TRUST_STORE_PWD, keyStorePwd);

        // The endpoint is recorded only after a successful import, so a failure leaves it eligible
        // for another attempt.
        endpointHandled.add(hostNameAndPort);
        return customKeyStorePath.get();
    }

    /**
     * @return JDK cacert files
     */
    public static Path getCaStorePath() {
        return CertImportSubProcess.constructDefaultKeyStorePathByName("cacerts");
    }

    /**
     * For example, java.home /opt/jdk with "cacerts" gives /opt/jdk/lib/security/cacerts.
     */
    private static Path constructDefaultKeyStorePathByName(String keyStoreName) {
        final String javaHome = JvmUtils.getJavaHome();
        return Paths.get(javaHome, "lib", "security", keyStoreName);
    }

    /**
     * Import certificate of an endpoint into a key store file.
     * This is to be run as a sub process started by {@code ProcessBuilder}.
     *
     * @param argv - arguments: "host[:port]", dest key store path, key store passphrase (or in the environment)
     * @throws Exception - failure in certificate import
     */
    public static void main(String[] argv) throws Exception {
        // This is the child entry point used by importCertificate: two or three arguments in that
        // order, the passphrase otherwise coming from the environment.
        if (argv.length != 2 && argv.length != 3) {
            throw new RuntimeException("Expecting argument - \"host[:port]\" \"keystoreFilepath\" \"keystore passphrase\"");
        }
        final String endpoint = argv[0];
        Path destKeyStorePath =  Paths.get(argv[1]);
        final String passphrase = argv.length == 3 ? argv[2] : System.getenv(PASSPHRASE_ENV);

        CertImportSubProcess certImporter = new CertImportSubProcess(endpoint, destKeyStorePath);
        certImporter.importCert(passphrase);
    }

    @SuppressWarnings("ConstantConditions")
    public static KeyStore loadDefaultKeyStore(final String keystorePassPhrase) {
        // Falls back to cacerts only when jssecacerts does not exist; an existing file that fails
        // to load throws instead. The same passphrase is used for either file.
        KeyStore ks = loadKeyStore(JvmUtils.getJsseKeyStorePath(), keystorePassPhrase);
        if (ks == null) {
            ks = loadKeyStore(CertImportSubProcess.getCaStorePath(), keystorePassPhrase);
        }
        return ks;
    }

    /**
     * Returns null only when the file is missing. Any load failure, including a wrong passphrase,
     * becomes a RuntimeException.
     */
    private static KeyStore loadKeyStore(Path keyStoreFilePath, final String keystorePassPhrase) {
        if (!Files.exists(keyStoreFilePath)) {
            System.out.println("Skip loading. KeyStore " + keyStoreFilePath + " is not found.");
            return null;
        }

        System.out.println("Loading KeyStore from " + keyStoreFilePath + "...");
        // load the key store file
        try (InputStream in = new FileInputStream(keyStoreFilePath.toFile())) {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(in, keystorePassPhrase.toCharArray());
            System.out.println("Loaded KeyStore from " + keyStoreFilePath);
            return ks;
        } catch (Exception e) {
            throw new RuntimeException("Failed loading KeyStore from " + keyStoreFilePath, e);
        }
    }

    private void importCert(final String passphrase) throws Exception {
        // The port defaults to 443 when there is no ':'. Text after a second ':' is ignored, and a
        // non-numeric port throws NumberFormatException.
        final String[] parts = this.endpoint.split(":");
        final String host = parts[0];
        final int port = parts.length == 1 ? 443 : Integer.parseInt(parts[1]);

        // The store written out is read from destKeyStorePath when it exists, otherwise built from
        // the JVM default store. The saved file is therefore that store plus the server chain.
        KeyStore ks = loadKeyStore(destKeyStorePath, passphrase);
        if (ks == null) {
            ks = loadDefaultKeyStore(passphrase);
        }

        final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(ks);
        final TrustManager[] trustManagerArray = trustManagerFactory.getTrustManagers();
        // Casts the first trust manager; any other type throws ClassCastException.
        final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerArray[0];
        SavingTrustManager tm = new SavingTrustManager(defaultTrustManager);

        final TrustManager[] trustManagers = new TrustManager[]{tm};
        SSLContext context = SSLContext.getInstance("SSL");
        context.init(null, trustManagers, null);
        SSLSocketFactory factory = context.getSocketFactory();

        // Get server certs if there is
        SSLSocket socket = null;
        try {
            socket = (SSLSocket) factory.createSocket(host, port);
            // A 10 second read timeout keeps a server that accepts the connection but never
            // completes the handshake from hanging the child.
            socket.setSoTimeout(10000);
            socket.startHandshake();

        } catch (SSLException e) {
            System.out.println(String.format("Must import Certificate from %s", endpoint));
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        // The chain is set whenever the handshake reached the server-certificate check, trusted or
        // not, so an already trusted chain is imported again.
        X509Certificate[] chain = tm.chain;
        if (chain == null) {
            System.out.println("Could not obtain server certificate chain");
        }  else {
           importNow(host, passphrase, chain, ks);
        }
    }

    private void importNow(String host, String passphrase, X509Certificate[] chain, KeyStore keyStore) throws Exception {
        System.out.println(String.format("Importing cert from %s and save to %s ...", host, destKeyStorePath.toFile().toString()));
        // Aliases are host-dts-1 to host-dts-N in chain order; a 3-certificate chain from h gives
        // h-dts-1, h-dts-2, h-dts-3. Existing entries with these aliases are replaced rather than
        // duplicated.
        int index = 1;
        for (X509Certificate cert : chain) {
            String alias = host + "-dts-" + index++;
            if (keyStore.containsAlias(alias)) {
                System.out.println("Delete existing alias from KeyStore " + alias);
                keyStore.deleteEntry(alias);
            }
            System.out.println("Add alias to KeyStore " + alias);
            keyStore.setCertificateEntry(alias, cert);
        }

        // persist the key store,
        try (OutputStream out = new FileOutputStream(this.destKeyStorePath.toFile())) {
            System.out.println("Save certificates into " + this.destKeyStorePath);
            keyStore.store(out, passphrase.toCharArray());
            System.out.println("Certificate successfully imported.");
        } catch (Exception f) {
            throw new Exception(String.format("Failed to save key store at %s", this.destKeyStorePath), f);
        }

    }

    /** Wraps a trust manager and records the server certificate chain seen during the handshake,
     * so that chain holds the peer certificates afterwards.
     */
    public static class SavingTrustManager implements X509TrustManager {

        private final X509TrustManager tm;
        private X509Certificate[] chain;

        public SavingTrustManager(X509TrustManager tm) {
            this.tm = tm;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // No issuers are advertised, since only the server check is used here.
            return new X509Certificate[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            // Only the client side of a handshake uses this manager, so client checks never apply.
            throw new UnsupportedOperationException();
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The chain is recorded before delegating, so it is kept even when the delegate throws
            // CertificateException.
            this.chain = chain;
            tm.checkServerTrusted(chain, authType);
        }
    }
}
