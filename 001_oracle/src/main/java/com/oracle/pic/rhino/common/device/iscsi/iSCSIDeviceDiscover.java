package com.oracle.pic.rhino.common.device.iscsi;

import com.oracle.pic.rhino.common.command.ICommandExecutor;
import com.oracle.pic.rhino.common.command.ProcessOutput;
import com.oracle.pic.rhino.common.device.block.DeviceInfo;
import com.oracle.pic.rhino.common.device.block.IDeviceDiscover;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds iSCSI LUNs through the by-path symlinks under devDir and sizes each with lsblk; devDir can
 * be swapped for another root.
 */
public class iSCSIDeviceDiscover implements IDeviceDiscover {

  private static final Path DEV_DIR = Paths.get("/dev");

  private static final String COMMAND_LSBLK = "/bin/lsblk";
  private static final String LINUX_OPS_ARGS_IDENTIFIER = "-";
  private static final String LINUX_OPS_ARGS_BYTES_FORMAT = "b";
  private static final String LINUX_OPS_ARGS_NO_HEADINGS = "n";
  private static final String LINUX_OPS_ARGS_LIST_FORMAT = "l";
  private static final String LINUX_OPS_OUTPUT_COLS = "--output=";
  private static final String LINUX_OPS_OUTPUT_COLS_NAME = "TYPE,SIZE";

  private final Path devDir;
  private final ICommandExecutor commandExecutor;

  public static final Logger LOG = LoggerFactory.getLogger(iSCSIDeviceDiscover.class);

  /**
   * constructor.
   *
   * @param devDir used for discovery.
   * @param commandExecutor runs commands on the local OS.
   */
  public iSCSIDeviceDiscover(Path devDir, ICommandExecutor commandExecutor) {
    this.devDir = devDir;
    this.commandExecutor = commandExecutor;
  }

  public iSCSIDeviceDiscover(ICommandExecutor commandExecutor) {
    this(DEV_DIR, commandExecutor);
  }

  /**
   * Looks in $devDir/disk/by-path/ to discover the active LUN's. Returns a list of DeviceInfo
   * objects with the associated LUN id, path and size for each LUN.
   *
   * @return list of iSCSI LUN device objects in the OS.
   */
  @Override
  public List<DeviceInfo> getDevices() {
    // Each DeviceInfo is keyed by the target IQN, points at devDir plus the linked device name,
    // and costs one lsblk call.
    return getAllMappedLUNs()
        .entrySet()
        .stream()
        .map(entry -> {
          final Path blockDevicePath = devDir.resolve(entry.getValue());
          return new DeviceInfo(entry.getKey(), blockDevicePath, getDeviceSize(blockDevicePath));
        })
        .collect(Collectors.toList());
  }

  /**
   * Lookup the block device size for the given blockDevicePath using lsblk.
   *
   * @param blockDevicePath path of the block device.
   * @return size of the given block device in bytes.
   */
  private long getDeviceSize(Path blockDevicePath) {
    // Runs "lsblk -nlb --output=TYPE,SIZE <device>"; the listing covers the device's partitions as
    // well as the disk itself.
    final ProcessBuilder processBuilder =
        new ProcessBuilder()
            .command(
                COMMAND_LSBLK,
                LINUX_OPS_ARGS_IDENTIFIER
                    + LINUX_OPS_ARGS_NO_HEADINGS
                    + LINUX_OPS_ARGS_LIST_FORMAT
                    + LINUX_OPS_ARGS_BYTES_FORMAT,
                LINUX_OPS_OUTPUT_COLS + LINUX_OPS_OUTPUT_COLS_NAME,
                blockDevicePath.toString());
    final ProcessOutput processOutput = commandExecutor.execute(processBuilder, null);
    if (processOutput.getStatusCode() != 0) {
      throw new RuntimeException(
          String.format(
              "failed to find block device %s using lsblk [%d]",
              blockDevicePath, processOutput.getStatusCode()));
    }
    // lsblk output looks like this
    // disk        8589934592
    // part  536870912
    // part 8053063680
    return processOutput
        .getOutputLines()
        .stream()
        .filter(
            line -> {
              // The list format has no tree indentation, so a line splits into exactly TYPE and
              // SIZE; only the first "disk" line is used.
              final String[] fields = line.split("\\s+");
              return fields.length == 2 && fields[0].equals("disk");
            })
        .findFirst()
        .map(line -> Long.valueOf(line.split("\\s+")[1]))
        .orElseThrow(
            () -> new RuntimeException("failed to find block device " + blockDevicePath.toString()));
  }

  /**
   * looks for iSCSI devices and returns a Map of IQN to device name. Works by looking in
   * $devDir/disk/by-path and finds all iSCSI devices.
   *
   * @return map of iSCSI IQN to device name. Returned device name does not have the /dev prefix.
   *     For example, returned device name could sda etc.
   * @throws RuntimeException in case $devDir/disk/by-path does not exist or is not a directory.
   */
  public Map<String, String> getAllMappedLUNs() {
    final Map<String, String> deviceList = new HashMap<>();
    final Path diskByPath = devDir.resolve("disk/by-path");
    final File diskByPathDir = new File(diskByPath.toString());

    // Without a by-path directory no mapping can be read, so this throws instead of returning an
    // empty map.
    if (!diskByPathDir.isDirectory()) {
      throw new RuntimeException(diskByPath.toString() + " is not a directory");
    }

    for (String fName : diskByPathDir.list()) {
      final Path diskPath = diskByPath.resolve(fName);
      try {
        // Only symlinks are examined, and the link is read before the iSCSI name check, so an
        // unreadable link of any kind aborts the scan.
        if (Files.isSymbolicLink(diskPath)) {
          final String deviceName = Files.readSymbolicLink(diskPath).getFileName().toString();
          if (fName.contains("-iscsi-") && !fName.matches(".*-part\\d+")) {
            // The IQN is the text between "-iscsi-" and "-lun-", e.g.
            // "ip-x:3260-iscsi-iqn.a:t1-lun-1" gives "iqn.a:t1". A name with "-iscsi-" must also
            // contain "-lun-" after it, or substring throws.
            final String iscsiIQN =
                fName.substring(
                    fName.indexOf("-iscsi-") + "-iscsi-".length(),
                    fName.indexOf("-lun-"));
            // One entry per IQN: when several LUNs share a target, the last one listed replaces
            // the others, and listing order is not defined.
            deviceList.put(iscsiIQN, deviceName);
          }
        }
      } catch (IOException ex) {
        throw new RuntimeException(
            String.format("error examining %s: %s", diskPath, ex.getMessage()), ex);
      }
    }
    return deviceList;
  }
}
