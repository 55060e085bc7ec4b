// Stand-in for the BroadLink SDK: see BLLet.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

public class BLDeviceConfigResult extends BLBaseResult {
    private String devaddr;

    public String getDevaddr() {
        return devaddr;
    }

    public void setDevaddr(String devaddr) {
        this.devaddr = devaddr;
    }
}
