// Stand-in for the BroadLink SDK: see BLLet.
package cn.com.broadlink.sdk.param.controller;

import cn.com.broadlink.sdk.data.controller.BLStdData;

public class BLStdControlParam extends BLStdData {
    private String act;

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }
}
