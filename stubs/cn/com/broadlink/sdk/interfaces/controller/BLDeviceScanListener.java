// Stand-in for the BroadLink SDK: see BLLet.
package cn.com.broadlink.sdk.interfaces.controller;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

public interface BLDeviceScanListener {
    void onDeviceUpdate(BLDNADevice device, boolean onLan);
}
