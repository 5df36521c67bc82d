/*
 * Lists local whole-disk block devices and builds one DeviceInfo per disk from its /dev path, its
 * size in bytes and a serial number. getDevices runs lsblk once and then calls fetchSerialNumber
 * for each disk line, so hdparm -I runs once per disk. Both commands go through the injected
 * command executor. A non-zero exit status, empty lsblk output or a missing serial line throws an
 * exception instead of returning a partial list.
 */
package com.oracle.pic.rhino.common.device.hdd;

import com.oracle.pic.rhino.common.command.ICommandExecutor;
import com.oracle.pic.rhino.common.command.ProcessOutput;
import com.oracle.pic.rhino.common.device.block.DeviceInfo;
import com.oracle.pic.rhino.common.device.block.IDeviceDiscover;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class HDDDeviceDiscover implements IDeviceDiscover {

  private static final String COMMAND_LSBLK_UBUNTU = "/bin/lsblk";
  private static final String COMMAND_LSBLK = COMMAND_LSBLK_UBUNTU;
  private static final String LINUX_OPS_ARGS_IDENTIFIER = "-";
  private static final String LINUX_OPS_ARGS_BYTES_FORMAT = "b";
  private static final String LINUX_OPS_ARGS_NO_HEADINGS = "n";
  private static final String LINUX_OPS_ARGS_LIST_FORMAT = "l";
  private static final String LINUX_OPS_OUTPUT_COLS = "--output=";
  private static final String LINUX_OPS_OUTPUT_COLS_NAME = "NAME,SIZE,TYPE";
  private static final String FILE_TYPE_DISK = "disk";
  private static final Path DEV_DIR = Paths.get("/dev");
  private static final String COMMAND_HDPARM = "/sbin/hdparm";

  private final ICommandExecutor commandExecutor;

  /**
   * Constructor.
   *
   * @param commandExecutor runs commands on the local OS.
   */
  public HDDDeviceDiscover(ICommandExecutor commandExecutor) {
    this.commandExecutor = commandExecutor;
  }

  /**
   * Queries lsblk and hdparm for a list of attached local disk devices.
   *
   * @return list of local disk devices.
   */
  @Override
  public List<DeviceInfo> getDevices() {
    final List<DeviceInfo> filteredDisks = new ArrayList<>();
    // Builds lsblk -nlb --output=NAME,SIZE,TYPE, which prints no header and one device per line
    // with sizes in bytes, so a line splits into name, size and type, e.g. "sda 500107862016
    // disk".
    final ProcessBuilder processBuilder =
        new ProcessBuilder()
            .command(
                COMMAND_LSBLK,
                LINUX_OPS_ARGS_IDENTIFIER
                    + LINUX_OPS_ARGS_NO_HEADINGS
                    + LINUX_OPS_ARGS_LIST_FORMAT
                    + LINUX_OPS_ARGS_BYTES_FORMAT,
                LINUX_OPS_OUTPUT_COLS + LINUX_OPS_OUTPUT_COLS_NAME);
    final ProcessOutput processOutput = commandExecutor.execute(processBuilder, null);
    if (processOutput.getStatusCode() != 0) {
      throw new RuntimeException(
          String.format(
              "failed to detect HDD's: [%d] %s",
              processOutput.getStatusCode(), processOutput.getOutputLines()));
    }
    final List<String> disks = processOutput.getOutputLines();
    // An empty lsblk output is treated as a failure rather than as an empty device list.
    if (disks.size() <= 0) {
      throw new RuntimeException("Unable to discover any disks");
    }
    // Keeps each line that contains the text disk anywhere in it, so lines of type part and other
    // types without that text are dropped.
    disks.stream()
        .filter(line -> line.contains(FILE_TYPE_DISK))
        .collect(Collectors.toList())
        .forEach(
            disk -> {
              final String[] fields = StringUtils.split(disk);
              // fields[0] is the kernel name, e.g. sda, which resolves to /dev/sda. fields[1] is
              // the byte count, and Long.parseLong throws NumberFormatException on non-numeric
              // text.
              final Path diskPath = DEV_DIR.resolve(fields[0]);
              // disk size in bytes output
              final Long diskSizeBytes = Long.parseLong(fields[1]);
              filteredDisks.add(
                  new DeviceInfo(fetchSerialNumber(diskPath), diskPath, diskSizeBytes));
            });

    return filteredDisks;
  }

  /**
   * fetches the unique serial number of the given block device in the OS.
   *
   * @param blockDevice path of the block device.
   * @return string representation of the serial number.
   */
  private String fetchSerialNumber(Path blockDevice) {
    final List<String> cmdArgs =
        Arrays.asList(HDDDeviceDiscover.COMMAND_HDPARM, "-I", blockDevice.toString());
    final ProcessOutput processOutput = commandExecutor.execute(new ProcessBuilder(cmdArgs), null);
    if (processOutput.getStatusCode() != 0) {
      throw new RuntimeException(
          String.format(
              "failed to fetch serial number for block device %s [%d]",
              blockDevice.toString(), processOutput.getStatusCode()));
    }
    for (String line : processOutput.getOutputLines()) {
      // Each hdparm -I line is trimmed and split on colons. The label match ignores case and
      // surrounding spaces, and the first match wins: "Serial Number:   ABC123" yields "ABC123".
      final String[] fields = StringUtils.strip(line).split(":");
      if (fields.length >= 2 && fields[0].trim().equalsIgnoreCase("Serial Number")) {
        return StringUtils.strip(fields[1]);
      }
    }

    // Reached when hdparm exits with status 0 but prints no Serial Number line; the whole process
    // output goes into the message.
    throw new IllegalArgumentException(
        String.format(
            "Unable to find serial number for device: %s, processOutput: %s",
            blockDevice, processOutput.toString()));
  }
}
