package com.oracle.pic.rhino.common.device.fs;

import com.oracle.pic.rhino.common.command.ICommandExecutor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Mount checks and unmounts run mountpoint and umount through the command executor; the permission
 * calls use java.nio directly.
 */
public class FileSystemOpsImpl implements IFileSystemOps {

  private static final String COMMAND_UMOUNT_UBUNTU = "/bin/umount";
  private static final String COMMAND_UMOUNT = COMMAND_UMOUNT_UBUNTU;
  private static final String COMMAND_MOUNTPOINT_UBUNTU = "/bin/mountpoint";
  private static final String COMMAND_MOUNTPOINT = COMMAND_MOUNTPOINT_UBUNTU;

  private final ICommandExecutor commandExecutor;

  /**
   * Constructor.
   *
   * @param commandExecutor runs commands on the local OS.
   */
  public FileSystemOpsImpl(ICommandExecutor commandExecutor) {
    this.commandExecutor = commandExecutor;
  }

  /**
   * Checks to see if given path is a mountpoint.
   *
   * @param path to check.
   * @return true if the path is a mountpoint, false otherwise.
   */
  @Override
  public boolean isMounted(Path path) {
    // A non-directory is rejected with an exception rather than reported as not mounted.
    if (!Files.isDirectory(path)) {
      throw new IllegalArgumentException(
          "queried path " + path + " is not a directory so cannot be a mountpoint");
    }
    final List<String> cmdArgs = Arrays.asList(COMMAND_MOUNTPOINT, path.toString());
    // Only exit status 0 counts as mounted; any other status, including a failure of the check
    // itself, reads as not mounted.
    return 0 == commandExecutor.execute(new ProcessBuilder(cmdArgs), "").getStatusCode();
  }

  /**
   * Unmounts the mountpoint.
   *
   * @param mountpoint to unmount.
   */
  @Override
  public void unmount(Path mountpoint) {
    // Precondition: the path must be a mounted directory. isMounted throws first if it is not a
    // directory at all.
    if (!isMounted(mountpoint)) {
      throw new IllegalArgumentException("candidate path " + mountpoint + " is not a directory");
    }
    // -f forces the unmount; any nonzero exit is turned into an exception.
    final List<String> cmdArgs = Arrays.asList(COMMAND_UMOUNT, "-f", mountpoint.toString());
    final int statusCode = commandExecutor.execute(new ProcessBuilder(cmdArgs), null).getStatusCode();
    if (statusCode != 0) {
      throw new RuntimeException("failed to unmount " + mountpoint + " : error code " + statusCode);
    }
  }

  /**
   * Sets the file permissions on a local file / directory to the given POSIX style file permission
   * string.
   *
   * @param path path of the file / directory to set permissions on.
   * @param permsStr the permission string.
   */
  @Override
  public void setFilePermissions(Path path, String permsStr) {
    try {
      // Expects the nine-character form such as "rwxr-x---"; a malformed string throws
      // IllegalArgumentException, which is not wrapped here.
      Set<PosixFilePermission> perms = PosixFilePermissions.fromString(permsStr);
      // File systems without POSIX attributes throw UnsupportedOperationException, which is also
      // not wrapped.
      Files.setPosixFilePermissions(path, perms);
    } catch (IOException ex) {
      throw new RuntimeException(
          String.format(
              "failed to set file permissions [%s] on %s: %s", permsStr, path, ex.getMessage()),
          ex);
    }
  }

  /**
   * Gets the posix style file permissions of a local file / directory.
   *
   * @param path path of the file / directory to get permissions on.
   * @return permissions of the file / directory.
   */
  @Override
  public Set<PosixFilePermission> getFilePermissions(Path path) {
    try {
      return Files.getPosixFilePermissions(path);
    } catch (IOException ex) {
      throw new RuntimeException(
          String.format("failed to get file permissions for %s: %s", path, ex.getMessage()), ex);
    }
  }
}
