/*
 * Discovers block disks on a Linux host by running lsblk through the injected command executor,
 * then reads each disk's serial number with hdparm and builds a DiskInfo of serial, /dev path and
 * byte size. getAttachedDisks calls getDeviceSerial once per disk line, so a single disk without a
 * readable serial makes the whole discovery throw. As a last step, disks whose path matches any
 * pattern in the reserved set are dropped.
 */
package com.oracle.pic.rhino.common.util;

import com.oracle.pic.rhino.common.command.ICommandExecutor;
import com.oracle.pic.rhino.common.command.ProcessOutput;
import com.oracle.pic.rhino.common.device.block.DiskInfo;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceManager {

    private static Logger LOG = LoggerFactory.getLogger(DeviceManager.class);
    private static final String LINUX_OPS_LSBLK = "lsblk";
    private static final String LINUX_OPS_ARGS_IDENTIFIER = "-";
    private static final String LINUX_OPS_ARGS_BYTES_FORMAT = "b";
    private static final String LINUX_OPS_ARGS_NO_HEADINGS = "n";
    private static final String LINUX_OPS_ARGS_LIST_FORMAT = "l";
    private static final String LINUX_OPS_HDPARM = "hdparm";
    private static final String LINUX_OPS_HDPARM_ARGS_1 = "-I";
    private static final String LINUX_DEFAULT_DISK_PATH_PREFIX = "/dev";
    private static final String LINUX_OPS_OUTPUT_COLS = "--" + "output=";
    private static final String LINUX_OPS_OUTPUT_COLS_NAME = "NAME,SIZE,TYPE";
    private static final String REGEX_SPACE_PARSER = "[ ]{1,}";
    private static final String FILE_TYPE_DISK = "disk";

    // disks to be ignored as part of disk list using regex pattern
    //TODO: Keep adding more patterns as found on different OS.
    private static final Set<String> reservedDisksPattern = new HashSet<>();

    private ICommandExecutor commandExecutor;

    /**
     * The constructor only stores the executor, and every command in this class runs through it.
     */
    public DeviceManager(ICommandExecutor commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    //Discovery of disks attached in the system
    public List<DiskInfo> getAttachedDisks() {
        List<DiskInfo> filteredDisks = new ArrayList<>();

        // Runs lsblk -nlb --output=NAME,SIZE,TYPE, which prints no header line, one device per
        // line and sizes in bytes, so each line reads like "sda 500107862016 disk".
        ProcessBuilder processBuilder = new ProcessBuilder().command(LINUX_OPS_LSBLK,
                LINUX_OPS_ARGS_IDENTIFIER + LINUX_OPS_ARGS_NO_HEADINGS +
                        LINUX_OPS_ARGS_LIST_FORMAT + LINUX_OPS_ARGS_BYTES_FORMAT,
                LINUX_OPS_OUTPUT_COLS + LINUX_OPS_OUTPUT_COLS_NAME);
        ProcessOutput processOutput = commandExecutor.execute(processBuilder, null);

        List<String> disks = processOutput.getOutputLines();


        // Empty lsblk output yields null rather than an empty list, so callers must check for
        // null.
        if (disks.size() <= 0) {
            LOG.error("Unable to discover any disk on this host!");
            return null;
        }
        LOG.debug("Total number of disks found before filtering, {}", disks.size());
        List<DiskInfo> finalFilteredDisks = filteredDisks;
        disks.stream().filter(line -> line.contains(FILE_TYPE_DISK)).collect(Collectors.toList())
                .forEach(disk -> {

                    // Splitting "sda 500107862016 disk" on runs of spaces puts the name sda at
                    // index 0 and the size 500107862016 at index 1; the name becomes the path
                    // /dev/sda.
                    String[] temp = disk.split(REGEX_SPACE_PARSER);
                    Path diskPath = Paths.get(LINUX_DEFAULT_DISK_PATH_PREFIX).resolve(temp[0]);
                    String serialNumber = getDeviceSerial(diskPath.toString());
                    finalFilteredDisks.add(new DiskInfo(serialNumber, diskPath, Long.parseLong(temp[1])));
                });

        // A disk is removed when its full path string, such as /dev/sda, matches any regex in
        // reservedDisksPattern; with no patterns in the set, every disk is kept.
        filteredDisks = finalFilteredDisks.stream()
                .filter(diskInfo -> reservedDisksPattern.stream().noneMatch(s -> diskInfo.getDiskPath().toString().matches(s)))
                .collect(Collectors.toList());
        return filteredDisks;
    }

    //Get serial number info from disk, if not found throw an exception.
    public String getDeviceSerial(String path) {
        ProcessBuilder processBuilder = new ProcessBuilder().command(LINUX_OPS_HDPARM, LINUX_OPS_HDPARM_ARGS_1, path);
        ProcessOutput processOutput = commandExecutor.execute(processBuilder, null);

        List<String> commandOutput = processOutput.getOutputLines();
        List<String> commandOutputFiltered = commandOutput.stream().filter(s -> s.contains("Serial Number:")).collect(Collectors.toList());

        if (commandOutputFiltered.size() <= 0) {
            LOG.error("Unable to detect serial number for device {}", path);
            throw new RuntimeException("Serial number not found for device path " + path);
        }
        // The first line containing "Serial Number:" is split on the colon and the spaces after
        // it, so "Serial Number:   XYZ123" yields XYZ123. The RuntimeException thrown above
        // propagates out of getAttachedDisks.
        String serialNumber = commandOutputFiltered.get(0).split(":\\s*")[1].trim();
        return serialNumber;
    }
}
