package com.oracle.pic.rhino.common.device.iscsi;

import com.oracle.pic.rhino.common.command.ICommandExecutor;
import com.oracle.pic.rhino.common.command.ProcessOutput;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic iSCSI operations such as discover, login and logout. These call iscsiadm and are not
 * implementing the IDeviceOps interface.
 */
public class iSCSIDeviceOps implements IiSCSIDeviceOps {

  public static final Logger LOG = LoggerFactory.getLogger(iSCSIDeviceOps.class);

  private static final String COMMAND_ISCSIADM = "/sbin/iscsiadm";
  private static final Path DEV_DIR = Paths.get("/dev");

  // error strings returned by iscsiadm in iscsi_error.h
  private static final String[] iscsiAdmErrors = {
    "ISCSI_SUCCESS",
    "ISCSI_ERR",
    "ISCSI_ERR_SESS_NOT_FOUND",
    "ISCSI_ERR_NOMEM",
    "ISCSI_ERR_TRANS",
    "ISCSI_ERR_LOGIN ",
    "SCSI_ERR_IDBM",
    "ISCSI_ERR_INVAL",
    "ISCSI_ERR_TRANS_TIMEOUT",
    "ISCSI_ERR_INTERNAL",
    "ISCSI_ERR_LOGOUT ",
    "ISCSI_ERR_PDU_TIMEOUT",
    "ISCSI_ERR_TRANS_NOT_FOUND",
    "ISCSI_ERR_ACCESS",
    "ISCSI_ERR_TRANS_CAPS",
    "ISCSI_ERR_SESS_EXISTS",
    "ISCSI_ERR_INVALID_MGMT_REQ",
    "SCSI_ERR_ISNS_UNAVAILABLE",
    "ISCSI_ERR_ISCSID_COMM_ERR",
    "ISCSI_ERR_FATAL_LOGIN",
    "ISCSI_ERR_ISCSID_NOTCONN",
    "ISCSI_ERR_NO_OBJS_FOUND",
    "ISCSI_ERR_SYSFS_LOOKUP",
    "ISCSI_ERR_HOST_NOT_FOUND",
    "ISCSI_ERR_LOGIN_AUTH_FAILED",
    "ISCSI_ERR_ISNS_QUERY",
    "ISCSI_ERR_ISNS_REG_FAILED"
  };
  /**
   * Exit code for no matching records; it is index 21 in iscsiAdmErrors, so that table must stay
   * in exit-code order.
   */
  private static final int ISCSI_NO_OBJS_FOUND = 21;

  private final ICommandExecutor commandExecutor;

  /**
   * Constructs the object.
   *
   * @param devDir device directory; not used.
   * @param commandExecutor runs commands on the local OS.
   */
  public iSCSIDeviceOps(Path devDir, ICommandExecutor commandExecutor) {
    this.commandExecutor = commandExecutor;
  }

  public iSCSIDeviceOps(ICommandExecutor commandExecutor) {
    this(DEV_DIR, commandExecutor);
  }

  /**
   * Logs into the iSCSI target as specified by the ipAddrString and discover all the LUN's exposed
   * by the iscsi target. Also waits a few seconds for the operation to actually complete.
   *
   * @param ipAddrString ipv4 address or fully qualified iSCSI target idns name
   */
  @Override
  public void discoverAndMapLUNs(String ipAddrString) {
    // first log out of all targets
    try {
      // Logs out of every recorded node, not only ipAddrString, so sessions to other targets are
      // dropped too. Exit 21 means nothing to log out of and is accepted.
      final List<String> cmdArgs = Arrays.asList(COMMAND_ISCSIADM, "-m", "node", "--logout");
      final ProcessOutput processOutput = commandExecutor.execute(new ProcessBuilder(cmdArgs), null);
      final int statusCode = processOutput.getStatusCode();
      if (statusCode != 0 && statusCode != ISCSI_NO_OBJS_FOUND) {
        throw new RuntimeException(
            String.format(
                "failed to log out of LUN's at iscsi target %s [%d]", ipAddrString, statusCode));
      }
    } catch (Exception ex) {
      // This catch also wraps the status-code exception just above, so that message appears
      // nested.
      throw new RuntimeException(
          String.format(
              "iscsiadm failed to log out of LUN's at iscsi target %s: %s",
              ipAddrString, ex.getMessage()),
          ex);
    }

    try {
      // sendtargets discovery records the target's nodes so the later login can find them; any
      // nonzero exit fails the whole call.
      final List<String> cmdArgs = Arrays.asList(
          COMMAND_ISCSIADM, "-m", "discovery", "-t", "sendtargets", "-p", ipAddrString);
      final ProcessOutput processOutput = commandExecutor.execute(new ProcessBuilder(cmdArgs), null);
      final int statusCode = processOutput.getStatusCode();
      if (statusCode != 0) {
        throw new RuntimeException(
            String.format(
                "iSCSI target discovery failed at %s [%s]",
                ipAddrString, getISCSIErrorCodeStr(statusCode)));
      }
      final Set<String> iqns = new HashSet<>();
      // Each output line must contain a space; the second token is taken as the IQN, e.g.
      // "addr:3260,1 iqn.a:t1" gives "iqn.a:t1". The set is only logged.
      processOutput.getOutputLines().forEach(line -> iqns.add(line.split(" ")[1]));
      LOG.info(String.format("discovered iSCSI targets with these IQNs: %s", iqns));
    } catch (Exception ex) {
      throw new RuntimeException(
          String.format(
              "isciadm discovery failed on target %s: %s", ipAddrString, ex.getMessage()),
          ex);
    }

    // login to all discovered targets, discovered OS devices are created
    List<String> cmdArgs =
        Arrays.asList(COMMAND_ISCSIADM, "-m", "node", "--login", "-p", ipAddrString);
    // Logs into every discovered node at this portal, which creates the OS block devices.
    ProcessOutput processOutput = commandExecutor.execute(new ProcessBuilder(cmdArgs), null);
    int statusCode = processOutput.getStatusCode();
    if (statusCode != 0) {
      throw new RuntimeException(
          String.format(
              "iSCSI login failed at %s [%s]", ipAddrString, getISCSIErrorCodeStr(statusCode)));
    }
    LOG.info("logged into all targets");

    // Gives the OS time to create the device nodes before callers look for them.
    sleep();
  }

  /**
   * Logouts of iSCSI sessions to the given iSCSI target.
   *
   * @param ipAddrString address of the iSCSI target.
   */
  @Override
  public void logoutISCSITargets(String ipAddrString) {
    // Logout of all targets
    List<String> cmdArgs =
        Arrays.asList(COMMAND_ISCSIADM, "-m", "node", "--logout", "-p", ipAddrString);
    ProcessOutput processOutput = commandExecutor.execute(new ProcessBuilder(cmdArgs), null);
    int statusCode = processOutput.getStatusCode();
    // Unlike discoverAndMapLUNs, this logout is limited to the given portal; exit 21 again means
    // no sessions.
    if (statusCode != 0 && statusCode != ISCSI_NO_OBJS_FOUND) {
      throw new RuntimeException(
          String.format(
              "iSCSI logout failed at %s [%s]", ipAddrString, getISCSIErrorCodeStr(statusCode)));
    }
    LOG.info("logged out of all iSCSI targets");

    // Delete discovery database from that target
    cmdArgs = Arrays.asList(COMMAND_ISCSIADM, "-m", "discovery", "-o", "delete", "-p", ipAddrString);
    processOutput = commandExecutor.execute(new ProcessBuilder(cmdArgs), null);
    statusCode = processOutput.getStatusCode();
    // Exit code 7 is accepted besides 0, so a reset rejected with that code does not fail the
    // logout.
    if (statusCode != 0 && statusCode != 7) {
      throw new RuntimeException(
          String.format(
              "iSCSI discovery database reset failed at %s [%s]",
              ipAddrString, getISCSIErrorCodeStr(statusCode)));
    }
    LOG.info("cleaned up iSCSI discovery database");
  }

  /**
   * Bounds safe routine to get iscsi error code str index returned by iscsiadm to a error string
   * that iscsiadm uses internally.
   *
   * @param returnCode exit code of iscsiadm.
   * @return string representation of the error code or the integer as string if it is out of range.
   */
  private static String getISCSIErrorCodeStr(int returnCode) {
    // Codes at or beyond the table length come back as plain numbers, e.g. 24 gives
    // "ISCSI_ERR_LOGIN_AUTH_FAILED" and 40 gives "40".
    if (returnCode < iscsiAdmErrors.length) {
      return iscsiAdmErrors[returnCode];
    }

    return Integer.toString(returnCode);
  }

  /**
   * sleeps for three times the given number of seconds.
   *
   * @param numSeconds base number of seconds to sleep for.
   */
  private static void sleep(int numSeconds) {
    try {
      // 1000L makes the millisecond product a long; only numSeconds * 3 is computed as int.
      Thread.sleep(numSeconds * 3 * 1000L);
    } catch (Exception e) {
      // An interrupted wait ends early and is only logged; the method still returns normally.
      LOG.info("waiting interrupted");
    }
  }

  /** Simple default 3 sec sleep */
  protected static void sleep() {
    // Three seconds: one base second times the factor of three.
    sleep(1);
  }
}
