/*
 * Lazily reads the host's identity and caches it in static fields: the canonical hostname from the
 * local InetAddress, plus the region, AD, physical AD and fault domain number, each from the first
 * line of a fixed file under /etc. Every public getter is static synchronized on the class, so
 * each check-then-load runs under one lock and concurrent first calls load a value only once.
 * Failures are logged and returned as empty. Only the hostname caches its failure; the file-backed
 * fields stay null and are read again on the next call.
 */
package com.oracle.pic.commons.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Optional;
import java.util.OptionalInt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to the hostname, region (internal name), AD (internal name) and FD (number) of the host.
 */
public class HostUtils {

    private static final Logger log = LoggerFactory.getLogger(HostUtils.class);

    private static final String REGION_FILE_PATH = "/etc/region";
    private static final String AD_FILE_PATH = "/etc/availability-domain";
    private static final String PHYSICAL_AD_FILE_PATH = "/etc/physical-availability-domain";
    private static final String FD_FILE_PATH = "/etc/fault-domain";

    /**
     * Null means not yet resolved. Once set, an empty Optional records a failed lookup, which is
     * never retried.
     */
    private static Optional<String> hostName;
    private static String regionName;
    private static String adName;
    private static String physicalAdName;
    private static Integer fdNumber;

    public static synchronized Optional<String> getHostName() {
        if (hostName == null) {
            try {
                hostName = Optional.of(InetAddress.getLocalHost().getCanonicalHostName());
            } catch (UnknownHostException ex) {
                log.info("Cannot get hostname. Cause: {}.", ex.getMessage());
                hostName = Optional.empty();
            }
        }
        return hostName;
    }

    public static synchronized Optional<String> getRegionName() {
        if (regionName == null) {
            try {
                // An empty file makes readLine return null, so the field stays null, the result is
                // empty and the file is read again on the next call.
                regionName = readFileLine(REGION_FILE_PATH);
            } catch (FileNotFoundException ex) {
                log.info("RegionName file '{}' not found. Cause: {}.", REGION_FILE_PATH, ex.getMessage());
                return Optional.empty();
            } catch (IOException ex) {
                log.info("Failed to read from file '{}'. Cause: {}.", REGION_FILE_PATH, ex.getMessage());
                return Optional.empty();
            }
        }
        return Optional.ofNullable(regionName);
    }

    public static synchronized Optional<String> getAdName() {
        if (adName == null) {
            try {
                adName = readFileLine(AD_FILE_PATH);
            } catch (FileNotFoundException ex) {
                log.warn("AdName file '{}' not found. Cause: {}.", AD_FILE_PATH, ex.getMessage());
                return Optional.empty();
            } catch (IOException ex) {
                log.warn("Failed to read from file '{}'. Cause: {}.", AD_FILE_PATH, ex.getMessage());
                return Optional.empty();
            }
        }
        return Optional.ofNullable(adName);
    }

    public static synchronized Optional<String> getPhysicalAdName() {
        if (physicalAdName == null) {
            try {
                physicalAdName = readFileLine(PHYSICAL_AD_FILE_PATH);
            } catch (FileNotFoundException ex) {
                log.warn("AdName file '{}' not found. Cause: {}.", PHYSICAL_AD_FILE_PATH, ex.getMessage());
                return Optional.empty();
            } catch (IOException ex) {
                log.warn("Failed to read from file '{}'. Cause: {}.", PHYSICAL_AD_FILE_PATH, ex.getMessage());
                return Optional.empty();
            }
        }
        return Optional.ofNullable(physicalAdName);
    }

    /**
     * @return The FD number read from the fault domain file, or <code>empty()</code> if it cannot be found,
     *         read or is out of range.
     */
    public static synchronized OptionalInt getFdNumber() {
        // Only a parsed value from 0 through 4 stays cached. Every failure path leaves fdNumber
        // null, so the file is read again on the next call.
        if (fdNumber == null) {
            String fdValue = null;
            try {
                fdValue = readFileLine(FD_FILE_PATH);
                // A file with no line passes null to parseInt, which throws NumberFormatException,
                // handled below. The assignment never happens, so the field stays null.
                fdNumber = Integer.parseInt(fdValue);
                if (fdNumber < 0 || fdNumber > 4) {
                    log.warn("Invalid fault domain number {} read from {}. Defaulting to unspecified.", fdNumber, FD_FILE_PATH);
                    // Reset before returning so that an out-of-range value, such as 7, is not
                    // served from the cache on a later call.
                    fdNumber = null;
                    return OptionalInt.empty();
                }
            } catch (FileNotFoundException ex) {
                log.info("Fault domain file '{}' not found. Defaulting to unspecified.", FD_FILE_PATH);
                return OptionalInt.empty();
            } catch (IOException ex) {
                log.info("Failed to read from file '{}'. Cause: {}. Defaulting to unspecified.",
                        FD_FILE_PATH, ex.getMessage());
                return OptionalInt.empty();
            } catch (NumberFormatException ex) {
                // fdValue is null here when the file had no line.
                log.info("Failed to parse fault domain number from '{}'. Cause: {}.",
                        fdValue != null ? fdValue : "null", ex.getMessage());
                return OptionalInt.empty();
            }
        }
        return OptionalInt.of(fdNumber);
    }

    /**
     * Returns only the first line without its terminator, or null for an empty file.
     * Try-with-resources closes the reader even when reading throws.
     */
    private static String readFileLine(String filePath) throws IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            return br.readLine();
        }
    }
}
