// Stand-in for the BroadLink SDK: see BLLet.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.sdk.data.controller.BLStdData;

public class BLStdControlResult extends BLBaseResult {
    private final BLStdData data = new BLStdData();

    public BLStdData getData() {
        return data;
    }
}
