package com.obbedex.services.external.hex;

/**
 * get_device_info 的回应：from 1 为模拟器，2 为真机
 */
public class DeviceInfo {
    public int from;
    public String version;
}
