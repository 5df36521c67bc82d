/*
 * Keeps a resource's metadata as macOS extended attributes on one file by running the xattr
 * command-line tool as a child process for each operation. Every public operation builds an
 * argument list and passes it to executeCommand, which throws on a nonzero exit status and
 * otherwise returns the command's output lines. Set and delete first check key presence through
 * listMetadataKeys, so one call can start several processes, and the synchronized methods
 * serialize these calls on each instance. The constructor checks platform support and creates the
 * file if it is absent.
 */
package com.oracle.pic.rhino.common.metadata.impl;

import com.oracle.pic.rhino.common.command.CommandExecutor;
import com.oracle.pic.rhino.common.command.ProcessOutput;
import com.oracle.pic.rhino.common.metadata.IMetadataMgr;
import com.oracle.pic.rhino.common.metadata.exceptions.IOFailure;
import com.oracle.pic.rhino.common.metadata.exceptions.MaxMetadataCountExceeded;
import com.oracle.pic.rhino.common.metadata.exceptions.MetadataNotFound;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers to manage mac extended attributes metadata.
 */
public class MacExtAttrMetadataMgr implements IMetadataMgr {
    /**
     * Absolute path to the tool; isSupported also requires that this file exists.
     */
    private static final String XATTR_CMD = "/usr/bin/xattr";
    /**
     * Reported by getMaxKeyLength in place of the interface's own value.
     */
    private static final int MAX_KEY_LENGTH_ON_MAC = 127;

    /**
     * One static executor shared by every instance and by the static isSupported.
     */
    private static final CommandExecutor cmdExecutor = new CommandExecutor();

    private final Logger log;
    private final Path filePath;
    private final String resourceId;

    /**
     * Whether current environment supports mac file system extended attributes
     */
    public static boolean isSupported() {
        // Support needs the first uname output line to equal "Darwin" exactly. A nonzero uname
        // exit status makes executeCommand throw instead of returning false.
        List<String> cmd = Arrays.asList("/usr/bin/uname");
        List<String> result = executeCommand(cmd);
        boolean isSupported = CollectionUtils.isNotEmpty(result) && result.get(0).equals("Darwin");
        isSupported = isSupported && Files.exists(Paths.get(XATTR_CMD));
        return isSupported;
    }

    public MacExtAttrMetadataMgr(Path filePath, String resourceId) {
        // Adding resourceId to the logger name lets log lines from different resources be told
        // apart.
        this.log = LoggerFactory.getLogger(getClass() + "-" + resourceId);
        // The platform is checked before the file is created, so an unsupported environment fails
        // without leaving a file behind; each construction runs uname again.
        if (!isSupported()) {
            throw new RuntimeException("This MacExtMetadataMgr can only run on Mac OS with command " +
                    "xattr available");
        }
        if (!Files.exists(filePath)) {
            try {
                Files.createFile(filePath);
            } catch (IOException ex) {
                throw new IOFailure(String.format("Failed to create metadata file, %s", filePath), ex);
            }
        }
        this.filePath = filePath;
        this.resourceId = resourceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaxKeyLength() {
        return MAX_KEY_LENGTH_ON_MAC;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setMetadata(String metaKey, byte[] metaValue) {
        log.debug("Setting extended attribute: {}, value: {} for file: {}", metaKey, metaValue, filePath);
        validateKeyVal(metaKey, metaValue, resourceId);
        // The 256 limit applies only to new keys. For example, with 256 keys stored, overwriting
        // an existing key goes ahead, while adding a new key throws.
        if (!isMetadataPresent(metaKey) && listMetadataKeys().size() >= 256) {
            throw new MaxMetadataCountExceeded(resourceId, 256);
        }

        // The value goes to xattr as a command argument, so the bytes are first decoded as UTF-8
        // text.
        String metaValueString = new String(metaValue, StandardCharsets.UTF_8);
        List<String> cmd = Arrays.asList(XATTR_CMD, "-w", metaKey, metaValueString, filePath.toString());
        List<String> errors = executeCommand(cmd);
        // Any output line counts as a failure, even when the exit status is zero.
        if (CollectionUtils.isNotEmpty(errors)) {
            throw new RuntimeException("Failed in setMetadata(): " + String.join("\n", errors));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized byte[] getMetadata(String metaKey) {
        log.debug("Getting extended attribute: {} for file: {}", metaKey, filePath);
        validateKeyPresent(metaKey);

        // -p prints the value. The output lines are joined with "\n" and encoded as UTF-8, and an
        // empty output returns null.
        List<String> cmd = Arrays.asList(XATTR_CMD, "-p", metaKey, filePath.toString());
        List<String> result = executeCommand(cmd);
        if (CollectionUtils.isNotEmpty(result)) {
            // assume extended attribute only set once
            return String.join("\n", result).getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void deleteMetadata(String metaKey) {
        log.debug("Deleting extended attribute: {} for file: {}", metaKey, filePath);
        validateKeyPresent(metaKey);

        List<String> cmd = Arrays.asList(XATTR_CMD, "-d", metaKey, filePath.toString());
        List<String> errors = executeCommand(cmd);
        if (CollectionUtils.isNotEmpty(errors)) {
            throw new RuntimeException("Failed in deleteMetadata(): " + String.join("\n", errors));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Set<String> listMetadataKeys() {
        // With only the file path as argument, each output line is taken as one key name.
        List<String> cmd = Arrays.asList(XATTR_CMD, filePath.toString());
        List<String> list = executeCommand(cmd);
        return new HashSet<>(list);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean isMetadataPresent(String key) {
        // Each presence check starts a full xattr listing process.
        return listMetadataKeys().contains(key);
    }

    private void validateKeyPresent(String metaKey) {
        if (!isMetadataPresent(metaKey)) {
            throw new MetadataNotFound(resourceId, metaKey);
        }
    }

    /**
     * A nonzero exit status becomes a RuntimeException carrying the newline-joined arguments and
     * the output's text; otherwise the output lines are returned unchanged.
     */
    private static List<String> executeCommand(List<String> commandAndOptions) {
        ProcessBuilder processBuilder = new ProcessBuilder().command(commandAndOptions);
        ProcessOutput output = cmdExecutor.execute(processBuilder, null);
        if (output.getStatusCode() != 0) {
            throw new RuntimeException(String.format("Failed executing %s: %s",
                    String.join("\n", commandAndOptions),
                    output.toString()));
        }

        return output.getOutputLines();
    }
}
