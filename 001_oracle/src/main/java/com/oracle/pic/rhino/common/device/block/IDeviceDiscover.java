package com.oracle.pic.rhino.common.device.block;

import java.util.List;

/**
 * Interface to find details of devices on a node
 */
public interface IDeviceDiscover {
    /**
     * find block devices provisioned for the node
     *
     * @return the device information along with device identifier.
     */
    List<DeviceInfo> getDevices();
}
