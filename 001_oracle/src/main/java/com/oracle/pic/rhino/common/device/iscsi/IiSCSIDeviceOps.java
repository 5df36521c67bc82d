package com.oracle.pic.rhino.common.device.iscsi;

/** Basic iSCSI operations. */
public interface IiSCSIDeviceOps {
  /**
   * Logs into the iSCSI target as specified by the ipAddrString and discover all the LUN's exposed
   * by the iscsi target. Also waits a few seconds for the operation to actually complete.
   *
   * @param ipAddrString ipv4 address or fully qualified iSCSI target idns name
   */
  void discoverAndMapLUNs(String ipAddrString);

  /**
   * Logouts of iSCSI sessions to the given iSCSI target.
   *
   * @param ipAddrString address of the iSCSI target.
   */
  void logoutISCSITargets(String ipAddrString);
}
