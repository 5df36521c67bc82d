/*
 * Every process method wraps a command lambda the same way. It builds the clients the command
 * needs, calls the command, and sends any exception to fail, which logs the stack trace at debug
 * level, prints one error line and returns null. The transfer service holder is opened in
 * try-with-resources, so it is closed whether the command returns or throws. buildCcp chooses the
 * holder on each call.
 */
package com.oracle.pic.rhino.common.cli;

import com.oracle.pic.rhino.common.cli.xa.XaCpClient;
import com.oracle.pic.rhino.common.client.CcpClientHolder;
import com.oracle.pic.rhino.common.client.offline.OfflineStore;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a command: builds the clients it needs for the profile, hands them to the command and reports a
 * failure as one error line. In offline mode (DTS_CLI_OFFLINE_MODE=true) the transfer service clients work
 * on the local store in DTS_CLI_OFFLINE_DIR instead of calling the service.
 */
public class CommandProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(CommandProcessor.class);

    /**
     * The result of the command, or null when it failed.
     */
    public static <T> T processConsumer(ClientConsumers.Consumer<T> consumer) {
        try {
            return consumer.accept();
        } catch (Exception e) {
            return fail(e);
        }
    }

    public static <T> T processCcpClient(String profile, ClientConsumers.CcpClientConsumer<T> consumer) {
        // The holder is closed before the result reaches the caller. A result must not rely on the
        // holder staying open.
        try (CcpClientHolder ccp = buildCcp(profile)) {
            return consumer.accept(ccp);
        } catch (Exception e) {
            return fail(e);
        }
    }

    /**
     * With skipCasperCheck the command gets no object storage clients (null) and must not use them.
     */
    public static <T> T processCasperAndCcpClient(String profile, ClientConsumers.CasperCcpClientConsumer<T> consumer,
                                                  boolean skipCasperCheck) {
        try (CcpClientHolder ccp = buildCcp(profile)) {
            // Building the object storage clients happens after the holder is open. If it throws,
            // the holder is still closed and the error is reported through fail.
            MultipleCasperClients casper = skipCasperCheck ? null : ClientFactory.buildCasperClients(profile, false);
            return consumer.accept(casper, ccp);
        } catch (Exception e) {
            return fail(e);
        }
    }

    public static <T> T processXacpConsumer(String applianceProfile, ClientConsumers.XacpClientConsumer<T> consumer) {
        try {
            // The appliance client is not put in try-with-resources, so this class never closes
            // it.
            return consumer.accept(ClientFactory.buildXaCpClient(applianceProfile));
        } catch (Exception e) {
            return fail(e);
        }
    }

    public static <T> T processXacpCcpConsumer(String profile, String applianceProfile,
                                               ClientConsumers.XacpCcpClientConsumer<T> consumer) {
        try (CcpClientHolder ccp = buildCcp(profile)) {
            // The appliance client is built after the holder is open, so a failure here still
            // closes the holder.
            XaCpClient xa = ClientFactory.buildXaCpClient(applianceProfile);
            return consumer.accept(xa, ccp);
        } catch (Exception e) {
            return fail(e);
        }
    }

    public static <T> T processXacpCcpCasperConsumer(String profile, String applianceProfile,
                                                     ClientConsumers.XacpCcpCasperClientConsumer<T> consumer) {
        try (CcpClientHolder ccp = buildCcp(profile)) {
            XaCpClient xa = ClientFactory.buildXaCpClient(applianceProfile);
            // Object storage clients are always built here. Unlike processCasperAndCcpClient,
            // there is no flag to skip them.
            MultipleCasperClients casper = ClientFactory.buildCasperClients(profile, false);
            return consumer.accept(xa, ccp, casper);
        } catch (Exception e) {
            return fail(e);
        }
    }

    /**
     * Runs one call to the transfer appliance. A failure is reported and gives null, so the command can
     * stop without a stack trace.
     */
    public static <T> T wrapXacpCmd(Callable<T> call) {
        try {
            // Checked exceptions from the callable are caught too, since Exception covers them.
            return call.call();
        } catch (Exception e) {
            return fail(e);
        }
    }

    private static CcpClientHolder buildCcp(String profile) throws Exception {
        // The offline switch takes precedence over the profile. When it is on, profile is not
        // passed on and the holder works on the local store.
        if (OfflineStore.isEnabled()) {
            return ClientFactory.buildOfflineClient();
        }
        return ClientFactory.buildCcpHttpClient(profile);
    }

    private static <T> T fail(Exception e) {
        // The full stack trace goes only to the debug log. The console gets the message alone.
        LOG.debug("Command failed", e);
        // An exception without a message, such as a bare NullPointerException, falls back to
        // toString, so the line never reads "Error: null".
        new Display().error(e.getMessage() != null ? e.getMessage() : e.toString());
        return null;
    }
}
