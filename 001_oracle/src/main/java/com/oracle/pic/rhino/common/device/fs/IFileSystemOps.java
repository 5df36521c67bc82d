package com.oracle.pic.rhino.common.device.fs;

import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

/**
 * Mount and permission operations on local paths. No method declares a checked exception, so
 * failures reach callers unchecked.
 */
public interface IFileSystemOps {
  /**
   * returns true if the given path is a mountpoint, false otherwise
   *
   * @param path directory to check.
   * @return whether the path is a mountpoint.
   */
  boolean isMounted(Path path);

  /**
   * unmounts an existing mount point
   *
   * @param mountpoint to unmount.
   */
  void unmount(Path mountpoint);

  /**
   * Set permissions on the given file path to given permissions.
   *
   * @param path file to change.
   * @param permsStr POSIX style permission string.
   */
  void setFilePermissions(Path path, String permsStr);

  /**
   * returns the permissions for the given file.
   *
   * @param path file to query.
   * @return permissions of the file.
   */
  Set<PosixFilePermission> getFilePermissions(Path path);
}
